/*
 * Shows one video post: it plays the post's media, shows a header with details, a related-items
 * list and the comments in one RecyclerView, and lets a signed-in user like, collect, comment,
 * reply, follow the author and share. The content id comes from the launching intent, and onResume
 * calls loadDetail on every resume. loadDetail then chains into page one of the comments, and that
 * success chains into the related list, so each step starts only when the one before it succeeds.
 * The activity fields collected, upped, currentPage, totalPage, replyCommentId and the comments
 * list are shared by these callbacks and the click handlers. Every request carries a "sign"
 * header: an MD5 of the app id, the app secret and, when there is one, the JSON body.
 */
package com.zenlanor.nijigen.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.RecommendMediaAdapter;
import com.zenlanor.nijigen.bean.ContentCommentInfo;
import com.zenlanor.nijigen.bean.ContentCommentList;
import com.zenlanor.nijigen.bean.ContentDetailInfo;
import com.zenlanor.nijigen.bean.RecomendMediaInfo;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.bean.TagInfos;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.DateFormatter;
import com.zenlanor.nijigen.tools.DisplayUtils;
import com.zenlanor.nijigen.tools.KeyboardUtil;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.NetworkUtil;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.util.DividerItemDecoration;
import com.zenlanor.nijigen.util.SoftKeyboardDetector;
import com.zenlanor.nijigen.view.LoadPicRecyclerView;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 视频内容详情页
 */
