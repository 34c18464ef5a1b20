/*
 * Collects a free-text complaint and posts it, with the current user id, as a signed JSON body to
 * the reply endpoint. The commit button checks the text and calls submitFeedback. Its callback
 * shows a toast and closes the screen on success, or shows a network toast on error.
 */
package com.zenlanor.nijigen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 吐槽页
 */

public class FeedbackActivity extends BaseActivity {

    private Button commitButton;
    private ImageButton backButton;
    private EditText descEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        commitButton = (Button) findViewById(R.id.btn_commit);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        descEdit = (EditText) findViewById(R.id.et_desc);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = descEdit.getText().toString();
                // Whitespace-only text is rejected, but the untrimmed text is sent. For example, "
                // " shows the prompt toast, while " hi " is submitted as " hi ".
                if (!TextUtils.isEmpty(desc.trim())) {
                    submitFeedback(desc);
                } else {
                    ToastUtils.show(FeedbackActivity.this, "请输入吐槽内容");
                }
            }
        });
    }

    private void submitFeedback(String desc) {
        try {
            HashMap<String, Object> requestParam = new HashMap<>();
            // The body has two fields: userId from the application and the typed text as
            // replyContent.
            requestParam.put("userId", NijigenApplication.getCurrentUserId());
            requestParam.put("replyContent", desc);
            JSONObject body = new JSONObject(requestParam);
            // Signed from app id, app secret and the serialized body, then sent in the sign header
            // alongside that same body.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + body.toString());
            // no cache, "sign" header, JSON body
            OkGo.post(ApiEndpoints.getCompleteReplyUrl()).cacheMode(CacheMode.NO_CACHE).headers("sign", sign).upJson(body).execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                @Override
                public void onSuccess(LzyResponse<VerCode> model, Call call, Response response) {
                    // Uses the application context because finish() follows at once, so the toast
                    // is not tied to the closing activity.
                    ToastUtils.show(NijigenApplication.getInstance(), "吐槽成功");
                    finish();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // The screen stays open on failure, so the typed text is kept and can be sent
                    // again.
                    ToastUtils.show(NijigenApplication.getInstance(), "吐槽失败,请检查网络");
                }

                @Override
                public void onAfter(LzyResponse<VerCode> response, Exception e) {
                    // Only delegates to the base callback; nothing else is done after the request.
                    super.onAfter(response, e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
