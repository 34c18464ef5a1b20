/*
 * Screen that creates or edits a video post: it collects a title, body text, tags and one video,
 * then sends them to the content server. In edit mode (a content ID other than -1) it first fills
 * the form from the content-detail endpoint, and the media path it gets back is later compared
 * with the storage-domain prefix so that the video is not uploaded again. Publishing and saving a
 * draft share one path. onClick or the back-press dialog sets saveAsDraft, then uploadVideo either
 * strips the domain or fetches an upload token and calls uploadToQiniu, and both routes end in
 * publishContent with status 1 or 0. The progress dialog and the volatile uploadCancelled flag are
 * shared between the UI and the upload callbacks, and every signed request sends an MD5 of the app
 * ID, the app secret and, for JSON requests, the serialized body.
 */
package com.zenlanor.nijigen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ContentDetailInfo;
import com.zenlanor.nijigen.bean.ContentMediaInfo;
import com.zenlanor.nijigen.bean.ReleaseContent;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.bean.TagInfos;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cache.CacheMode;
import com.luck.picture.lib.config.PictureConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path reads only selectedMedia.get(0), and the picker is limited to one item, so at most
 * one video is handled. One click listener serves all buttons, the media image and the
 * delete-video text.
 */
public class ReleaseMediaActivity extends BaseActivity implements View.OnClickListener {
    //要编辑的内容ID
    private int contentId;
    /**
     * Intent extra keys shared by start and onCreate. start leaves out an extra whose value is -1,
     * and onCreate reads both with a default of -1, so an absent extra and -1 give the same
     * result.
     */
    private static String contentIdKey = "contentid";
    private static String channelIdKey = "channelid";
    private Button cancelButton;
    private Button releaseButton;
    private Button addTagButton;
    private EditText titleEditText;
    private EditText contentEditText;
    private EditText addTagEditText;
    private ImageView addMediaImage;
    /**
     * Tags the user has chosen for the post. Their texts are joined with commas for publishContent
     * and saved across recreation.
     */
    private TagContainerLayout addTagContainer;
    /**
     * Recommended tags filled by loadTags. Tapping one copies its text into addTagContainer.
     */
    private TagContainerLayout hotTagContainer;
    //当前标签类型channelID
    private int tagChannelId = 3;
    //推荐标签
    private TagInfos tagInfos;
    //数据
    private List<TagInfo> tagInfoList;
    //保存草稿标记
    private boolean saveAsDraft = false;
    //进度条
    private ProgressDialog progressDialog;
    //已选择的影片
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    //取消上传操作标识
    private volatile boolean uploadCancelled = false;
    private ImageLoadHelper imageLoader;
    private TextView deleteVideoText;
    //七牛带有静态资源图片前缀域名，用于区分是否为本地文件
    private String qiniuDomain;

    /**
     * 发布指定ID的内容
     */
    public static void start(Context context, int contentid, int channelid) {
        Intent intent = new Intent(context, ReleaseMediaActivity.class);
        // A new post passes -1 for contentid. Leaving the extra out makes onCreate fall back to
        // -1, which selects create mode.
        if (contentid != -1) {
            intent.putExtra(contentIdKey, contentid);
        }
        if (channelid != -1) {
            intent.putExtra(channelIdKey, channelid);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_media);
        imageLoader = new ImageLoadHelper(this);
        // Reads the storage domain prefix saved under the app static-dir key. If nothing is
        // stored, SpUtils.get returns the given default text, and uploadVideo compares every path
        // against whatever string ends up here.
        qiniuDomain = (String) SpUtils.get(this, ApiEndpoints.getAppStaticDirKey(), "未获取七牛域名");
        Intent intent = getIntent();
        // -1 means create mode. Any other value turns on edit mode, which brings the detail load
        // below, the picker call without preselection, and contentId being sent by publishContent.
        contentId = intent.getIntExtra(contentIdKey, -1);
        // Replaces the field initializer of 3. Without a channel extra this becomes -1, and that
        // value is then sent as channelId when publishing.
        tagChannelId = intent.getIntExtra(channelIdKey, -1);
        // Must exist before loadTags runs, because its success handler clears this list.
        tagInfoList = new ArrayList<>();
        initViews();
        if (contentId != -1) {
            loadContentDetail(contentId);
        }
        // Requests the first page of 20 recommended tags to fill hotTagContainer, in both create
        // and edit mode.
        loadTags(1, 20, true);
    }