public class PostsMediaContentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key that start() writes and onCreate reads. The saved-state bundle uses its own
     * key, "contentid", which is a separate key.
     */
    private static final String CONTENT_ID_KEY = "contentId";

    private Toolbar toolbar;
    private ImageButton backButton;
    private RefreshLayout refreshLayout;
    private JZVideoPlayerStandard videoPlayer;
    private LoadPicRecyclerView recyclerView;
    /**
     * Adapter for the outer list. It always shows three rows: the header, the related list, and
     * either the comments or a placeholder.
     */
    private ContentAdapter contentAdapter;

    private ImageButton upButton;
    private ImageButton shareButton;
    private ImageButton collectButton;
    private Button commitButton;
    private EditText commentInput;
    private ImageLoadHelper imageLoader;

    /**
     * Created anew in loadDetail's onBefore and null until then. Any callback that checks
     * isShowing on it must only run after loadDetail has started at least once.
     */
    private AlertDialog loadingDialog;
    /**
     * Holds the last dialog built by showPermissionDialog.
     */
    private AlertDialog permissionDialog;

    /**
     * Path of the first media item in the loaded detail. It is the source for the thumbnail and
     * for the proxied playback URL.
     */
    private String mediaUrl = null;
    /**
     * Mirrors the server's collection state. It is seeded from the detail, flipped only in the
     * success callbacks of collectContent and cancelCollect, and onClick reads it to choose
     * between the two.
     */
    private boolean collected;
    /**
     * Set from the detail and then set to true by likeContent on success. Once true, the like
     * button only shows a toast.
     */
    private boolean upped;

    /**
     * Page count reported by the server. It is updated only when page 1 arrives, and the load-more
     * listener compares against it.
     */
    private int totalPage;

    /**
     * Number of the last comment page received. The load-more listener asks for currentPage + 1.
     */
    private int currentPage;

    /**
     * Stays null until the first detail response arrives. The share branch of onClick checks this
     * before building a share page from its title and text.
     */
    private ContentDetailInfo contentDetail;

    /**
     * Comment id that the next posted comment replies to. -1 means a top-level comment, and
     * postComment then leaves commentId out of the body.
     */
    private int replyCommentId = -1;

    /**
     * Approved comments gathered across every loaded page, in arrival order. The adapter copies
     * this list and does not keep a reference to it.
     */
    private List<ContentCommentInfo> comments = new ArrayList<>();

    /**
     * Permissions not yet granted that sharing asks for.
     */
    private List<String> pendingPermissions;

    /**
     * Launches this screen for one content id. The id is stored under CONTENT_ID_KEY.
     */
    public static void start(Context context, int contentId) {
        Intent intent = new Intent(context, PostsMediaContentActivity.class);
        intent.putExtra(CONTENT_ID_KEY, contentId);
        context.startActivity(intent);
    }

    /**
     * Reports the share outcome with a short toast for success, failure or cancel. onStart does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(PostsMediaContentActivity.this, "分享成功了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PostsMediaContentActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(PostsMediaContentActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Read from the intent in onCreate and defaults to -1 when the extra is missing. It can be
     * replaced by onRestoreInstanceState, which runs before onResume and therefore before
     * loadDetail uses it.
     */
    private int contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_media_content);
        imageLoader = new ImageLoadHelper(this);
        // Registers the app start with the push SDK for this screen.
        PushAgent.getInstance(this).onAppStart();

        // A translucent status bar on KitKat and later lets content draw under it. initViews then
        // pushes the toolbar down by the status bar height to make room.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // A missing extra yields -1. That value is still concatenated into every request URL and
        // body.
        contentId = getIntent().getIntExtra(CONTENT_ID_KEY, -1);

        // Must exist before any share click or settings return. Both of those clear it and refill
        // it.
        pendingPermissions = new ArrayList<>();

        // Called before initViews. It touches no views, so this order does not matter for it.
        loadTags(contentId);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        loadDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops and releases every video player when the screen leaves the foreground. Playback
        // does not continue in the background.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here. The title is hidden so only the custom buttons show.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        // The window is translucent, so without this margin the toolbar would sit under the status
        // bar.
        lp.topMargin = DisplayUtils.getStatusBarHeight(this);
        toolbar.setLayoutParams(lp);

        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the whole detail. That reload in turn refetches page 1 of the
        // comments and the related list. The refresh indicator is stopped in loadDetail's onAfter.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadDetail();
            }
        });
        // Loads the next comment page only while it exists. With currentPage 2 and totalPage 3,
        // page 3 is requested. On the next pull, nextPage is 4, which is more than 3, so it toasts
        // and stops the spinner straight away.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                int nextPage = currentPage + 1;
                if (nextPage <= totalPage) {
                    // Uses the refresh variant of loadComments. That variant appends the page,
                    // ends the load-more spinner and does not refetch the related list.
                    loadComments(contentId, true, nextPage);
                } else {
                    ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
                    Logger.log("已加载全部");
                    refreshlayout.finishLoadmore();
                }
            }
        });

        recyclerView = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
        contentAdapter = new ContentAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contentAdapter);
        // Adds a vertical divider between the three outer rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        videoPlayer = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);

        upButton = (ImageButton) findViewById(R.id.ib_action_up);
        shareButton = (ImageButton) findViewById(R.id.ib_action_share);
        collectButton = (ImageButton) findViewById(R.id.ib_action_collection);
        commitButton = (Button) findViewById(R.id.btn_commit);
        upButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        commentInput = (EditText) findViewById(R.id.et_comment);
        // Swaps the bottom bar between the like, share and collect buttons and a single send
        // button, depending on whether the comment box holds text.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is only whitespace counts as empty. The send button stays hidden for
                // it, so a blank comment can't be sent from this bar.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    upButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    collectButton.setVisibility(View.VISIBLE);
                    commitButton.setVisibility(View.GONE);
                } else {
                    upButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
                    commitButton.setVisibility(View.VISIBLE);

                }
            }
        });

        // Watches the root view for the soft keyboard appearing and disappearing.
        SoftKeyboardDetector softKeyboardDetector = new SoftKeyboardDetector(findViewById(R.id.rootview));
        softKeyboardDetector.addListener(new SoftKeyboardDetector.KeyboardListener() {

            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }

            // Every time the keyboard is reported hidden, the reply target, the draft text and the
            // hint are all reset. A half-written comment is discarded when the keyboard closes.
            @Override
            public void onKeyboardHidden() {
                replyCommentId = -1;
                commentInput.setText("");
                commentInput.setHint("说点儿什么吧...");
            }
        });
    }

    /**
     * Posts to the content view URL for this id. The sign covers only the app id and secret
     * because the request has no body.
     */
    private void loadTags(int contentId) {
        try {
            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret);

            OkGo.post(ApiEndpoints.getContentViewUrl() + contentId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<TagInfos>>() {

                        @Override
                        public void onSuccess(LzyResponse<TagInfos> listLzyResponse, Call call, Response response) {

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building the request are only printed, and no callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the post detail, sets up the player and starts the comment chain. The URL carries
     * the user id only when someone is signed in: content 42 with user 7 becomes ".../42/7", and
     * when signed out (id -1) it becomes ".../42".
     */
    private void loadDetail() {

        try {
            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret);

            String url;
            if (NijigenApplication.getCurrentUserId() != -1) {
                url = ApiEndpoints.getContentDetailUrl() + contentId + "/" + NijigenApplication.getCurrentUserId();
            } else {
                url = ApiEndpoints.getContentDetailUrl() + contentId;
            }

            OkGo.post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<ContentDetailInfo>>() {

                        // Builds and shows a new full-screen loading dialog on every call. It
                        // cannot be cancelled by touch or back, so only the success or error paths
                        // can close it.
                        @Override
                        public void onBefore(BaseRequest para) {
                            super.onBefore(para);

                            loadingDialog = new AlertDialog.Builder(PostsMediaContentActivity.this, R.style.Theme_dialog).create();
                            View loadingView = LayoutInflater.from(PostsMediaContentActivity.this).inflate(R.layout.dia_loading, null);
                            ImageView loading = (ImageView) loadingView.findViewById(R.id.iv_loading);
                            imageLoader.getRequests()
                                    .load(R.drawable.loading)
                                    .placeholder(R.drawable.pre_loading)
                                    .error(R.drawable.pre_loading)
                                    .into(loading);

                            // A dim amount of 0 keeps the page behind the dialog from darkening.
                            loadingDialog.getWindow().setDimAmount(0f);
                            loadingDialog.setView(loadingView);

                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);

                            // The dialog is shown before its window attributes are set to 600×600
                            // pixels. The new size therefore replaces the size the window received
                            // when it was shown.
                            loadingDialog.show();
                            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
                            lp.width = 600;//宽度
                            lp.height = 600;//高度
                            loadingDialog.getWindow().setAttributes(lp);
                        }

                        // Assumes the response has at least one media item, because get(0) is
                        // taken without a size check.
                        @Override
                        public void onSuccess(LzyResponse<ContentDetailInfo> listLzyResponse, Call call, Response response) {

                            contentDetail = listLzyResponse.data;
                            mediaUrl = contentDetail.getContentMediaList().get(0).getMediaPath();

                            // The thumbnail is loaded straight from the media URL with a fixed
                            // query suffix. Playback itself goes through the proxy URL below.
                            imageLoader.getRequests()
                                    .load(mediaUrl + "?vframe/jpg/offset/2/w/480/800")
                                    .into(videoPlayer.thumbImageView);
                            // The player is given the proxy's URL for the media rather than the
                            // raw path. Screen mode 0 and an empty title are passed to setUp.
                            String proxyUrl = NijigenApplication.getProxy(PostsMediaContentActivity.this).getProxyUrl(mediaUrl);
                            videoPlayer.setUp(proxyUrl, 0, "");

                            // Seeds the toggle state that onClick uses to choose between collect
                            // and cancel, and whether a like is allowed.
                            collected = contentDetail.isCollection();
                            upped = contentDetail.isUp();
                            contentAdapter.setDetail(contentDetail);
                            // Starts the first comment page with refresh false. That branch's
                            // onAfter closes the loading dialog, and its success starts the
                            // related list.
                            loadComments(contentId, false, 1);
                        }

                        // On failure the chain stops here, so this is the only place the dialog is
                        // closed for a failed detail load.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.show(NijigenApplication.getInstance(), "获取内容详情失败");
                        }

                        // Runs after both success and error, so a pull-to-refresh spinner always
                        // stops.
                        @Override
                        public void onAfter(LzyResponse<ContentDetailInfo> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of comments with the body {"pageNum": page}. Both branches fill the list
     * the same way. refresh true is used by load-more and after posting. refresh false is the
     * first load from loadDetail, which also closes the loading dialog and fetches the related
     * list.
     */
    private void loadComments(int contentId, boolean refresh, int page) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", page);
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            // The sign covers the exact JSON string sent by upJson. The body and the sign must be
            // built from the same object, or the two will not match.
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            // This branch passes the activity to ResponseCallback and does not touch the loading
            // dialog.
            if (refresh) {
                OkGo.post(ApiEndpoints.getContentCommentListUrl() + contentId)
                        .cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign)
                        .upJson(json)
                        .execute(new ResponseCallback<LzyResponse<ContentCommentList>>(this) {

                            @Override
                            public void onSuccess(LzyResponse<ContentCommentList> listLzyResponse, Call call, Response response) {

                                ContentCommentList contentCommentList = listLzyResponse.data;

                                // Page 1 resets the list and the page count, and later pages
                                // append. For example, if page 1 has ten comments and eight have
                                // status 1, the list holds eight. Page 2 then adds its own
                                // status-1 comments after them.
                                if (contentCommentList.getPageNum() == 1) {
                                    totalPage = contentCommentList.getPages();
                                    comments.clear();
                                }
                                // Records the page just received. The next load-more asks for the
                                // one after it.
                                currentPage = contentCommentList.getPageNum();

                                for (ContentCommentInfo commentInfo : contentCommentList.getList()) {
                                    // Only status 1 comments are kept, so a page can add fewer
                                    // rows than the server returned, or none at all.
                                    if (commentInfo.getStatus() == 1) {
                                        comments.add(commentInfo);
                                    }
                                }
                                // Hands over the whole accumulated list. The adapter copies it and
                                // redraws all three rows.
                                contentAdapter.setComments(comments);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtils.show(NijigenApplication.getInstance(), "刷新评论列表失败");
                            }

                            // Stops the load-more spinner whether the page loaded or failed.
                            @Override
                            public void onAfter(@Nullable LzyResponse<ContentCommentList> listLzyResponse, @Nullable Exception e) {
                                super.onAfter(listLzyResponse, e);
                                if (refreshLayout.isLoading()) {
                                    refreshLayout.finishLoadmore();
                                }
                            }
                        });
            } else {
                // First-load branch, called only from loadDetail's success after its onBefore has
                // created loadingDialog.
                OkGo.post(ApiEndpoints.getContentCommentListUrl() + contentId)
                        .cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign)
                        .upJson(json)
                        .execute(new JsonCallback<LzyResponse<ContentCommentList>>() {

                            @Override
                            public void onSuccess(LzyResponse<ContentCommentList> listLzyResponse, Call call, Response response) {

                                ContentCommentList contentCommentList = listLzyResponse.data;

                                if (contentCommentList.getPageNum() == 1) {
                                    totalPage = contentCommentList.getPages();
                                    comments.clear();
                                }
                                currentPage = contentCommentList.getPageNum();

                                for (ContentCommentInfo commentInfo : contentCommentList.getList()) {
                                    if (commentInfo.getStatus() == 1) {
                                        comments.add(commentInfo);
                                    }
                                }
                                contentAdapter.setComments(comments);
                                // The related list is fetched only after the first comment page
                                // succeeds. If the comments fail, no related items are requested.
                                loadRecommends();
                            }


                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtils.show(NijigenApplication.getInstance(), "获取列表失败");
                            }

                            @Override
                            public void onAfter(LzyResponse<ContentCommentList> listLzyResponse, Exception e) {
                                super.onAfter(listLzyResponse, e);
                                if (refreshLayout.isLoading()) {
                                    refreshLayout.finishLoadmore();
                                }
                                // onAfter runs after onSuccess or onError, so the loading dialog
                                // closes here in both cases. This happens before the related-list
                                // request, which is asynchronous, has returned.
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the related items for the current contentId, signed without a body, and replaces the
     * adapter's related list.
     */
    private void loadRecommends() {
        try {
            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret);

            OkGo.post(ApiEndpoints.getContentRelatedListUrl() + contentId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<List<RecomendMediaInfo>>>() {

                        @Override
                        public void onSuccess(LzyResponse<List<RecomendMediaInfo>> listLzyResponse, Call call, Response response) {
                            List<RecomendMediaInfo> recommends = listLzyResponse.data;
                            contentAdapter.setRecommends(recommends);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "获取推荐内容失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<List<RecomendMediaInfo>> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);
                            // In the usual order the dialog is already closed by the comment
                            // callback, so this check normally finds nothing to dismiss.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_commit:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    // The raw text, not trimmed, is sent together with the current reply target.
                    String text = commentInput.getText().toString();
                    postComment(NijigenApplication.getCurrentUserId(), contentId, text, replyCommentId);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ib_action_collection:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    // The flag changes only in the success callbacks. A second tap before the
                    // response arrives sends the same request again.
                    if (!collected) {
                        collectContent(contentId, NijigenApplication.getCurrentUserId());
                    } else {
                        cancelCollect(contentId, NijigenApplication.getCurrentUserId());
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ib_action_up:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    // This screen only sets a like, never removes one. An existing like just shows
                    // a toast.
                    if (!upped) {
                        likeContent(contentId, NijigenApplication.getCurrentUserId());
                    } else {
                        ToastUtils.show(NijigenApplication.getInstance(), "不能重复点赞");
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ib_action_share:
                // Nothing to share until the post has loaded.
                if (contentDetail == null) {
                    break;
                }
                // On Android 6 and later, runtime permissions are checked before sharing. If all
                // are granted it shares at once. Otherwise it requests the missing ones, and the
                // answer arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] PERMISSIONS_INITIAL = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,

                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS,
                            Manifest.permission.READ_PHONE_STATE,

                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_APN_SETTINGS
                    };
                    // Cleared so that entries from an earlier check are not requested again.
                    pendingPermissions.clear();
                    for (int i = 0; i < PERMISSIONS_INITIAL.length; i++) {
                        if (ContextCompat.checkSelfPermission(this, PERMISSIONS_INITIAL[i])
                                != PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.add(PERMISSIONS_INITIAL[i]);
                        }
                    }

                    // Builds a web page for the post, using the share page URL with contentId as a
                    // query parameter, the post title, the app logo and the post text. It then
                    // opens the share panel with five targets, and shareListener reports the
                    // result.
                    if (pendingPermissions.isEmpty()) {
                        UMWeb page = new UMWeb(ApiEndpoints.getVideoSharePageUrl() + "?contentId=" + contentId);
                        page.setTitle(contentDetail.getTitle());
                        page.setThumb(new UMImage(PostsMediaContentActivity.this, R.drawable.logo));
                        page.setDescription(contentDetail.getTxt());
                        new ShareAction(this).withMedia(page)
                                .setDisplayList(
                                        SHARE_MEDIA.QQ,
                                        SHARE_MEDIA.QZONE,
                                        SHARE_MEDIA.WEIXIN,
                                        SHARE_MEDIA.WEIXIN_CIRCLE,
                                        SHARE_MEDIA.WEIXIN_FAVORITE)
                                .setCallback(shareListener)
                                .open();
                    } else {
                        // The list is turned into an array for the request. The same request code
                        // is used here and for the settings screen.
                        ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), REQUEST_CODE_PERMISSIONS);
                    }
                } else {
                    // Before Android 6, permissions are granted at install time, so the share
                    // opens directly.
                    UMWeb page = new UMWeb(ApiEndpoints.getVideoSharePageUrl() + "?contentId=" + contentId);
                    page.setTitle(contentDetail.getTitle());
                    page.setThumb(new UMImage(PostsMediaContentActivity.this, R.drawable.logo));
                    page.setDescription(contentDetail.getTxt());
                    new ShareAction(this).withMedia(page)
                            .setDisplayList(
                                    SHARE_MEDIA.QQ,
                                    SHARE_MEDIA.QZONE,
                                    SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.WEIXIN_CIRCLE,
                                    SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(shareListener)
                            .open();
                }
                break;
        }
    }

    /**
     * Asks the server to make userId follow careUserId. On success the header button shows the
     * followed state. On error it is forced back to not followed.
     */
    private void followUser(int userId, int careUserId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("careUserId", careUserId);
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            // The sign includes the JSON body, for example {"userId":7,"careUserId":9}, as text.
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            OkGo.post(ApiEndpoints.getUserCareUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {

                        @Override
                        public void onSuccess(LzyResponse<VerCode> listLzyResponse, Call call, Response response) {
                            // setCare changes the detail's care flag and rebinds the header, which
                            // is what changes the button text.
                            contentAdapter.setCare(true);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);

                            contentAdapter.setCare(false);
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The reverse of followUser: it calls the uncare URL, sets care false on success and restores
     * true on error.
     */
    private void unfollowUser(int userId, int careUserId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("careUserId", careUserId);
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            OkGo.post(ApiEndpoints.getUserUncareUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {

                        @Override
                        public void onSuccess(LzyResponse<VerCode> listLzyResponse, Call call, Response response) {
                            contentAdapter.setCare(false);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);

                            contentAdapter.setCare(true);
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the post from the user's collection. Only success clears the flag and restores the
     * plain icon. On error the state is unchanged and a toast is shown.
     */
    private void cancelCollect(int contentId, int userId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("contentId", contentId);
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            OkGo.post(ApiEndpoints.getContentCollectionDeleteUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new JsonCallback<LzyResponse<VerCode>>() {

                        @Override
                        public void onSuccess(LzyResponse<VerCode> listLzyResponse, Call call, Response response) {
                            collected = false;
                            collectButton.setImageDrawable(ContextCompat.getDrawable(PostsMediaContentActivity.this, R.drawable.action_collection));
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "取消收藏失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the post to the user's collection. Only success sets the flag and shows the collected
     * icon.
     */
    private void collectContent(int contentId, int userId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("contentId", contentId);
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            OkGo.post(ApiEndpoints.getContentCollectionUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new JsonCallback<LzyResponse<VerCode>>() {

                        @Override
                        public void onSuccess(LzyResponse<VerCode> listLzyResponse, Call call, Response response) {
                            collected = true;
                            collectButton.setImageDrawable(ContextCompat.getDrawable(PostsMediaContentActivity.this, R.drawable.action_collected));
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "收藏失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Likes the post. Success changes only the flag and the icon; the like count in the header
     * updates on the next loadDetail.
     */
    private void likeContent(int contentId, int userId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("contentId", contentId);
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            OkGo.post(ApiEndpoints.getContentUpUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new JsonCallback<LzyResponse<VerCode>>() {

                        @Override
                        public void onSuccess(LzyResponse<VerCode> listLzyResponse, Call call, Response response) {
                            upped = true;
                            upButton.setImageDrawable(ContextCompat.getDrawable(PostsMediaContentActivity.this, R.drawable.action_uped));
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "点赞失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<VerCode> listLzyResponse, Exception e) {
                            super.onAfter(listLzyResponse, e);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a comment or a reply. commentId is added only when it is not -1, and ip only when it
     * is non-empty after trimming. A reply from user 7 to comment 55 on post 42 sends userId 7,
     * contentId 42, the text and commentId 55.
     */
    private void postComment(int userId, int contentId, String commentText, int commentId) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", userId);
            params.put("contentId", contentId);
            params.put("text", commentText);
            if (commentId != -1) {
                params.put("commentId", commentId);
            }
            // The value returned here is trimmed before the emptiness check, so it must not be
            // null.
            String ip = NetworkUtil.getIpAddress(this);
            if (!TextUtils.isEmpty(ip.trim())) {
                params.put("ip", ip);
            }
            JSONObject json = new JSONObject(params);

            String appId = ApiEndpoints.getAppId();
            String appsecret = ApiEndpoints.getAppSecret();
            String sign = ApiEndpoints.md5(appId + appsecret + json.toString());

            OkGo.post(ApiEndpoints.getContentCommentUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(json)
                    .execute(new ResponseCallback<LzyResponse<String>>(this) {

                        // Clears the box and reloads page 1 through the refresh branch. That
                        // branch resets the list and totalPage, and leaves the related list as it
                        // is.
                        @Override
                        public void onSuccess(LzyResponse<String> listLzyResponse, Call call, Response response) {
                            commentInput.setText("");
                            loadComments(PostsMediaContentActivity.this.contentId, true, 1);
                            ToastUtils.show(NijigenApplication.getInstance(), "评论成功");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(NijigenApplication.getInstance(), "评论失败");
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<String> listLzyResponse, @Nullable Exception e) {
                            super.onAfter(listLzyResponse, e);
                            // The keyboard is hidden after both outcomes. The keyboard-hidden
                            // listener then resets the reply target and the hint.
                            KeyboardUtil.hideKeyboard(commentInput, PostsMediaContentActivity.this);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the video player handles the press itself. Only otherwise
        // does the screen close.
        if (!JZVideoPlayerStandard.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Saves the user id, content id and paging position. The detail and the comments are not saved
     * because onResume fetches them again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("userId", NijigenApplication.getCurrentUserId());
        outState.putInt("contentid", contentId);
        outState.putInt("currentPage", currentPage);
        outState.putInt("totalPage", totalPage);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Writes the saved id back into the application-wide current user. This affects every
            // later request and login check.
            NijigenApplication.setCurrentUserId(savedInstanceState.getInt("userId"));
            contentId = savedInstanceState.getInt("contentid");
            currentPage = savedInstanceState.getInt("currentPage");
            totalPage = savedInstanceState.getInt("totalPage");

        }
    }

    /**
     * Request code for the share permissions and the app settings screen.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Returns false when the user chose not to be asked again. In that case the
                    // loop goes on instead of showing the dialog.
                    boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!flag) {
                        // Set only here, for a permanent denial. It does not stop the share that
                        // follows the loop.
                        permissionGranted = false;
                    } else {
                        // 拒绝后弹框提示
                        showPermissionDialog();
                        return;
                    }
                }
            }
            Logger.log("开始分享");
            UMWeb page = new UMWeb(ApiEndpoints.getVideoSharePageUrl() + "?contentId=" + contentId);
            // contentDetail was already checked when the share started from onClick.
            page.setTitle(contentDetail.getTitle());
            page.setThumb(new UMImage(PostsMediaContentActivity.this, R.drawable.logo));
            page.setDescription(contentDetail.getTxt());
            new ShareAction(this).withMedia(page)
                    .setDisplayList(
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.WEIXIN_FAVORITE)
                    .setCallback(shareListener)
                    .open();
        }
    }

    /**
     * Explains the denied permissions. The first button opens the app's settings page. The second
     * button shares anyway. The dialog can't be dismissed without picking one of them.
     */
    private void showPermissionDialog() {
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("权限不可用")
                .setMessage("请在-应用设置-权限-中，允许妮萌获取手机权限，否则可能导致分享失败")
                .setPositiveButton(
                        "立即开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转到应用设置界面
                                openAppSettings();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("开始分享");
                        UMWeb page = new UMWeb(ApiEndpoints.getVideoSharePageUrl() + "?contentId=" + contentId);
                        page.setTitle(contentDetail.getTitle());
                        page.setThumb(new UMImage(PostsMediaContentActivity.this, R.drawable.logo));
                        page.setDescription(contentDetail.getTxt());
                        new ShareAction(PostsMediaContentActivity.this).withMedia(page)
                                .setDisplayList(
                                        SHARE_MEDIA.QQ,
                                        SHARE_MEDIA.QZONE,
                                        SHARE_MEDIA.WEIXIN,
                                        SHARE_MEDIA.WEIXIN_CIRCLE,
                                        SHARE_MEDIA.WEIXIN_FAVORITE)
                                .setCallback(shareListener)
                                .open();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Starts true and is switched to false when a permission is permanently denied.
     */
    boolean permissionGranted = true;

    /**
     * 启动应用的设置
     */
    private void openAppSettings() {
        // Opens the system details page for this package. The request code matches
        // REQUEST_CODE_PERMISSIONS so that returning lands in onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is shared with the permission request. There is no clash because the
        // two answers arrive through different callbacks.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS_INITIAL = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,

                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS
                };
                pendingPermissions.clear();
                for (int i = 0; i < PERMISSIONS_INITIAL.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, PERMISSIONS_INITIAL[i])
                            != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(PERMISSIONS_INITIAL[i]);
                    }
                }

                if (pendingPermissions.isEmpty()) {
                    UMWeb page = new UMWeb(ApiEndpoints.getVideoSharePageUrl() + "?contentId=" + contentId);
                    page.setTitle(contentDetail.getTitle());
                    page.setThumb(new UMImage(PostsMediaContentActivity.this, R.drawable.logo));
                    page.setDescription(contentDetail.getTxt());
                    new ShareAction(this).withMedia(page)
                            .setDisplayList(
                                    SHARE_MEDIA.QQ,
                                    SHARE_MEDIA.QZONE,
                                    SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.WEIXIN_CIRCLE,
                                    SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(shareListener)
                            .open();
                } else {
                    ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), REQUEST_CODE_PERMISSIONS);
                }
            } else {
                UMWeb page = new UMWeb(ApiEndpoints.getVideoSharePageUrl() + "?contentId=" + contentId);
                page.setTitle(contentDetail.getTitle());
                page.setThumb(new UMImage(PostsMediaContentActivity.this, R.drawable.logo));
                page.setDescription(contentDetail.getTxt());
                new ShareAction(this).withMedia(page)
                        .setDisplayList(
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(shareListener)
                        .open();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * Outer list adapter with exactly three rows. Row 0 is the header, row 1 is the related list,
     * and row 2 shows either the comment list or a placeholder, depending on whether any comments
     * are loaded.
     */
    class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        private final int TYPE_HEAD = 100;
        private final int TYPE_RECOMMEND = 101;
        private final int TYPE_COMMENTS = 102;
        private final int TYPE_EMPTY = 103;

        private Context context;
        private LayoutInflater inflater;
        private ContentDetailInfo detail;
        private List<ContentCommentInfo> comments;
        private List<RecomendMediaInfo> recommends;


        public ContentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            // An empty detail stands in until setDetail is called. Its missing user makes
            // onBindViewHolder skip filling in the header text.
            detail = new ContentDetailInfo();
            comments = new ArrayList<>();
            recommends = new ArrayList<>();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEAD;
            } else if (position == 1) {
                return TYPE_RECOMMEND;
            } else {
                // Row 2 changes type with the data. With 0 comments it returns TYPE_EMPTY, and
                // after setComments adds one or more it returns TYPE_COMMENTS, so RecyclerView
                // builds a new holder for that row.
                return (comments.size() != 0) ? TYPE_COMMENTS : TYPE_EMPTY;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_HEAD:
                    view = inflater.inflate(R.layout.item_media_content_head, parent, false);
                    viewHolder = new HeadViewHolder(view);
                    break;
                case TYPE_RECOMMEND:
                    view = inflater.inflate(R.layout.item_list_item, parent, false);
                    viewHolder = new RecommendViewHolder(view);
                    break;
                case TYPE_COMMENTS:
                    view = inflater.inflate(R.layout.item_list_item, parent, false);
                    viewHolder = new CommentListViewHolder(view);
                    break;
                case TYPE_EMPTY:
                    view = inflater.inflate(R.layout.item_no_comment, parent, false);
                    viewHolder = new EmptyViewHolder(view);
                    break;
                // getItemViewType only produces the four types above, so this path is not reached.
                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadViewHolder) {
                // Header fields are filled only once the detail has a user. The release date must
                // be a numeric string, because Long.parseLong throws on anything else.
                if (detail.getUser() != null) {
                    ((HeadViewHolder) holder).title.setText(detail.getTitle());
                    ((HeadViewHolder) holder).likeCount.setText(detail.getUps() + "");
                    ((HeadViewHolder) holder).messageCount.setText(detail.getComments() + "");
                    ((HeadViewHolder) holder).playCount.setText(detail.getViews() + "");
                    ((HeadViewHolder) holder).contentText.setText(detail.getTxt());
                    ((HeadViewHolder) holder).authorName.setText(detail.getUser().getNickname());
                    ((HeadViewHolder) holder).releaseTime.setText(DateFormatter.formatTime(Long.parseLong(detail.getReleaseDate())));

                    // The avatar URL is stored as a view tag under R.id.imageid before the load is
                    // decided.
                    String avatarUrl = detail.getUser().getPicPath();
                    ((HeadViewHolder) holder).authorAvatar.setTag(R.id.imageid, avatarUrl);
                    if (((HeadViewHolder) holder).authorAvatar != null && avatarUrl == ((HeadViewHolder) holder).authorAvatar.getTag(R.id.imageid)) {
                        imageLoader.getRequests()
                                .load(avatarUrl)
                                .centerCrop()
                                .placeholder(R.drawable.ic_unlogin)
                                .error(R.drawable.ic_unlogin)
                                .into(((HeadViewHolder) holder).authorAvatar);
                    } else {
                        imageLoader.getRequests()
                                .clear(((HeadViewHolder) holder).authorAvatar);
                    }

                    ((HeadViewHolder) holder).authorAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the author's home page using the author's user id.
                            MyHomePageActivity.start(context, detail.getUser().getUserId());
                        }
                    });

                    // Gender values 1 and 3 put the boy_blue drawable at the end of the name.
                    // Every other value gets girl_red.
                    if (detail.getUser().getGender() == 1 || detail.getUser().getGender() == 3) {
                        ((HeadViewHolder) holder).authorName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.boy_blue, 0);
                    } else {
                        ((HeadViewHolder) holder).authorName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.girl_red, 0);
                    }

                    // The tag names are built in the same order as tagList, so a click position
                    // maps back to the matching TagInfo.
                    List<String> tagString = new ArrayList<>();
                    // getcTagList must not be null here, because it is iterated without a check.
                    final List<TagInfo> tagList = detail.getcTagList();
                    for (TagInfo tagInfo : tagList) {
                        tagString.add(tagInfo.getTagName());
                    }
                    ((HeadViewHolder) holder).tagLayout.setTags(tagString);
                    ((HeadViewHolder) holder).tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                        @Override
                        public void onTagClick(int position, String text) {
                            // Builds a fresh TagInfo with only the id and name and opens the
                            // search results for it, passing an empty string and false.
                            TagInfo tag = new TagInfo();
                            tag.setTagId(tagList.get(position).getTagId());
                            tag.setTagName(tagList.get(position).getTagName());
                            TotalSearchResultActivity.start(context, tag, "", false);
                        }

                        @Override
                        public void onTagLongClick(int position, String text) {

                        }

                        @Override
                        public void onTagCrossClick(int position) {

                        }
                    });

                    // The follow button is hidden on the signed-in user's own post. Otherwise its
                    // text follows isCare.
                    if (NijigenApplication.getCurrentUserId() != detail.getUser().getUserId()) {
                        if (detail.isCare()) {
                            ((HeadViewHolder) holder).careButton.setText("已关注");
                        } else {
                            ((HeadViewHolder) holder).careButton.setText("关注");
                        }
                    } else {
                        ((HeadViewHolder) holder).careButton.setVisibility(View.GONE);
                    }

                    // Only switches the bar icons to their active drawable. Collect and cancel
                    // change the icons themselves after that.
                    if (detail.isUp()) {
                        upButton.setImageDrawable(ContextCompat.getDrawable(PostsMediaContentActivity.this, R.drawable.action_uped));
                    }
                    if (detail.isCollection()) {
                        collectButton.setImageDrawable(ContextCompat.getDrawable(PostsMediaContentActivity.this, R.drawable.action_collected));
                    }
                }
                ((HeadViewHolder) holder).careButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login gate first. After that, the current care flag decides follow or
                        // unfollow, and the result updates the button through setCare.
                        if (NijigenApplication.getCurrentUserId() != -1) {
                            if (detail.isCare()) {
                                unfollowUser(NijigenApplication.getCurrentUserId(), detail.getUser().getUserId());
                            } else {
                                followUser(NijigenApplication.getCurrentUserId(), detail.getUser().getUserId());
                            }
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if (holder instanceof RecommendViewHolder) {
                ((RecommendViewHolder) holder).adapter.setData(recommends);
            } else if (holder instanceof CommentListViewHolder) {
                ((CommentListViewHolder) holder).adapter.setComments(comments);
            } else if (holder instanceof EmptyViewHolder) {
            }
        }

        @Override
        public int getItemCount() {
            // Always three rows, even before any data has arrived.
            return 3;
        }

        public void setDetail(ContentDetailInfo detail) {
            // Replaces the detail and redraws every row, including the bar icons that the header
            // binding sets.
            this.detail = detail;
            this.notifyDataSetChanged();
        }

        public void setCare(boolean care) {
            // Changes the shared detail object in place and then rebinds, which updates the follow
            // button text.
            detail.setCare(care);
            this.notifyDataSetChanged();
        }

        public void setComments(List<ContentCommentInfo> comments) {
            // Copies into the adapter's own list. The caller's list is not kept, so it only shows
            // new changes after another call.
            this.comments.clear();
            this.comments.addAll(comments);
            this.notifyDataSetChanged();
        }

        public void setRecommends(List<RecomendMediaInfo> recommends) {
            // Replaces the related items. The related row hands them to its nested adapter on the
            // next bind.
            this.recommends.clear();
            this.recommends.addAll(recommends);
            this.notifyDataSetChanged();
        }

        public class HeadViewHolder extends RecyclerView.ViewHolder {
            /**
             * View references for the header row, looked up once per holder.
             */
            private TextView title;
            private TextView likeCount;
            private TextView messageCount;
            private TextView playCount;
            private TextView contentText;
            private TextView authorName;
            private TextView releaseTime;
            private CircleImageView authorAvatar;
            private Button careButton;
            private TagContainerLayout tagLayout;

            public HeadViewHolder(View itemView) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.tv_title);
                likeCount = (TextView) itemView.findViewById(R.id.tv_like);
                messageCount = (TextView) itemView.findViewById(R.id.tv_message);
                playCount = (TextView) itemView.findViewById(R.id.tv_played);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                authorName = (TextView) itemView.findViewById(R.id.tv_author);
                releaseTime = (TextView) itemView.findViewById(R.id.tv_time);
                authorAvatar = (CircleImageView) itemView.findViewById(R.id.civ_author_head);
                careButton = (Button) itemView.findViewById(R.id.btn_care);
                tagLayout = (TagContainerLayout) itemView.findViewById(R.id.tcl_tag);
            }
        }

        /**
         * Holds a nested vertical list for the related items. It shares the activity's image
         * requests so loads follow this screen's lifecycle.
         */
        public class RecommendViewHolder extends RecyclerView.ViewHolder {

            private RecyclerView recyclerView;
            private RecommendMediaAdapter adapter;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
                adapter = new RecommendMediaAdapter(context, imageLoader.getRequests());
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            }
        }

        /**
         * Holds a nested vertical list that shows every loaded comment through a CommentAdapter.
         */
        public class CommentListViewHolder extends RecyclerView.ViewHolder {

            private RecyclerView recyclerView;
            private CommentAdapter adapter;

            public CommentListViewHolder(View itemView) {
                super(itemView);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
                adapter = new CommentAdapter(context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            }
        }

        /**
         * Shows the no-comment layout and needs no binding.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Inner adapter that lists the comments inside row 2 of the outer list, one item_comment row
     * per comment.
     */
    class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<ContentCommentInfo> comments;


        public CommentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            comments = new ArrayList<>();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type. RecyclerView therefore
            // never reuses one position's holder for another.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CommentViewHolder) {
                // The comment is captured as final so the click listeners act on the comment bound
                // to this row.
                final ContentCommentInfo comment = comments.get(position);

                // Each comment must have a user, because its avatar, name and id are read without
                // a check.
                String avatarUrl = comment.getUser().getPicPath();
                ((CommentViewHolder) holder).avatar.setTag(R.id.imageid, avatarUrl);
                if (((CommentViewHolder) holder).avatar != null && avatarUrl == ((CommentViewHolder) holder).avatar.getTag(R.id.imageid)) {
                    imageLoader.getRequests()
                            .load(avatarUrl)
                            .centerCrop()
                            .placeholder(R.drawable.ic_unlogin)
                            .error(R.drawable.ic_unlogin)
                            .into(((CommentViewHolder) holder).avatar);
                } else {
                    imageLoader.getRequests()
                            .clear(((CommentViewHolder) holder).avatar);
                }

                ((CommentViewHolder) holder).userName.setText(comment.getUser().getNickname());
                ((CommentViewHolder) holder).timeText.setText(DateFormatter.formatTime(Long.parseLong(comment.getCreateTime())));
                ((CommentViewHolder) holder).contentText.setText(comment.getText());
                ((CommentViewHolder) holder).floorText.setText(comment.getRownum() + "楼");

                // getPcomment must not be null. A reply is recognised by its parent having a user,
                // and only then is the quoted parent block shown.
                if (comment.getPcomment().getUser() != null) {
                    ContentCommentInfo parent = comment.getPcomment();
                    ((CommentViewHolder) holder).parentLayout.setVisibility(View.VISIBLE);
                    ((CommentViewHolder) holder).parentUserName.setText("回复：" + parent.getUser().getNickname());
                    ((CommentViewHolder) holder).parentContent.setText(parent.getText());
                } else {
                    ((CommentViewHolder) holder).parentLayout.setVisibility(View.GONE);
                }

                ((CommentViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping someone else's comment makes it the reply target and opens the
                        // keyboard. Tapping your own comment does nothing.
                        if (comment.getUser().getUserId() != NijigenApplication.getCurrentUserId()) {
                            commentInput.setHint("回复" + comment.getUser().getNickname() + ":");
                            // postComment sends this id as commentId. The keyboard-hidden listener
                            // resets it to -1.
                            replyCommentId = comment.getCommentId();
                            commentInput.requestFocus();
                            KeyboardUtil.showKeyboard(commentInput, context);
                        }
                    }
                });

                ((CommentViewHolder) holder).reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only comments by other users can be reported. The report screen gets the
                        // comment id.
                        if (comment.getUser().getUserId() != NijigenApplication.getCurrentUserId()) {
                            ReportActivity.start(context, comment.getCommentId());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        public void setComments(List<ContentCommentInfo> comments) {
            // Same copy-in pattern as the outer adapter: clear, add all, then redraw every row.
            this.comments.clear();
            this.comments.addAll(comments);
            this.notifyDataSetChanged();
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the same row view that was passed to the superclass.
             */
            private View itemView;
            private CircleImageView avatar;
            private TextView userName;
            private TextView contentText;
            private TextView floorText;
            private TextView reportButton;
            private TextView parentUserName;
            private TextView parentContent;
            private LinearLayout parentLayout;
            private TextView timeText;

            public CommentViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                avatar = (CircleImageView) itemView.findViewById(R.id.civ_user);
                userName = (TextView) itemView.findViewById(R.id.tv_user_name);
                contentText = (TextView) itemView.findViewById(R.id.tv_user_comment);
                floorText = (TextView) itemView.findViewById(R.id.tv_floor);
                reportButton = (TextView) itemView.findViewById(R.id.tv_report);
                parentUserName = (TextView) itemView.findViewById(R.id.tv_parent_user);
                parentContent = (TextView) itemView.findViewById(R.id.tv_parent_comment);
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_hash_parent);
                timeText = (TextView) itemView.findViewById(R.id.tv_comment_time);
            }
        }
    }
}
