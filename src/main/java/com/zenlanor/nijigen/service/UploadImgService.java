/*
 * Uploads a list of pictures to Qiniu one at a time and reports a single result. startUploads
 * clears the shared cancel flag and starts a Batch. The Batch walks the paths, skips paths already
 * on the server and chains each upload's completion back into next, until all are done, one fails
 * or cancelled is set. The static cancelled flag is shared by the caller, the loop and each
 * upload's cancellation signal.
 */
package com.zenlanor.nijigen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zenlanor.nijigen.activity.ReleaseGraphicActivity;
import com.zenlanor.nijigen.bean.UploadPicStatusInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the pictures of a graphic post to Qiniu one after another, then broadcasts
 * ReleaseGraphicActivity's UPLOAD_RESULT_ACTION with STATUS and the Qiniu keys (QNPATH) in the
 * order of the paths. The work runs on the upload manager's own thread, started from startUploads;
 * the class stays a Service so it can be declared in the manifest.
 */
public class UploadImgService extends Service {
    /**
     * Set by the release screen when the user backs out of the loading dialog; the running upload
     * stops at its next chunk and the result is sent as failed.
     */
    public static volatile boolean cancelled = false;

    /**
     * paths are the pictures' compress paths. A path containing qnDomain is a file already on the
     * server (edit mode); it is not uploaded again and its key is the path without the domain.
     */
    public static void startUploads(Context context, ArrayList<String> paths, String token, String qnDomain) {
        // Cleared before starting, so a cancel left over from an earlier batch does not stop this
        // one at once.
        cancelled = false;
        new Batch(context.getApplicationContext(), paths, token, qnDomain).next();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static class Batch {
        private final Context context;
        private final List<String> paths;
        private final String token;
        private final String qnDomain;
        /**
         * Grows by one per finished path, so its size is also the index of the next path to
         * handle.
         */
        private final List<UploadPicStatusInfo> results = new ArrayList<>();
        private final UploadManager uploadManager = new UploadManager();

        Batch(Context context, List<String> paths, String token, String qnDomain) {
            this.context = context;
            // Copied so that changes to the caller's list cannot shift the indexes mid-batch.
            this.paths = new ArrayList<>(paths);
            this.token = token;
            this.qnDomain = qnDomain;
        }

        void next() {
            // Example with paths [a, D/x.jpg, b] and qnDomain D: a is uploaded and the method
            // returns. Its callback adds a's key and calls next, which adds "/x.jpg" without
            // uploading and starts b. After b, the broadcast reports true with [keyA, "/x.jpg",
            // keyB].
            while (!cancelled && results.size() < paths.size()) {
                final String path = paths.get(results.size());
                if (!path.contains(qnDomain)) {
                    upload(path);
                    return;
                }
                results.add(new UploadPicStatusInfo(path, path.replace(qnDomain, ""), true));
            }
            // Reached after the last path or on a cancel between steps; a cancel sends false with
            // only the keys gathered so far.
            broadcast(!cancelled);
        }

        private void upload(final String path) {
            uploadManager.put(path, null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // The key comes from the server's JSON reply; a failed request and a reply
                    // without "key" both count as failure.
                    String qnPath = info.isOK() ? response.optString("key", null) : null;
                    if (qnPath == null) {
                        // Ends the batch: next is not called, so later paths are never uploaded.
                        broadcast(false);
                    } else {
                        results.add(new UploadPicStatusInfo(path, qnPath, true));
                        next();
                    }
                }
            }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return cancelled;
                }
            }));
        }

        private void broadcast(boolean status) {
            ArrayList<String> qnPaths = new ArrayList<>();
            for (UploadPicStatusInfo result : results) {
                qnPaths.add(result.getQnPath());
            }
            Intent intent = new Intent(ReleaseGraphicActivity.UPLOAD_RESULT_ACTION);
            intent.putExtra("com.zenlanor.nijigen.intentservice.extra.STATUS", status);
            intent.putStringArrayListExtra("com.zenlanor.nijigen.intentservice.extra.QNPATH", qnPaths);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