    /**
     * 获取内容详情
     */
    private void loadContentDetail(int contentId) {
        try {
            // The detail request has no body, so the signature covers only the app ID plus the
            // secret.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.post(ApiEndpoints.getContentDetailUrl() + contentId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new ResponseCallback<LzyResponse<ContentDetailInfo>>(this) {
                @Override
                public void onSuccess(LzyResponse<ContentDetailInfo> lzyResponse, Call call, Response response) {
                    // Fills the form from the server copy, overwriting whatever the edit boxes
                    // held.
                    ContentDetailInfo detailInfo = lzyResponse.data;
                    //文章标题
                    titleEditText.setText(detailInfo.getTitle());
                    //文章内容
                    contentEditText.setText(detailInfo.getTxt());
                    //视频资源
                    List<ContentMediaInfo> contentMediaList = detailInfo.getContentMediaList();
                    // Only the first media entry is used. Its remote path is stored as both path
                    // and compress path; when it contains qiniuDomain, uploadVideo later strips
                    // the domain and skips uploading the file again.
                    selectedMedia.clear();
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(contentMediaList.get(0).getMediaPath());
                    localMedia.setCompressPath(contentMediaList.get(0).getMediaPath());
                    selectedMedia.add(localMedia);
                    //加载图片
                    imageLoader.getRequests().load(selectedMedia.get(0).getPath()).into(addMediaImage);
                    //显示删除按钮
                    deleteVideoText.setVisibility(View.VISIBLE);
                    //加载标签
                    List<TagInfo> tagList = detailInfo.getcTagList();
                    // Tag names from the detail replace the whole addTagContainer content through
                    // setTags rather than being appended.
                    List<String> tags = new ArrayList<>();
                    for (TagInfo tagInfo : tagList) {
                        tags.add(tagInfo.getTagName());
                    }
                    addTagContainer.setTags(tags);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(ReleaseMediaActivity.this, "获取内容详情失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Shown whenever a video is selected and hidden when the selection is cleared; clicking it
        // clears the selection.
        deleteVideoText = (TextView) findViewById(R.id.tv_delete_video);
        deleteVideoText.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        releaseButton = (Button) findViewById(R.id.btn_release);
        addTagButton = (Button) findViewById(R.id.btn_add_tag);
        titleEditText = (EditText) findViewById(R.id.et_title);
        contentEditText = (EditText) findViewById(R.id.et_content);
        addTagEditText = (EditText) findViewById(R.id.et_add_tag);
        addMediaImage = (ImageView) findViewById(R.id.iv_add_media);
        addTagContainer = (TagContainerLayout) findViewById(R.id.id_add_tag);
        hotTagContainer = (TagContainerLayout) findViewById(R.id.id_hot_tag);
        // On chosen tags only the cross action does anything, removing that tag. Plain and long
        // taps are ignored.
        addTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                addTagContainer.removeTag(position);
            }
        });
        hotTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Appends the tapped recommended tag to the chosen tags. This listener does not
                // check whether the tag is already there.
                addTagContainer.addTag(hotTagContainer.getTagText(position));
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
        cancelButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        addTagButton.setOnClickListener(this);
        addMediaImage.setOnClickListener(this);
        // The dialog cannot be closed by touch or the back key. Only cancelUpload (its negative
        // button) and the upload and publish callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Horizontal style with the default maximum of 100, which matches the percent-times-100
        // values set by the upload progress handler.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("视频上传中...");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelUpload();
            }
        });
    }

    /**
     * 加载标签,pageNum当前页码，pageSize，搜索热度标签
     */
    private void loadTags(int pageNum, int pageSize, boolean isRecommend) {
        try {
            // Parameters go into a map and then a JSONObject. The signature is computed over
            // jsonObject.toString(), and the same object is passed to upJson.
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageNum", pageNum);
            map.put("pageSize", pageSize);
            map.put("isRecommend", isRecommend);
            final JSONObject jsonObject = new JSONObject(map);
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getTagListUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<TagInfos>>(this) {
                @Override
                public void onSuccess(LzyResponse<TagInfos> lzyResponse, Call call, Response response) {
                    // The received list replaces tagInfoList. The clear acts on the previous list
                    // before the field is pointed at the new one.
                    tagInfos = lzyResponse.data;
                    tagInfoList.clear();
                    tagInfoList = tagInfos.getList();
                    List<String> tagStrList = new ArrayList<>();
                    for (TagInfo info : tagInfoList) {
                        tagStrList.add(info.getTagName());
                    }
                    // setTags replaces every recommended tag shown rather than appending to them.
                    hotTagContainer.setTags(tagStrList);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(NijigenApplication.getInstance(), "获取失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view ID for the cancel, release, add-tag, media-image and delete-video
        // views.
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel closes the screen directly, without the draft prompt that onBackPressed
                // shows.
                finish();
                break;

            case R.id.btn_release:
                // Checks run in the order body text, title, tags, video, and the first failure
                // shows its toast and stops. These values serve only the empty checks; uploadVideo
                // reads the boxes again and sends them untrimmed.
                final String title = titleEditText.getText().toString();
                String txt = contentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(txt)) {
                    if (!TextUtils.isEmpty(title.trim())) {
                        if (addTagContainer.getTags().size() > 0) {
                            if (selectedMedia.size() > 0) {
                                // Reset to false before uploading, because the upload callbacks
                                // read this flag to choose status 1 (publish) over 0 (draft), and
                                // an earlier draft attempt may have set it.
                                saveAsDraft = false;
                                // Shown before the upload starts so that progress updates have a
                                // visible dialog, and so that the error paths that dismiss it find
                                // it showing.
                                progressDialog.show();
                                uploadVideo(selectedMedia.get(0).getPath());
                            } else {
                                ToastUtils.show(NijigenApplication.getInstance(), "请添加视频");
                            }
                        } else {
                            ToastUtils.show(NijigenApplication.getInstance(), "请添加标签");
                        }
                    } else {
                        ToastUtils.show(NijigenApplication.getInstance(), "请添加标题");
                    }
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "请输入内容");
                }
                break;
            case R.id.btn_add_tag:
                // The raw text is added rather than the trimmed one, so surrounding spaces are
                // kept. Blank input only shows a toast.
                String tagStr = addTagEditText.getText().toString();
                if (!TextUtils.isEmpty(tagStr.trim())) {
                    addTagContainer.addTag(tagStr);
                    addTagEditText.setText("");
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "请输入标签内容");
                }
                break;
            case R.id.iv_add_media:
                // In edit mode the current selection is not passed to the picker, since there is
                // no selectionMedia call. In create mode the picker opens with selectedMedia
                // preselected. Both calls ask for one video, cap camera recording at 60 seconds
                // and return through onActivityResult with CHOOSE_REQUEST.
                if (contentId != -1) {
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofVideo())
                            .theme(R.style.picture_nijigen_style)//主题
                            .maxSelectNum(1)// 最大图片选择数量int
                            .imageSpanCount(3)// 每行显示个数int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选or单选
                            .previewVideo(true)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                            .compress(true)// 是否压缩
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .isGif(false)// 是否显示gif图片
                            .openClickSound(false)// 是否开启点击声音
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .minimumCompressSize(500)// 小于500kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                            .recordVideoSecond(60)//视频秒数录制 默认60s int
                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                } else {
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofVideo())
                            .theme(R.style.picture_nijigen_style)//主题
                            .maxSelectNum(1)// 最大图片选择数量int
                            .imageSpanCount(3)// 每行显示个数int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选or单选
                            .previewVideo(true)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                            .compress(true)// 是否压缩
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .isGif(false)// 是否显示gif图片
                            .openClickSound(false)// 是否开启点击声音
                            .selectionMedia(selectedMedia)// 是否传入已选图片
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .minimumCompressSize(500)// 小于500kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                            .recordVideoSecond(60)//视频秒数录制 默认60s int
                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                }
                break;
            // Clears the selection and restores the placeholder image. In edit mode this also
            // drops the remote video, so release then needs a newly picked one.
            case R.id.tv_delete_video:
                //清空已选择
                selectedMedia.clear();
                //恢复默认展示图片
                imageLoader.getRequests().load(R.drawable.add_pic).into(addMediaImage);
                //隐藏删除按钮
                deleteVideoText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current selection and preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia.clear();
                    // The picker result replaces the list object, and the preview shows the first
                    // item's path.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    //加载图片
                    imageLoader.getRequests().load(selectedMedia.get(0).getPath()).into(addMediaImage);
                    //显示删除按钮
                    deleteVideoText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void uploadVideo(final String filePath) {
        // Reset on every attempt so that a cancel from an earlier upload does not stop this one.
        uploadCancelled = false;
        /**
         * 此处对媒体资源进行判断，若为编辑模式返回的为内容详情媒体数据的七牛路径，不需要再次上传到七牛，直接到提交内容阶段
         * 否则先上传视频到七牛
         */
        //媒体资源为七牛静态资源路径
        if (filePath.contains(qiniuDomain)) {
            // Edit-mode route. Removing the domain leaves the storage key: a path of D +
            // "v/abc.mp4", where D is qiniuDomain, gives "v/abc.mp4". That key is sent as the
            // media path with no new upload.
            String videoUrl = filePath.replace(qiniuDomain, "");
            String title = titleEditText.getText().toString();
            String txt = contentEditText.getText().toString();
            List<String> tags = addTagContainer.getTags();
            StringBuffer tagBuffer = new StringBuffer();
            int length = tags.size();
            // Joins the tags with commas and no trailing comma, so ["anime","cosplay"] becomes
            // "anime,cosplay". An empty list would give "".
            for (int i = 0; i < length; i++) {
                if (i != length - 1) {
                    tagBuffer.append(tags.get(i) + ",");
                } else {
                    tagBuffer.append(tags.get(i));
                }
            }
            List<String> mediaPaths = new ArrayList<>();
            mediaPaths.add(videoUrl);
            /**
             *获取视频的截图
             */
            String headUrl = videoUrl + "?vframe/jpg/offset/2/w/480/800";
            // headUrl appends a frame-capture query to the key so that a still of the video is
            // sent as titleImg. Status is 1 for publish and 0 for draft. contentId is forwarded
            // only in edit mode, and -1 makes publishContent leave it out.
            if (!saveAsDraft) {
                if (contentId != -1) {
                    publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                            1, contentId, mediaPaths, headUrl);
                } else {
                    publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                            1, -1, mediaPaths, headUrl);
                }
            } else {
                if (contentId != -1) {
                    publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                            0, contentId, mediaPaths, headUrl);
                } else {
                    publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                            0, -1, mediaPaths, headUrl);
                }

            }
        } else {
            try {
                // The token request has no body, so it is signed over the app ID plus the secret
                // only.
                String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
                OkGo.post(ApiEndpoints.getQnTokenUrl())
                        .cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign)
                        .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String jsonToken = null;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The upload token is the "data" field of the response. If parsing
                            // fails, jsonToken stays null and the upload fails.
                            jsonToken = jsonObject.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With a token the flow goes straight into uploadToQiniu while the dialog
                        // is still showing. Otherwise the dialog is closed and a failure toast is
                        // shown.
                        if (jsonToken != null) {
                            //使用上传凭证上传到七牛
                            uploadToQiniu(filePath, jsonToken);
                        } else {
                            Logger.log("获取七牛uploadToken失败");
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.show(NijigenApplication.getInstance(), "视频上传失败");
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On a network error only the dialog is closed; no toast is shown here.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void uploadToQiniu(String filePath, String uploadToken) {
        /**7牛上传组件*/
        final UploadManager uploadManager;
        // A null key is passed to put, which leaves the stored name to the storage service. The
        // name is read back from the response "key" field on completion.
        String key = null;
        /**七牛分片断点续传设置**/
        String dir = getCacheDir().getPath() + "/upload_file_temp";
        // Records of partly uploaded chunks go under the app cache dir so that an interrupted
        // chunked upload can resume. If creating the recorder throws, it stays null.
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(dir);
        } catch (Exception e) {
        }
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // Names each resume record as the upload key, then "_._", then the file's absolute
                // path reversed. With the null key and "/sdcard/a.mp4" this gives
                // "null_._4pm.a/dracds/", so each file path maps to its own record.
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                return path;
            }
        };
        // Files larger than 512 KB go up in 256 KB chunks that the recorder can resume, and
        // smaller ones go in a single request. Timeouts are 10 s to connect and 60 s per response.
        // The second recorder call also installs keyGen.
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
                .connectTimeout(10)//设置连接超时为10秒
                .responseTimeout(60)
                .recorder(fileRecorder)
                .recorder(fileRecorder, keyGen)
                .build();
        //创建上传对象
        uploadManager = new UploadManager(config);
        //开始上传
        uploadManager.put(filePath, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On success the stored key taken from the response becomes the media path.
                if (info.isOK()) {
                    String mediaUrl = null;
                    try {
                        mediaUrl = response.getString("key");
                        //媒体资源上传成功，发送相关内容，
                        Logger.log(mediaUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Form values are read at completion time, so edits made while the upload runs
                    // are the ones sent. Tags are joined the same way as in uploadVideo.
                    String title = titleEditText.getText().toString();
                    String txt = contentEditText.getText().toString();
                    List<String> tags = addTagContainer.getTags();
                    StringBuffer tagBuffer = new StringBuffer();
                    int length = tags.size();
                    for (int i = 0; i < length; i++) {
                        if (i != length - 1) {
                            tagBuffer.append(tags.get(i) + ",");
                        } else {
                            tagBuffer.append(tags.get(i));
                        }
                    }
                    List<String> mediaPaths = new ArrayList<>();
                    mediaPaths.add(mediaUrl);
                    /**
                     * 获取视频的截图
                     */
                    String headUrl = mediaUrl + "?vframe/jpg/offset/2/w/480/800";
                    // Same four-way choice as the edit-mode branch of uploadVideo: status comes
                    // from saveAsDraft, and contentId is sent only when editing.
                    if (!saveAsDraft) {
                        if (contentId != -1) {
                            publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                                    1, contentId, mediaPaths, headUrl);
                        } else {
                            publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                                    1, -1, mediaPaths, headUrl);
                        }
                    } else {
                        if (contentId != -1) {
                            publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                                    0, contentId, mediaPaths, headUrl);
                        } else {
                            publishContent(NijigenApplication.getCurrentUserId(), tagChannelId, title, txt, "", tagBuffer.toString(),
                                    0, -1, mediaPaths, headUrl);
                        }

                    }
                } else {
                    // Covers both failures and cancellation, since any non-OK result lands here.
                    // cancelUpload may already have closed the dialog, hence the isShowing check.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(NijigenApplication.getInstance(), "视频上传失败");
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // percent runs from 0 to 1, so 0.375 becomes 37 after the int cast, within
                        // the dialog's 0–100 range.
                        progressDialog.setProgress((int) (percent * 100));
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                /**
                 * 取消上传
                 * */
                return uploadCancelled;
            }
        }));
    }

    /**
     * Builds the JSON body for the release endpoint, signs it and posts it. Status 1 means publish
     * and 0 means draft, and a contentid of -1 leaves contentId out, so only edits carry it.
     */
    private void publishContent(int userId, int channelId, String title, String txt,
                                String txt1, String tags, final int status, int contentid, List<String> mediaPaths, String headUrl) {
        try {
            //参数使用JSON，注意
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            object.put("channelId", channelId);
            object.put("title", title);
            object.put("txt", txt);
            object.put("txt1", txt1);
            object.put("tags", tags);
            object.put("status", status);
            if (contentid != -1) {
                object.put("contentId", contentid);
            }
            // Each path becomes an object {"mediaPath": path} in the "medias" array. Both callers
            // pass exactly one path.
            JSONArray mediaJSONArray = new JSONArray();
            for (String mediaPath : mediaPaths) {
                Logger.log("mediapath:" + mediaPath);
                JSONObject mediaObject = new JSONObject();
                mediaObject.put("mediaPath", mediaPath);
                mediaJSONArray.put(mediaObject);
            }
            object.put("medias", mediaJSONArray);
            object.put("titleImg", headUrl);
            // The signature covers object.toString() after every field has been put, and upJson
            // sends that same object. Any field added after this line would be sent outside the
            // signature.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + object.toString());
            OkGo.post(ApiEndpoints.getReleaseContentUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(object)
                    .execute(new JsonCallback<LzyResponse<ReleaseContent>>() {
                @Override
                public void onSuccess(LzyResponse<ReleaseContent> lzyResponse, Call call, Response response) {
                    // The toast wording depends on status. The dialog is dismissed and the screen
                    // finished only on success.
                    if (status == 1) {
                        ToastUtils.show(NijigenApplication.getInstance(), "发布成功");
                    } else {
                        ToastUtils.show(NijigenApplication.getInstance(), "草稿保存成功");
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // On failure the screen stays open with the form intact, so the user can try
                    // again.
                    super.onError(call, response, e);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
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
     * 退出时保存提示
     */
    @Override
    public void onBackPressed() {
        // Captured as final for the dialog callback, so the draft checks use the values from the
        // moment back was pressed.
        final String title = titleEditText.getText().toString();
        final String txt = contentEditText.getText().toString();
        final List<String> tags = addTagContainer.getTags();
        //没输入
        if (TextUtils.isEmpty(title.trim())
                && TextUtils.isEmpty(txt.trim())
                && selectedMedia.size() == 0
                && tags.size() == 0) {
            // With nothing entered, the screen closes without a prompt.
            finish();
        } else {
            //如果不为空 出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(ReleaseMediaActivity.this);
            // Otherwise a dialog offers to discard (finish) or save as a draft. It is cancelable,
            // so dismissing it keeps the user on the form.
            builder
                    .setIcon(R.mipmap.logo)
                    .setTitle("还有这种操作？")
                    .setMessage("大胆尝试的人才能存草稿哦？")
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
                            // Draft checks run title, body, tags, video, unlike the body-first
                            // order used for release. All four are still required for a draft.
                            if (!TextUtils.isEmpty(title.trim())) {
                                if (!TextUtils.isEmpty(txt.trim())) {
                                    if (tags.size() > 0) {
                                        if (selectedMedia.size() > 0) {
                                            //保存草稿
                                            progressDialog.show();
                                            // Set before uploadVideo so that its callbacks send
                                            // status 0.
                                            saveAsDraft = true;
                                            uploadVideo(selectedMedia.get(0).getPath());
                                        } else {
                                            ToastUtils.show(ReleaseMediaActivity.this, "请添加视频");
                                        }
                                    } else {
                                        ToastUtils.show(ReleaseMediaActivity.this, "请添加标签");
                                    }
                                } else {
                                    ToastUtils.show(NijigenApplication.getInstance(), "请添加内容");
                                }
                            } else {
                                ToastUtils.show(NijigenApplication.getInstance(), "请添加标题");
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Stops only the storage upload through isCancelled. The token and publish requests do not
     * read this flag.
     */
    private void cancelUpload() {
        uploadCancelled = true;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running upload, which stops once the upload manager polls the flag.
        cancelUpload();
        // Deletes the picker library's cache files.
        PictureFileUtils.deleteCacheDirFile(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState, including "titile" and
        // "channelId", which differ from the intent extra keys. Only the first video path is
        // saved, and media and tags are written only when present.
        outState.putInt("contentid", contentId);
        outState.putInt("channelId", tagChannelId);
        outState.putString("titile", titleEditText.getText().toString());
        outState.putString("content", contentEditText.getText().toString());
        if (selectedMedia.size() > 0) {
            outState.putString("selectedvideo", selectedMedia.get(0).getPath());
        }
        if (addTagContainer.getTags().size() > 0) {
            outState.putStringArrayList("tags", (ArrayList<String>) addTagContainer.getTags());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreate has read the intent, so these values override it. In edit mode
            // onCreate also started loadContentDetail, whose success handler overwrites title,
            // text, media and tags if it returns later.
            contentId = savedInstanceState.getInt("contentid");
            tagChannelId = savedInstanceState.getInt("channelId");
            titleEditText.setText(savedInstanceState.getString("titile"));
            contentEditText.setText(savedInstanceState.getString("content"));
            String videoPath = savedInstanceState.getString("selectedvideo");
            // Rebuilds the single LocalMedia from its path, setting the compress path too, then
            // shows its preview with the delete text visible.
            if (!TextUtils.isEmpty(videoPath)) {
                selectedMedia.clear();
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(videoPath);
                localMedia.setCompressPath(videoPath);
                selectedMedia.add(localMedia);
                //加载图片
                imageLoader.getRequests().load(selectedMedia.get(0).getPath()).into(addMediaImage);
                //显示删除按钮
                deleteVideoText.setVisibility(View.VISIBLE);
            }
            ArrayList<String> tags = savedInstanceState.getStringArrayList("tags");
            //无标签时不会保存"tags"
            if (tags != null && tags.size() > 0) {
                // Restored tags are appended to whatever the container already holds, not set.
                for (String tag : tags) {
                    addTagContainer.addTag(tag);
                }
            }
        }

    }
}
