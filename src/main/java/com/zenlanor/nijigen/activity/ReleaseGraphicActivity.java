/*
 * Lets a user compose an image-and-text post with up to nine images, a title, a body, tags and one
 * channel, then publish it or save it as a draft. On start it loads the channel list and the
 * recommended tags, and when an existing content id is passed it also loads that content's detail
 * into the form. Publishing and draft saving share one path: check the fields, show a blocking
 * loading dialog, fetch an upload token, hand the compressed image paths to UploadImgService, then
 * wait for a local broadcast with the uploaded paths. The receiver then posts the content JSON and
 * closes the screen on success. isDraft, coverIndex, hasContent and the two lists are state shared
 * by the click handlers, that receiver and the two inner adapters, which read and change the
 * activity's lists directly.
 */
package com.zenlanor.nijigen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ChannelInfo;
import com.zenlanor.nijigen.bean.ContentDetailInfo;
import com.zenlanor.nijigen.bean.ContentMediaInfo;
import com.zenlanor.nijigen.bean.ReleaseContent;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.bean.TagInfos;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.AnimUtil;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.service.UploadImgService;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseGraphicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys written by start() and read in onCreate; an absent extra reads back as -1, so
     * "absent" and "-1" mean the same thing.
     */
    private static String EXTRA_CONTENT_ID = "contentid";
    private static String EXTRA_CHANNEL_ID = "channelid";
    /**
     * The only action uploadReceiver handles; it is registered through LocalBroadcastManager, so
     * only broadcasts sent inside this app reach it.
     */
    public static final String UPLOAD_RESULT_ACTION = "com.zenlanor.nijigen.intentservice.UPLOAD_RESULT";
    /**
     * Request code for PicPreviewActivity; its result carries the index of the image chosen as
     * cover.
     */
    public static final int REQUEST_CODE_COVER = 0x464;
    private ImageLoadHelper imageLoader;
    private RecyclerView rvImage;
    private TagContainerLayout tagAddLayout, tagHotLayout;
    private Button btnCancel, btnRelease, btnAddTag;
    private ImageView toastIcon;
    private Toast toast;
    /**
     * -1 when creating new content, otherwise the id being edited. It is sent as contentId on
     * submit and also changes how picker results merge into selectedMedia.
     */
    private int contentId;
    /**
     * Stays -1 until a channel is passed in or tapped. Both publish and draft saving refuse to
     * continue while it is -1.
     */
    private int channelId = -1;
    private TextView tvPicNum;
    /**
     * Images in display order. Positions here are the indexes that coverIndex and PhotoAdapter
     * positions refer to.
     */
    private List<LocalMedia> selectedMedia;
    private List<ChannelInfo> channels;
    private TagInfos tagInfos;
    /**
     * Read once in onCreate from SpUtils and handed to the upload service with every upload.
     */
    private String qnDomain;
    private EditText etTitle, etContent, etAddTag;
    private PhotoAdapter photoAdapter;
    private RecyclerView rvChannel;
    private LinearLayout llChooseChannel;
    private TextView tvChannel;
    private ChannelAdapter channelAdapter;
    private ImageView arrowIcon;
    private AlertDialog loadingDialog;
    /**
     * Set just before an upload starts. tokenFailed and the receiver read it to choose status 0
     * (draft) or 1 (publish) and the matching message.
     */
    private boolean isDraft = false;
    /**
     * Index into selectedMedia of the cover image; 0 means the first image. PhotoAdapter's delete
     * handler keeps it pointing at the same image.
     */
    private int coverIndex = 0;
    /**
     * True once at least one image is present, whether loaded from content detail or picked. It
     * gates publishing and whether the cover badge is drawn.
     */
    private boolean hasContent = false;

    /**
     * Runs after UploadImgService finishes. On success it joins the chosen tags and submits the
     * content; on failure it only shows a toast.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == UPLOAD_RESULT_ACTION) {
                // A missing status extra defaults to false, so it is treated as a failed upload.
                boolean status = intent.getBooleanExtra("com.zenlanor.nijigen.intentservice.extra.STATUS", false);
                if (status) {
                    //上传成功
                    ArrayList<String> qnPaths = intent.getStringArrayListExtra("com.zenlanor.nijigen.intentservice.extra.QNPATH");
                    String title = etTitle.getText().toString();
                    String txt = etContent.getText().toString();
                    List<String> tags = tagAddLayout.getTags();
                    // Joins tags with commas and no trailing comma, e.g. ["a","b","c"] becomes
                    // "a,b,c".
                    StringBuffer sb = new StringBuffer();
                    int len = tags.size();
                    for (int i = 0; i < len; i++) {
                        if (i != len - 1) {
                            sb.append(tags.get(i) + ",");

                        } else {
                            sb.append(tags.get(i));
                        }
                    }
                    // Publish sends status 1 and a draft sends status 0. Passing -1 as contentId
                    // makes submitContent leave the field out, so the server gets new content
                    // instead of an update.
                    if (!isDraft) {
                        //发布内容
                        if (contentId != -1){
                            submitContent(NijigenApplication.getCurrentUserId(), channelId, title, txt, "", sb.toString(), 1, contentId, qnPaths, qnPaths.get(coverIndex));
                        }else{
                            submitContent(NijigenApplication.getCurrentUserId(), channelId, title, txt, "", sb.toString(), 1, -1, qnPaths, qnPaths.get(coverIndex));
                        }
                    } else {
                        //保存草稿
                        if (contentId != -1){
                            submitContent(NijigenApplication.getCurrentUserId(), channelId, title, txt, "", sb.toString(), 0, contentId, qnPaths, qnPaths.get(coverIndex));
                        }else {
                            submitContent(NijigenApplication.getCurrentUserId(), channelId, title, txt, "", sb.toString(), 0, -1, qnPaths, qnPaths.get(coverIndex));
                        }
                    }
                } else {
                    //上传失败
                    if(!UploadImgService.cancelled){
                        // Shown only when the user did not cancel, so backing out of the loading
                        // dialog does not also show a failure toast.
                        ToastUtils.show(ReleaseGraphicActivity.this, "发布失败");
                    }
                }
            }

        }
    };

    /**
     * Extras are only put when not -1, which gives the same result in onCreate as passing -1.
     */
    public static void start(Context context, int contentId, int channelId) {
        Intent intent = new Intent(context, ReleaseGraphicActivity.class);
        if (contentId != -1) {
            intent.putExtra(EXTRA_CONTENT_ID, contentId);
        }
        if (channelId != -1) {
            intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_graphic);
        imageLoader = new ImageLoadHelper(this);
        Intent intent = getIntent();
        contentId = intent.getIntExtra(EXTRA_CONTENT_ID, -1);
        channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1);
        // Falls back to a placeholder string when the preference was never stored.
        qnDomain = (String) SpUtils.get(NijigenApplication.getInstance(), ApiEndpoints.getAppStaticDirKey(), "未获取七牛域名");
        selectedMedia = new ArrayList<>();
        channels = new ArrayList<>();
        // Registered before any upload can start so no result is missed; onDestroy unregisters it.
        registerUploadReceiver();
        initViews();
        // Only an existing content id triggers the detail request, which refills title, body,
        // images and tags.
        if (contentId != -1) {
            loadContentDetail(contentId);
        }
        loadChannels();
        // First page of 20 recommended tags, shown as tappable suggestions.
        loadTags(1, 20, true);
    }

    /**
     * Signed POST with the id appended to the URL. On success it replaces the form's title, body,
     * images and chosen tags with the server's copy.
     */
    private void loadContentDetail(int contentId) {
        try {
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.post(ApiEndpoints.getContentDetailUrl() + contentId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new ResponseCallback<LzyResponse<ContentDetailInfo>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<ContentDetailInfo> lzyResponse, Call call, Response response) {
                            ContentDetailInfo data = lzyResponse.data;
                            etTitle.setText(data.getTitle());
                            etContent.setText(data.getTxt());
                            List<ContentMediaInfo> list = data.getContentMediaList();
                            // Marks the form as having images before the list is filled, so the
                            // cover badge and the publish check treat loaded content as having
                            // media.
                            hasContent = true;
                            selectedMedia.clear();
                            for (ContentMediaInfo info : list) {
                                LocalMedia media = new LocalMedia();
                                media.setPath(info.getMediaPath());
                                // The remote path is stored as both path and compress path,
                                // because the adapter displays and the upload reads
                                // getCompressPath().
                                media.setCompressPath(info.getMediaPath());
                                selectedMedia.add(media);
                            }
                            photoAdapter.notifyDataSetChanged();
                            List<TagInfo> cTagList = data.getcTagList();
                            List<String> tags = new ArrayList<>();
                            for (TagInfo info : cTagList) {
                                tags.add(info.getTagName());
                            }
                            // setTags replaces any chosen tags with the content's own.
                            tagAddLayout.setTags(tags);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(ReleaseGraphicActivity.this, "获取内容详情失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hooks uploadReceiver to UPLOAD_RESULT_ACTION on the app-local broadcast bus.
     */
    private void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPLOAD_RESULT_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, intentFilter);
    }

    /**
     * Binds views and wires listeners. This must run before any network callback fires, since
     * those callbacks write into these views and adapters.
     */
    private void initViews() {
        tvPicNum = (TextView) findViewById(R.id.tv_pic_num);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnRelease = (Button) findViewById(R.id.btn_release);
        btnAddTag = (Button) findViewById(R.id.btn_add_tag);
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        etAddTag = (EditText) findViewById(R.id.et_add_tag);
        rvImage = (RecyclerView) findViewById(R.id.rv_image);
        photoAdapter = new PhotoAdapter(this);
        // Four images per row; the last cell is the add tile from PhotoAdapter.
        rvImage.setLayoutManager(new GridLayoutManager(this, 4));
        rvImage.setAdapter(photoAdapter);

        tagAddLayout = (TagContainerLayout) findViewById(R.id.id_add_tag);
        tagHotLayout= (TagContainerLayout) findViewById(R.id.id_hot_tag);
        tagAddLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            // In the chosen-tag box, the cross removes a tag; plain and long taps do nothing.
            @Override
            public void onTagCrossClick(int position) {
                tagAddLayout.removeTag(position);
            }
        });
        tagHotLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tapping a suggested tag copies its text into the chosen tags.
                tagAddLayout.addTag(tagHotLayout.getTagText(position));
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        btnCancel.setOnClickListener(this);
        btnRelease.setOnClickListener(this);
        btnAddTag.setOnClickListener(this);

        // Blocking progress dialog used during token fetch, upload and submit.
        loadingDialog = new AlertDialog.Builder(this, R.style.Theme_dialog).create();
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dia_loading, null);
        ImageView iv_loading = (ImageView) dialogLayout.findViewById(R.id.iv_loading);
        imageLoader.getRequests().load(R.drawable.loading).placeholder(R.drawable.pre_loading).error(R.drawable.pre_loading).into(iv_loading);
        // No background dimming behind the dialog.
        loadingDialog.getWindow().setDimAmount(0);
        loadingDialog.setView(dialogLayout);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so back does not dismiss it on its own; the key listener below handles
        // back instead.
        loadingDialog.setCancelable(false);
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // The first back event runs cancelRelease and consumes the key; every other key
                // falls through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    Logger.debug("onDialogBackPressed");
                    cancelRelease();
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        };
        loadingDialog.setOnKeyListener(keylistener);


        rvChannel = (RecyclerView) findViewById(R.id.rv_list);
        channelAdapter = new ChannelAdapter(this);
        rvChannel.setLayoutManager(new LinearLayoutManager(this));
        rvChannel.setAdapter(channelAdapter);
        // Vertical divider of 16 between channel rows.
        rvChannel.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_gray_bg, 16));
        llChooseChannel = (LinearLayout) findViewById(R.id.ll_choose_channel);
        llChooseChannel.setOnClickListener(this);
        tvChannel = (TextView) findViewById(R.id.tv_add_channel);

        // Custom centered toast whose icon is swapped between the "add a picture" notice and the
        // "cover set" confirmation.
        View toastRoot = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.llToast));
        toastIcon = (ImageView) toastRoot.findViewById(R.id.iv_pic);
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the cancel, release, add-tag buttons and the channel picker row.
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel closes without the draft prompt that onBackPressed shows.
                finish();
                break;
            case R.id.btn_release:
                String title = etTitle.getText().toString();
                String txt = etContent.getText().toString();
                // Checks run in order: channel, images, title, body, tags. The first that fails
                // shows its message and nothing is uploaded.
                if (channelId == -1) {
                    ToastUtils.show(this, "请选择频道");
                } else {
                    if (!hasContent) {
                        toastIcon.setImageResource(R.drawable.toast_add_pic_notice);
                        toast.show();
                    } else if (TextUtils.isEmpty(title.trim())) {
                        ToastUtils.show(NijigenApplication.getInstance(), "请添加标题");
                    } else if (TextUtils.isEmpty(txt.trim())) {
                        ToastUtils.show(NijigenApplication.getInstance(), "请添加内容");
                    } else {
                        List<String> tags = tagAddLayout.getTags();
                        if (tags.size() <= 0) {
                            ToastUtils.show(NijigenApplication.getInstance(), "请添加标签");
                        } else {
                            // Marks this run as a publish so the receiver sends status 1.
                            isDraft = false;
                            //发布
                            loadingDialog.show();
                            // The dialog window is resized to 600x600 after show().
                            WindowManager.LayoutParams attrParams = loadingDialog.getWindow().getAttributes();
                            attrParams.width = 600;
                            attrParams.height = 600;
                            loadingDialog.getWindow().setAttributes(attrParams);
                            // Collects each image's compressed path; for detail-loaded images this
                            // is the remote path set in loadContentDetail.
                            int size = selectedMedia.size();
                            ArrayList<String> paths = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                paths.add(selectedMedia.get(i).getCompressPath());
                            }
                            requestQnToken(paths);
                        }
                    }
                }
                break;
            case R.id.ll_choose_channel:
                // Toggles the inline channel list, rotating the arrow and sliding the list to
                // match.
                if (rvChannel.getVisibility() == View.VISIBLE) {
                    arrowIcon.startAnimation(AnimUtil.arrowCollapseAnimation());
                    rvChannel.setVisibility(View.GONE);
                    rvChannel.setAnimation(AnimUtil.listHideAnimation());
                } else {
                    arrowIcon.startAnimation(AnimUtil.arrowExpandAnimation());
                    rvChannel.setVisibility(View.VISIBLE);
                    rvChannel.setAnimation(AnimUtil.listShowAnimation());
                }
                break;
            case R.id.btn_add_tag:
                String addTag = etAddTag.getText().toString();
                // Whitespace-only input is rejected; valid input is added as typed and the field
                // is cleared.
                if (TextUtils.isEmpty(addTag.trim())) {
                    ToastUtils.show(NijigenApplication.getInstance(), "请输入标签内容");
                } else {
                    tagAddLayout.addTag(addTag);
                    etAddTag.setText("");
                }
                break;
        }
    }

    /**
     * Fetches an upload token with a signed POST. The token is the "data" string of the JSON
     * reply; if parsing fails or the field is absent, getString throws, qnToken stays null and
     * tokenFailed runs.
     */
    private void requestQnToken(ArrayList<String> pieces) {
        try {
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.post(ApiEndpoints.getQnTokenUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            //用获取到的对应的七牛的token去进行相关操作
                            String qnToken = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                qnToken = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (qnToken != null) {
                                uploadImages(pieces, qnToken);
                            } else {
                                tokenFailed();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            tokenFailed();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a failed attempt before upload: dismisses the loading dialog and shows the draft or
     * publish failure text based on isDraft.
     */
    private void tokenFailed() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ToastUtils.show(NijigenApplication.getInstance(), isDraft ? "草稿保存失败" : "发布失败");
    }

    /**
     * Starts the upload service and returns at once; the outcome arrives later in uploadReceiver.
     */
    public void uploadImages(ArrayList<String> paths, String token) {
        UploadImgService.startUploads(this, paths, token, qnDomain);
    }

    /**
     * Builds the content JSON and posts it. The sign header is an md5 of app id, app secret and
     * the body's string form, so the body must be complete before signing.
     */
    private void submitContent(int userId, int channelId, String title, String txt, String txt1, String tags, int status, int contentId, List<String> qnPaths, String cover) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("title", title);
            jsonObject.put("txt", txt);
            jsonObject.put("txt1", txt1);
            jsonObject.put("tags", tags);
            jsonObject.put("status", status);
            // contentId is sent only when editing; without it the request creates new content.
            if(contentId!=-1){
                jsonObject.put("contentId",contentId);
            }
            JSONArray mediaArry = new JSONArray();
            // Each uploaded path becomes an object {"mediaPath": path} in "medias", in upload
            // order.
            for (String qnPath : qnPaths) {
                Logger.debug("mediapath:" + qnPath);
                JSONObject media = new JSONObject();
                media.put("mediaPath", qnPath);
                mediaArry.put(media);
            }
            jsonObject.put("medias", mediaArry);
            jsonObject.put("titleImg", cover);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getReleaseContentUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<ReleaseContent>>() {
                        @Override
                        public void onSuccess(LzyResponse<ReleaseContent> lzyResponse, Call call, Response response) {
                            // status is the method argument captured by the callback, so the
                            // message matches the request that was sent.
                            if (status == 1) {
                                ToastUtils.show(NijigenApplication.getInstance(), "发布成功");
                            } else {
                                ToastUtils.show(NijigenApplication.getInstance(), "草稿保存成功");
                            }
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Only a successful submit closes the screen.
                            ReleaseGraphicActivity.this.finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On error the dialog is dismissed but the screen stays open, so the
                            // user keeps the form and can try again.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (status == 1) {
                                ToastUtils.show(NijigenApplication.getInstance(), "发布失败");
                            } else {
                                ToastUtils.show(NijigenApplication.getInstance(), "草稿保存失败");
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests channels with an empty JSON body, which is signed the same way as other bodies.
     */
    private void loadChannels() {
        try {
            Map<String, Object> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(params);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getChannelListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign).upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<List<ChannelInfo>>>() {
                        @Override
                        public void onSuccess(LzyResponse<List<ChannelInfo>> lzyResponse, Call call, Response response) {
                            for (ChannelInfo channel : lzyResponse.data) {
                                // Only channels with type 1 are listed; others are dropped.
                                if (channel.getType() == 1) {
                                    channels.add(channel);
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            // When a channel id was passed in, its name is shown in the picker row
                            // once the list arrives.
                            if (channelId != -1) {
                                int size = channels.size();
                                for (int i = 0; i < size; i++) {
                                    if (channels.get(i).getChannelId() == channelId) {
                                        tvChannel.setText(channels.get(i).getChannelName());
                                        tvChannel.setTextColor(ContextCompat.getColor(ReleaseGraphicActivity.this, R.color.primaryText));
                                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ReleaseGraphicActivity.this, R.drawable.ic_arrow_right));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "获取数据失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of tags; isRecommend asks for suggestions, and the result fills the
     * hot-tag box.
     */
    private void loadTags(int pageNum, int pageSize, boolean isRecommend) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            params.put("isRecommend", isRecommend);
            JSONObject jsonObject = new JSONObject(params);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getTagListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<TagInfos>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<TagInfos> lzyResponse, Call call, Response response) {
                            // The whole reply is kept in tagInfos; only the tag names go into the
                            // view.
                            tagInfos = lzyResponse.data;
                            List<TagInfo> list = tagInfos.getList();
                            List<String> tags = new ArrayList<>();
                            for (TagInfo info : list) {
                                tags.add(info.getTagName());
                            }
                            tagHotLayout.setTags(tags);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(ReleaseGraphicActivity.this, "获取失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the picker result and the cover choice from the preview screen; any result other
     * than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    hasContent = true;
                    // 图片选择结果回调
                    if (contentId == -1) {
                        selectedMedia.clear();
                    }
                    selectedMedia.addAll(PictureSelector.obtainMultipleResult(data));
                    photoAdapter.notifyDataSetChanged();
                    // Counter text shows the count against the limit, e.g. "6/9".
                    tvPicNum.setText(selectedMedia.size() + "/9");
                    break;
                case REQUEST_CODE_COVER:
                    Logger.debug("result", coverIndex + "");
                    // The preview returns the cover as an int index under "cover_path", defaulting
                    // to 0.
                    coverIndex = data.getIntExtra("cover_path", 0);
                    photoAdapter.notifyDataSetChanged();
                    toastIcon.setImageResource(R.drawable.toast_add_pic_done);
                    toast.show();
                    break;
            }
        }
    }

    /**
     * Leaves at once when the form is empty; otherwise it offers to save a draft or discard.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("onBackPressed");
        final String title = etTitle.getText().toString();
        final String txt = etContent.getText().toString();
        final List<String> tags = tagAddLayout.getTags();
        // Empty means blank title and body (after trimming), no images and no chosen tags.
        if (TextUtils.isEmpty(title.trim()) && TextUtils.isEmpty(txt.trim()) && selectedMedia.size() == 0 && tags.size() == 0) {
            finish();
        } else {
            new AlertDialog.Builder(this).setIcon(R.mipmap.logo)
                    .setTitle("还有这种操作？")
                    .setMessage("大胆尝试的人才能存草稿哦")
                    .setCancelable(true)
                    .setNegativeButton("不用了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setPositiveButton("存草稿", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Draft checks run in order: channel, title, body, images, tags; the
                            // first failure shows its message and stops.
                            if (channelId == -1) {
                                ToastUtils.show(ReleaseGraphicActivity.this, "请选择频道");
                            } else {
                                if (TextUtils.isEmpty(title)) {
                                    ToastUtils.show(NijigenApplication.getInstance(), "请添加标题");
                                } else if (TextUtils.isEmpty(txt)) {
                                    ToastUtils.show(NijigenApplication.getInstance(), "请添加内容");
                                } else {
                                    if(!hasContent) {
                                        toastIcon.setImageResource(R.drawable.toast_add_pic_notice);
                                        toast.show();
                                    } else {
                                        if (tags.size() <= 0) {
                                            ToastUtils.show(ReleaseGraphicActivity.this, "请添加标签");
                                        } else {
                                            // Marks this run as a draft so the receiver sends
                                            // status 0; after that it follows the same upload path
                                            // as publishing.
                                            isDraft = true;
                                            //保存草稿
                                            loadingDialog.show();
                                            WindowManager.LayoutParams attrParams = loadingDialog.getWindow().getAttributes();
                                            attrParams.width = 600;
                                            attrParams.height = 600;
                                            loadingDialog.getWindow().setAttributes(attrParams);
                                            int size = selectedMedia.size();
                                            ArrayList<String> paths = new ArrayList<>();
                                            for (int j = 0; j < size; j++) {
                                                paths.add(selectedMedia.get(j).getCompressPath());
                                            }
                                            requestQnToken(paths);
                                        }
                                    }

                                }
                            }
                        }
                    })
                    .create().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops receiving upload results once the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        // Clears the picture selector's cache directory.
        PictureFileUtils.deleteCacheDirFile(this);
    }


    /**
     * Saves the ids, text fields, image paths and chosen tags. The keys, including "titile", must
     * match onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("contentid", contentId);
        outState.putInt("channelId", channelId);
        outState.putString("titile", etTitle.getText().toString());
        outState.putString("content", etContent.getText().toString());
        // Each image is saved as its compressed path only; restore rebuilds media objects from
        // these strings.
        if (selectedMedia.size() > 0) {
            ArrayList<String> selectpics = new ArrayList<>();
            for (LocalMedia media : selectedMedia) {
                selectpics.add(media.getCompressPath());
            }
            outState.putStringArrayList("selectedpics", selectpics);
        }
        if (tagAddLayout.getTags().size() > 0) {
            outState.putStringArrayList("tags", (ArrayList<String>) tagAddLayout.getTags());
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null) {
            // getInt returns 0 for a missing key, but both ids are always written by
            // onSaveInstanceState.
            contentId = savedInstanceState.getInt("contentid");
            channelId = savedInstanceState.getInt("channelId");
            etTitle.setText(savedInstanceState.getString("titile"));
            etContent.setText(savedInstanceState.getString("content"));
            ArrayList<String> selectpics = savedInstanceState.getStringArrayList("selectedpics");
            // the lists are only saved when they are not empty
            if (selectpics != null && selectpics.size() > 0) {
                // Restored images replace the current list; path and compress path are both set to
                // the saved string, as in loadContentDetail.
                selectedMedia.clear();
                for (String pic : selectpics) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(pic);
                    media.setCompressPath(pic);
                    selectedMedia.add(media);
                }
                photoAdapter.notifyDataSetChanged();
                tvPicNum.setText(selectedMedia.size() + "/9");
            }
            ArrayList<String> tags = savedInstanceState.getStringArrayList("tags");
            if (tags != null && tags.size() > 0) {
                // Saved tags are added to the chosen-tag box one at a time.
                for (String tag : tags) {
                    tagAddLayout.addTag(tag);
                }
            }
        }
    }

    /**
     * Called from the loading dialog's back key. It sets the static cancelled flag that
     * uploadReceiver checks before reporting a failure, then hides the dialog.
     */
    private void cancelRelease(){
        Logger.debug("cancelRelease");
        UploadImgService.cancelled = true;
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }


    /**
     * Draws selectedMedia plus one trailing add tile, and handles add, preview, delete and the
     * cover badge.
     */
    class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is never reused for another
            // position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_pic, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final int count = selectedMedia.size();
            // Position equal to the count is the add tile. With 9 images it is hidden, which caps
            // the grid at nine.
            if (position == count) {
                if (count == 9) {
                    ((PhotoViewHolder) holder).itemView.setVisibility(View.GONE);
                } else {
                    // The add tile shows the add-picture drawable and hides its delete label.
                    imageLoader.getRequests().load(R.drawable.add_pic).into(((PhotoViewHolder) holder).ivPic);
                    ((PhotoViewHolder) holder).tvDelete.setVisibility(View.GONE);
                }
            } else {
                imageLoader.getRequests().load(selectedMedia.get(position).getCompressPath()).into(((PhotoViewHolder) holder).ivPic);
                ((PhotoViewHolder) holder).tvDelete.setVisibility(View.VISIBLE);
            }
            ((PhotoViewHolder) holder).ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // count and position are captured at bind time. The adapter rebinds on every
                    // change, so they match the current list when tapped.
                    if (position == count) {
                        // When editing, the picker allows only the free slots (e.g. 9 - 4 = 5) and
                        // starts empty, since its result is appended.
                        if (contentId != -1) {
                            PictureSelector.create(ReleaseGraphicActivity.this)
                                    .openGallery(PictureMimeType.ofImage())
                                    .theme(R.style.picture_nijigen_style)
                                    .maxSelectNum(9 - selectedMedia.size())
                                    .imageSpanCount(3)
                                    .selectionMode(PictureConfig.MULTIPLE)
                                    .previewImage(true)   //预览照片
                                    .isCamera(true)
                                    .isZoomAnim(true)
                                    .sizeMultiplier(0.5f)    //glide 加载图片大小
                                    .compress(true)   //是否压缩
                                    .glideOverride(160, 160)
                                    .isGif(false)
                                    .openClickSound(false)
                                    .previewEggs(true) //预览蛋
                                    .minimumCompressSize(500)  //小于500k的图片不压缩
                                    .synOrAsy(true)
                                    .recordVideoSecond(60)
                                    .forResult(PictureConfig.CHOOSE_REQUEST);
                        } else {
                            // For new content, the picker starts with the current selection and
                            // allows 9, since its result replaces the list.
                            PictureSelector.create(ReleaseGraphicActivity.this)
                                    .openGallery(PictureMimeType.ofImage())
                                    .theme(R.style.picture_nijigen_style)
                                    .maxSelectNum(9)
                                    .imageSpanCount(3)
                                    .selectionMode(PictureConfig.MULTIPLE)
                                    .previewImage(true)   //预览照片
                                    .isCamera(true)
                                    .isZoomAnim(true)
                                    .sizeMultiplier(0.5f)    //glide 加载图片大小
                                    .compress(true)   //是否压缩
                                    .glideOverride(160, 160)
                                    .isGif(false)
                                    .openClickSound(false)
                                    .selectionMedia(selectedMedia)
                                    .previewEggs(true) //预览蛋
                                    .minimumCompressSize(500)  //小于500k的图片不压缩
                                    .synOrAsy(true)
                                    .recordVideoSecond(60)
                                    .forResult(PictureConfig.CHOOSE_REQUEST);
                        }
                    } else {
                        // Tapping an image opens the preview at that position; the preview's
                        // result sets the cover via REQUEST_CODE_COVER.
                        Intent intent = new Intent(ReleaseGraphicActivity.this, PicPreviewActivity.class);
                        intent.putExtra("previewSelectList", (Serializable) selectedMedia);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, REQUEST_CODE_COVER);
                        overridePendingTransition(R.anim.a5, 0);
                    }
                }
            });
            ((PhotoViewHolder) holder).tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps coverIndex on the same image. With the cover at 3, deleting position 1
                    // moves it to 2; deleting the cover resets it to 0; deleting after it changes
                    // nothing.
                    selectedMedia.remove(position);
                    if(position<coverIndex){
                        coverIndex--;
                    }else if(position==coverIndex){
                        coverIndex = 0;
                    }
                    // Removing the last image clears hasContent, so publishing asks for pictures
                    // again.
                    if (selectedMedia.size() == 0) {
                        hasContent = false;
                    }
                    // Full refresh, because every later position and the add tile shift by one.
                    notifyDataSetChanged();
                    tvPicNum.setText(selectedMedia.size() + "/9");
                }
            });
            // The cover badge is shown only on the image at coverIndex, and only while images
            // exist.
            if (hasContent) {
                if (position == coverIndex) {
                    ((PhotoViewHolder) holder).flCoverTag.setVisibility(View.VISIBLE);
                } else {
                    ((PhotoViewHolder) holder).flCoverTag.setVisibility(View.GONE);
                }
            } else {
                ((PhotoViewHolder) holder).flCoverTag.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // One extra item for the add tile.
            return selectedMedia.size() + 1;
        }

        /**
         * Caches the image, delete label and cover badge views of one grid cell.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private RoundedImageView ivPic;
            private TextView tvDelete;
            private FrameLayout flCoverTag;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.ivPic = (RoundedImageView) itemView.findViewById(R.id.iv_pic);
                this.tvDelete = (TextView) itemView.findViewById(R.id.tv_delete_pic);
                this.flCoverTag = (FrameLayout) itemView.findViewById(R.id.fl_cover_tag);
            }
        }
    }

    /**
     * Lists the type-1 channels; tapping a row selects it and collapses the list.
     */
    class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, as in PhotoAdapter.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_pop_graphic_channel, parent, false);
            return new ChannelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ChannelInfo channel = channels.get(position);
            ((ChannelViewHolder) holder).tvName.setText(channel.getChannelName());
            ((ChannelViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the choice, hides the list, points the arrow right and shows the
                    // channel name in the primary text color.
                    channelId = channels.get(position).getChannelId();
                    rvChannel.setVisibility(View.GONE);
                    rvChannel.setAnimation(AnimUtil.listHideAnimation());
                    arrowIcon.setImageDrawable(ContextCompat.getDrawable(ReleaseGraphicActivity.this, R.drawable.ic_arrow_right));
                    arrowIcon.startAnimation(AnimUtil.arrowCollapseAnimation());
                    tvChannel.setTextColor(ContextCompat.getColor(ReleaseGraphicActivity.this, R.color.primaryText));
                    tvChannel.setText(channels.get(position).getChannelName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * Caches the name label of one channel row.
         */
        public class ChannelViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView tvName;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

}
