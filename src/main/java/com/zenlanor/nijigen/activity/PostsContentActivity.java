/*
 * Shows one post with its author, pictures, tags and paged comments, and lets the reader comment,
 * reply, like, collect, follow the author and share. onCreate builds the views, and onResume calls
 * loadContent, which fetches the post, hands it to ContentAdapter and then requests comment page
 * 1. Later pages arrive through the refresh layout's load-more and are appended to commentList,
 * which the adapter then copies. Every request is an OkGo POST with a sign header computed from
 * the sign key, the salt and the JSON body where there is one. The activity and its inner adapter
 * share contentDetail, mediaList, picWidth/picHeight, replyCommentId and isPreview, so the
 * adapter's click handlers drive the comment box, the picture preview and the follow requests.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ContentCommentInfo;
import com.zenlanor.nijigen.bean.ContentCommentList;
import com.zenlanor.nijigen.bean.ContentDetailInfo;
import com.zenlanor.nijigen.bean.ContentMediaInfo;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.bean.TagInfos;
import com.zenlanor.nijigen.bean.UserInfo;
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
import com.zenlanor.nijigen.util.SoftKeyboardDetector;
import com.zenlanor.nijigen.view.LoadPicRecyclerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

import static com.umeng.socialize.bean.SHARE_MEDIA.QQ;
import static com.umeng.socialize.bean.SHARE_MEDIA.QZONE;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_FAVORITE;

public class PostsContentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Wraps the Glide request manager used for the loading animation and for every image row in
	 * the adapter.
	 */
	private ImageLoadHelper imageLoader;
	private Toolbar toolbar;
	private ImageButton backButton;

	private RefreshLayout refreshLayout;
	private LoadPicRecyclerView recyclerView;
	/**
	 * Inner adapter that renders the post and its comments in one list; created in initViews, so
	 * it is null until onCreate has run.
	 */
	private ContentAdapter contentAdapter;

	private ImageButton upButton;
	private ImageButton shareButton;
	private ImageButton collectionButton;

	private EditText commentEdit;
	private Button commitButton;

	/**
	 * Latest post detail from the server; stays null until the first loadContent succeeds, and the
	 * share action checks it before use.
	 */
	private ContentDetailInfo contentDetail;
	/**
	 * Picture paths rebuilt from the post's media list on each successful load, in the same order,
	 * so a picture row's position minus one indexes it for the full-screen preview.
	 */
	private List<LocalMedia> mediaList;
	/**
	 * Accumulates the visible comments across pages; cleared when page 1 arrives, then passed to
	 * the adapter, which copies it.
	 */
	private List<ContentCommentInfo> commentList;

	/**
	 * Post id read from the launch intent, or -1 when the extra is missing; also restored from
	 * saved state.
	 */
	private int contentId;
	/**
	 * Page number of the last comment page received, as reported by the server.
	 */
	private int currentPage;
	/**
	 * Total comment pages, refreshed only when page 1 arrives; load-more stops once currentPage +
	 * 1 would exceed it.
	 */
	private int totalPage;

	/**
	 * Mirrors the server's collected flag; decides whether the collection button sends collect or
	 * cancelCollect.
	 */
	private boolean isCollected;
	/**
	 * Mirrors the server's liked flag; once true the up button sends nothing more.
	 */
	private boolean isUped;
	/**
	 * Width passed to Glide's override for post pictures, computed once from the screen width in
	 * onCreate.
	 */
	private int picWidth;
	/**
	 * Height passed to Glide's override for post pictures, computed once from the screen height in
	 * onCreate.
	 */
	private int picHeight;
	private int unusedCommentId = -1;
	/**
	 * Id of the comment being replied to, or -1 for a top-level comment; set by tapping another
	 * user's comment and reset when the keyboard is hidden.
	 */
	private int replyCommentId = -1;

	/**
	 * Loading dialog created anew in each loadContent call; dismissed by the first comment load's
	 * onAfter or by the detail request's onError.
	 */
	private AlertDialog loadingDialog;
	private static final String KEY_CONTENT_ID = "contentId";
	/**
	 * Set just before opening the picture preview so the next onResume skips reloading the post;
	 * onResume clears it again.
	 */
	private boolean isPreview = false;

	private AlertDialog permissionDialog;
	/**
	 * Reused list of permissions still missing; rebuilt before each share attempt and after
	 * returning from app settings.
	 */
	private List<String> permissionsToRequest;

	/**
	 * Launches this screen for one post; the id travels in the intent under KEY_CONTENT_ID.
	 */
	public static void start(Context activity, int contentId) {
		Intent intent = new Intent(activity, PostsContentActivity.class);
		intent.putExtra(KEY_CONTENT_ID, contentId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_content);
		imageLoader = new ImageLoadHelper(this);
		Intent intent = getIntent();
		// A missing extra yields -1, which is then used as the post id in every URL built below.
		contentId = intent.getIntExtra(KEY_CONTENT_ID, -1);
		commentList = new ArrayList<>();
		mediaList = new ArrayList<>();
		permissionsToRequest = new ArrayList<>();
		// For example, a 1440 px wide screen gives 1080 and a 720 px screen gives 480.
		picWidth = getPicWidth(DisplayUtils.getScreenWidth(this));
		// The screen height is multiplied by five before capping, so any height above 384 px
		// exceeds 1920 and yields 7680; a 300 px height gives 1500 and thus 6000.
		picHeight = getMaxPicSize(DisplayUtils.getScreenHeight(this) * 5);
		// Requests the post's tags; the rows that show tags read them from contentDetail instead.
		loadTags(contentId);
		// Views and the adapter must exist before onResume, because onResume starts loadContent,
		// whose callbacks touch them.
		initViews();

	}

	/**
	 * Returns four times the given value, capped at 1920 * 4 = 7680 once the input exceeds 1920.
	 */
	private int getMaxPicSize(int screenHeight) {
		if (screenHeight > 1920) return 1920 * 4;
		else {
			return screenHeight * 4;
		}
	}

	/**
	 * Caps the picture width at 1080 px; narrower screens get two thirds of their width, truncated
	 * to int.
	 */
	private int getPicWidth(int screenWidth) {
		if (screenWidth > 1080) {
			return 1080;
		} else {
			return (int) (screenWidth / 1.5);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume after onCreate always loads, since isPreview starts false; coming
		// back from the picture preview skips one reload and clears the flag.
		if (isPreview) isPreview = false;
		else {
			loadContent();
		}
	}

	/**
	 * Fetches the post, fills mediaList and the adapter, syncs the collect and like icons, then
	 * chains into the first comment page load. Runs on first resume, on each later resume and on
	 * pull-to-refresh.
	 */
	private void loadContent() {
		Logger.log("getContent");
		try {
			// The detail request has no body, so only the key and salt are signed.
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt();
			String sign = ApiEndpoints.sign(signStr);
			String url = ApiEndpoints.getContentDetailUrl() + contentId;
			// getCurrentUserId() is -1 when no user is logged in. Any other value is the user id, and it
			// is appended to the URL as a second path segment.
			if (NijigenApplication.getCurrentUserId() != -1) {
				url = url + "/" + NijigenApplication.getCurrentUserId();
			}
			// Caching is off, so each call goes to the server and the loading dialog appears every
			// time, including on pull-to-refresh.
			OkGo.post(url)
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.execute(new JsonCallback<LzyResponse<ContentDetailInfo>>() {
						@Override
						public void onBefore(BaseRequest request) {
							super.onBefore(request);
							loadingDialog = new AlertDialog.Builder(PostsContentActivity.this, R.style.Theme_dialog).create();
							View view = LayoutInflater.from(PostsContentActivity.this).inflate(R.layout.dia_loading, null);
							ImageView loadingIv = (ImageView) view.findViewById(R.id.iv_loading);
							imageLoader.loadImage(R.drawable.loading, R.drawable.pre_loading, R.drawable.pre_loading, loadingIv);
							// A dim amount of 0 keeps the screen behind the dialog at full
							// brightness.
							loadingDialog.getWindow().setDimAmount(0f);
							loadingDialog.setView(view);
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.setCancelable(false);
							loadingDialog.show();
							WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
							params.width = 600;
							params.height = 600;
							loadingDialog.getWindow().setAttributes(params);
						}

						@Override
						public void onSuccess(LzyResponse<ContentDetailInfo> lzyResponse, Call call, Response response) {
							contentDetail = lzyResponse.data;
							List<ContentMediaInfo> mediaInfos = contentDetail.getContentMediaList();
							// Cleared first so a reload replaces the preview paths instead of
							// appending duplicates.
							mediaList.clear();
							for (ContentMediaInfo mediaInfo : mediaInfos) {
								LocalMedia media = new LocalMedia();
								media.setPath(mediaInfo.getMediaPath());
								mediaList.add(media);
							}
							contentAdapter.setContentDetail(contentDetail);
							isCollected = contentDetail.isCollection();
							isUped = contentDetail.isUp();
							// The icons are only switched to the active state here; a false flag
							// leaves the current drawable in place.
							if (isCollected) {
								collectionButton.setImageDrawable(ContextCompat.getDrawable(PostsContentActivity.this, R.drawable.action_collected));
							}
							if (isUped) {
								upButton.setImageDrawable(ContextCompat.getDrawable(PostsContentActivity.this, R.drawable.action_uped));
							}
							// Starts again from page 1 on every detail load; isRefresh false
							// selects the branch that also dismisses the loading dialog.
							loadComments(contentId, false, 1);
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							// Without this the dialog would stay up, since the comment request
							// that normally dismisses it is never started on failure.
							if (loadingDialog.isShowing()) loadingDialog.dismiss();
							ToastUtils.show(PostsContentActivity.this, "获取内容详情失败");
						}

						@Override
						public void onAfter(LzyResponse<ContentDetailInfo> lzyResponse, Exception e) {
							super.onAfter(lzyResponse, e);
							// Ends the pull-to-refresh indicator whether the request succeeded or
							// failed.
							if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化评论列表
	 *
	 * @param contentId id
	 * @param isRefresh 刷新
	 * @param pageNum   页码
	 */
	private void loadComments(int contentId, final boolean isRefresh, int pageNum) {
		// Loads one page of comments for the post. isRefresh true (used for load-more and after
		// sending) goes through ResponseCallback bound to this activity; false (used after
		// loadContent) goes through JsonCallback and also dismisses the loading dialog. Both
		// branches merge results the same way.
		Logger.log("getCommentList:" + "contentid:" + contentId + ";" + "isRefresh:" + isRefresh + ";" + "pageNum=" + pageNum);
		try {
			// The body is a single-entry JSON object, and its string form is appended to key and
			// salt for the signature.
			Map<String, Integer> map = new HashMap<>();
			map.put("pageNum", pageNum);
			JSONObject bodyParams = new JSONObject(map);
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			String url = ApiEndpoints.getCommentListUrl() + contentId;
			if (isRefresh) {
				OkGo.post(url)
						.cacheMode(CacheMode.NO_CACHE)
						.headers("sign", sign).upJson(bodyParams)
						.execute(new ResponseCallback<LzyResponse<ContentCommentList>>(this) {
							@Override
							public void onSuccess(LzyResponse<ContentCommentList> lzyResponse, Call call, Response response) {
								ContentCommentList contentCommentList = lzyResponse.data;
								// Page 1 resets the list and the page count; for example, page 1
								// of 3 clears the old comments, and pages 2 and 3 are then
								// appended.
								if (contentCommentList.getPageNum() == 1) {
									totalPage = contentCommentList.getPages();
									commentList.clear();
								}
								// Tracks the page the server actually returned, which load-more
								// adds one to.
								currentPage = contentCommentList.getPageNum();
								List<ContentCommentInfo> comments = contentCommentList.getList();
								for (ContentCommentInfo commentInfo : comments) {
									// Only comments with status 1 are kept; other statuses are
									// dropped from every page.
									if (commentInfo.getStatus() == 1) {
										commentList.add(commentInfo);
									}
								}
								contentAdapter.setComments(commentList);
							}

							@Override
							public void onError(Call call, Response response, Exception e) {
								super.onError(call, response, e);
								ToastUtils.show(NijigenApplication.getInstance(), "刷新评论列表失败");
							}

							@Override
							public void onAfter(@Nullable LzyResponse<ContentCommentList> lzyResponse, @Nullable Exception e) {
								super.onAfter(lzyResponse, e);
								// Stops the load-more spinner that triggered this request; the
								// same check runs in the other branch.
								if (refreshLayout.isLoading()) {
									refreshLayout.finishLoadmore();
								}
							}
						});
			} else {
				OkGo.post(url)
						.cacheMode(CacheMode.NO_CACHE)
						.headers("sign", sign).upJson(bodyParams)
						.execute(new JsonCallback<LzyResponse<ContentCommentList>>() {

							@Override
							public void onSuccess(LzyResponse<ContentCommentList> lzyResponse, Call call, Response response) {
								ContentCommentList contentCommentList = lzyResponse.data;
								if (contentCommentList.getPageNum() == 1) {
									totalPage = contentCommentList.getPages();
									commentList.clear();
								}
								currentPage = contentCommentList.getPageNum();
								List<ContentCommentInfo> comments = contentCommentList.getList();
								for (ContentCommentInfo commentInfo : comments) {
									if (commentInfo.getStatus() == 1) {
										commentList.add(commentInfo);
									}
								}
								contentAdapter.setComments(commentList);
							}

							@Override
							public void onError(Call call, Response response, Exception e) {
								super.onError(call, response, e);
								ToastUtils.show(NijigenApplication.getInstance(), "获取列表失败");
							}

							@Override
							public void onAfter(@Nullable LzyResponse<ContentCommentList> lzyResponse, @Nullable Exception e) {
								super.onAfter(lzyResponse, e);
								if (refreshLayout.isLoading()) {
									refreshLayout.finishLoadmore();
								}
								// Closes the loading dialog opened by loadContent's onBefore,
								// after success or failure of this first page.
								if (loadingDialog.isShowing()) loadingDialog.dismiss();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		// Hides the toolbar's title; the layout's own back button handles navigation.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		// Pull-to-refresh reloads the post, which in turn reloads comment page 1.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				loadContent();
			}
		});
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				// For example, currentPage 2 with totalPage 3 asks for page 3; with totalPage 2
				// the next page 3 is out of range, so it reports that everything is loaded and
				// ends the load-more right away.
				int nextPage = currentPage + 1;
				if (nextPage <= totalPage) {
					loadComments(contentId, true, nextPage);
				} else {
					ToastUtils.show(NijigenApplication.getInstance(), "已加载全部");
					Logger.log("已加载全部");
					refreshLayout.finishLoadmore();
				}
			}
		});

		recyclerView = (LoadPicRecyclerView) findViewById(R.id.swipe_target);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		contentAdapter = new ContentAdapter(this);
		recyclerView.setAdapter(contentAdapter);

		upButton = (ImageButton) findViewById(R.id.ib_action_up);
		shareButton = (ImageButton) findViewById(R.id.ib_action_share);
		collectionButton = (ImageButton) findViewById(R.id.ib_action_collection);
		commitButton = (Button) findViewById(R.id.btn_commit);
		upButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		collectionButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		commentEdit = (EditText) findViewById(R.id.et_comment);
		// Swaps the like, share and collect buttons for the commit button while the trimmed text
		// is non-empty; whitespace-only text keeps the action buttons.
		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String commentText = s.toString().trim();
				if (!TextUtils.isEmpty(commentText)) {
					upButton.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
					collectionButton.setVisibility(View.GONE);
					commitButton.setVisibility(View.VISIBLE);
				} else {
					upButton.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.VISIBLE);
					collectionButton.setVisibility(View.VISIBLE);
					commitButton.setVisibility(View.GONE);
				}
			}
		});

		// Watches the root view for the soft keyboard appearing and disappearing.
		SoftKeyboardDetector detector = new SoftKeyboardDetector(findViewById(R.id.rootview));
		detector.addListener(new SoftKeyboardDetector.KeyboardListener() {
			@Override
			public void onKeyboardShown(int keyboardSize) {
			}

			// Hiding the keyboard abandons any draft: the reply target returns to -1, the text is
			// cleared and the default hint comes back.
			@Override
			public void onKeyboardHidden() {
				replyCommentId = -1;
				commentEdit.setText("");
				commentEdit.setHint("说点儿什么吧...");
			}
		});
	}

	/**
	 * 发布评论
	 *
	 * @param userId    用户id
	 * @param contentId 内容id
	 * @param text      评论文字
	 * @param commentId 评论id
	 */
	private void sendComment(int userId, int contentId, final String text, int commentId) {
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("userId", userId);
			map.put("contentId", contentId);
			map.put("text", text);
			// A top-level comment sends no commentId field at all rather than -1.
			if (commentId != -1) {
				map.put("commentId", commentId);
			}
			String ip = NetworkUtil.getIpAddress(this);
			// The client IP is sent only when NetworkUtil returns non-blank text.
			if (!TextUtils.isEmpty(ip.trim())) map.put("ip", ip);
			JSONObject bodyParams = new JSONObject(map);
			// The signature covers key, salt and the exact JSON text that upJson sends, so the
			// body must not change after signing.
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			OkGo.post(ApiEndpoints.getSendCommentUrl())
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.upJson(bodyParams)
					.execute(new ResponseCallback<LzyResponse<String>>(this) {
						@Override
						public void onSuccess(LzyResponse<String> lzyResponse, Call call, Response response) {
							commentEdit.setText("");
							// The outer contentId is named explicitly because this method's
							// parameter has the same name.
							loadComments(PostsContentActivity.this.contentId, true, 1);
							ToastUtils.show(NijigenApplication.getInstance(), "评论成功");
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.show(NijigenApplication.getInstance(), "评论失败");
						}

						@Override
						public void onAfter(@Nullable LzyResponse<String> lzyResponse, @Nullable Exception e) {
							super.onAfter(lzyResponse, e);
							// Runs after success and failure alike; once the keyboard is hidden,
							// the detector listener also resets the reply target and hint.
							KeyboardUtil.hideSoftInput(commentEdit, PostsContentActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Commit, collect and like check the current user id first; -1 means nobody is logged in,
		// and the login screen opens instead of a request.
		switch (v.getId()) {
			case R.id.btn_commit:
				if (NijigenApplication.getCurrentUserId() != -1) {
					String commentText = commentEdit.getText().toString();
					// The raw text is sent untrimmed; replyCommentId decides whether it is a
					// reply.
					sendComment(NijigenApplication.getCurrentUserId(), contentId, commentText, replyCommentId);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}

				break;
			case R.id.back:
				finish();
				break;
			case R.id.ib_action_collection:
				if (NijigenApplication.getCurrentUserId() != -1) {
					// Toggles collection based on the local isCollected flag, which the request
					// callbacks update only on success.
					if (!isCollected) {
						collect(contentId, NijigenApplication.getCurrentUserId());
					} else {
						cancelCollect(contentId, NijigenApplication.getCurrentUserId());
					}
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.ib_action_up:
				if (NijigenApplication.getCurrentUserId() != -1) {
					// Only liking is offered; when isUped is already true the tap does nothing.
					if (!isUped) {
						up(contentId, NijigenApplication.getCurrentUserId());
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
				// On Android M and later, every ungranted entry of the fixed list is requested
				// under code 123 before the share panel opens; older versions share directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.CALL_PHONE,
							Manifest.permission.READ_LOGS,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.SET_DEBUG_APP,
							Manifest.permission.SYSTEM_ALERT_WINDOW,
							Manifest.permission.GET_ACCOUNTS,
							Manifest.permission.WRITE_APN_SETTINGS};
					permissionsToRequest.clear();
					for (int i = 0; i < perms.length; i++) {
						if (ContextCompat.checkSelfPermission(this, perms[i]) != PackageManager.PERMISSION_GRANTED) {
							permissionsToRequest.add(perms[i]);
						}
					}
					if (permissionsToRequest.isEmpty()) {
						// Shares a web link formed from the share URL plus a contentId query,
						// titled and described from the loaded post, with the app logo as
						// thumbnail.
						UMWeb web = new UMWeb(ApiEndpoints.getShareUrl() + "?contentId=" + contentId);
						web.setTitle(contentDetail.getTitle());
						web.setThumb(new UMImage(this, R.drawable.logo));
						web.setDescription(contentDetail.getTxt());
						new ShareAction(this).withMedia(web)
								.setDisplayList(QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE)
								.setCallback(shareListener).open();
					} else {
						// The answer arrives in onRequestPermissionsResult with the same code 123.
						ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 123);
					}
				} else {
					UMWeb web = new UMWeb(ApiEndpoints.getShareUrl() + "?contentId=" + contentId);
					web.setTitle(contentDetail.getTitle());
					web.setThumb(new UMImage(this, R.drawable.logo));
					web.setDescription(contentDetail.getTxt());
					new ShareAction(this).withMedia(web)
							.setDisplayList(QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE)
							.setCallback(shareListener).open();
				}


				break;
			default:
				break;
		}
	}

	boolean permissionGranted = true;

	/**
	 * Reports the share outcome with a short toast for success, failure and cancel; nothing
	 * happens on start.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(PostsContentActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(PostsContentActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(PostsContentActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 收藏
	 *
	 * @param contentId 内容id
	 * @param userId    用户id
	 */
	private void collect(int contentId, int userId) {
		try {
			Map<String, Integer> map = new HashMap<>();
			map.put("userId", userId);
			map.put("contentId", contentId);
			JSONObject bodyParams = new JSONObject(map);
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			OkGo.post(ApiEndpoints.getCollectUrl())
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.upJson(bodyParams)
					.execute(new JsonCallback<LzyResponse<VerCode>>() {

						@Override
						public void onSuccess(LzyResponse<VerCode> lzyResponse, Call call, Response response) {
							isCollected = true;
							collectionButton.setImageDrawable(ContextCompat.getDrawable(PostsContentActivity.this, R.drawable.action_collected));
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.show(NijigenApplication.getInstance(), "收藏失败");

						}

						@Override
						public void onAfter(LzyResponse<VerCode> lzyResponse, Exception e) {
							super.onAfter(lzyResponse, e);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消收藏
	 *
	 * @param contentId  内容id
	 * @param userId     用户id
	 */
	private void cancelCollect(int contentId, int userId) {
		try {
			Map<String, Integer> map = new HashMap<>();
			map.put("userId", userId);
			map.put("contentId", contentId);
			JSONObject bodyParams = new JSONObject(map);
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			OkGo.post(ApiEndpoints.getCancelCollectUrl())
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.upJson(bodyParams)
					.execute(new JsonCallback<LzyResponse<VerCode>>() {

						@Override
						public void onSuccess(LzyResponse<VerCode> lzyResponse, Call call, Response response) {
							isCollected = false;
							collectionButton.setImageDrawable(ContextCompat.getDrawable(PostsContentActivity.this, R.drawable.action_collection));
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.show(NijigenApplication.getInstance(), "取消收藏失败");

						}

						@Override
						public void onAfter(LzyResponse<VerCode> lzyResponse, Exception e) {
							super.onAfter(lzyResponse, e);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点赞
	 *
	 * @param contentId 内容id
	 * @param userId    用户id
	 */
	private void up(int contentId, int userId) {
		try {
			Map<String, Integer> map = new HashMap<>();
			map.put("userId", userId);
			map.put("contentId", contentId);
			JSONObject bodyParams = new JSONObject(map);
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			OkGo.post(ApiEndpoints.getUpUrl())
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.upJson(bodyParams)
					.execute(new JsonCallback<LzyResponse<VerCode>>() {

						@Override
						public void onSuccess(LzyResponse<VerCode> lzyResponse, Call call, Response response) {
							isUped = true;
							upButton.setImageDrawable(ContextCompat.getDrawable(PostsContentActivity.this, R.drawable.action_uped));
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.show(NijigenApplication.getInstance(), "点赞失败");

						}

						@Override
						public void onAfter(LzyResponse<VerCode> lzyResponse, Exception e) {
							super.onAfter(lzyResponse, e);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化标签
	 *
	 * @param contentId 内容id
	 */
	private void loadTags(int contentId) {
		try {
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt();
			String sign = ApiEndpoints.sign(signStr);
			String url = ApiEndpoints.getContentTagsUrl() + contentId;
			OkGo.post(url)
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.execute(new JsonCallback<LzyResponse<TagInfos>>() {

						@Override
						public void onSuccess(LzyResponse<TagInfos> lzyResponse, Call call, Response response) {
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消关注
	 *
	 * @param userId     用户id
	 * @param careUserId 关注用户id
	 */
	private void cancelCare(int userId, int careUserId) {
		try {
			Map<String, Integer> map = new HashMap<>();
			map.put("userId", userId);
			map.put("careUserId", careUserId);
			JSONObject bodyParams = new JSONObject(map);
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			OkGo.post(ApiEndpoints.getCancelCareUrl())
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.upJson(bodyParams)
					.execute(new ResponseCallback<LzyResponse<VerCode>>(this) {

						@Override
						public void onSuccess(LzyResponse<VerCode> lzyResponse, Call call, Response response) {
							contentAdapter.updateCareState(false);
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							contentAdapter.updateCareState(true);

						}

						@Override
						public void onAfter(LzyResponse<VerCode> lzyResponse, Exception e) {
							super.onAfter(lzyResponse, e);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注
	 *
	 * @param userId     用户id
	 * @param careUserId 关注用户id
	 */
	private void care(int userId, int careUserId) {
		try {
			Map<String, Integer> map = new HashMap<>();
			map.put("userId", userId);
			map.put("careUserId", careUserId);
			JSONObject bodyParams = new JSONObject(map);
			String signStr = ApiEndpoints.getSignKey() + ApiEndpoints.getSignSalt() + bodyParams.toString();
			String sign = ApiEndpoints.sign(signStr);
			OkGo.post(ApiEndpoints.getCareUrl())
					.cacheMode(CacheMode.NO_CACHE)
					.headers("sign", sign)
					.upJson(bodyParams)
					.execute(new ResponseCallback<LzyResponse<VerCode>>(this) {

						@Override
						public void onSuccess(LzyResponse<VerCode> lzyResponse, Call call, Response response) {
							contentAdapter.updateCareState(true);
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							contentAdapter.updateCareState(false);

						}

						@Override
						public void onAfter(LzyResponse<VerCode> lzyResponse, Exception e) {
							super.onAfter(lzyResponse, e);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the post id, paging state and preview flag; the comments and post detail themselves
	 * are not saved and come from the server again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under a key that differs from the intent extra name; onRestoreInstanceState reads
		// this same key.
		outState.putInt("contentid", contentId);
		outState.putInt("currentPage", currentPage);
		outState.putInt("totalPage", totalPage);
		outState.putBoolean("isPreview", isPreview);
	}

	/**
	 * Runs after onStart and before onResume, so a restored isPreview already decides whether the
	 * next onResume reloads.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			contentId = savedInstanceState.getInt("contentid");
			currentPage = savedInstanceState.getInt("currentPage");
			totalPage = savedInstanceState.getInt("totalPage");
			isPreview = savedInstanceState.getBoolean("isPreview");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean allPermissionsGranted = true;
		// Code 123 is the share permission request. A denial that Android still wants explained
		// opens the settings dialog and stops here; a denial without a rationale only clears
		// permissionGranted, and sharing goes ahead.
		if (requestCode == 123) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						allPermissionsGranted = false;
						showPermissionDialog();
						break;
					} else permissionGranted = false;

				}
			}
			if (!allPermissionsGranted) return;
			Logger.log("开始分享");
			UMWeb web = new UMWeb(ApiEndpoints.getShareUrl() + "?contentId=" + contentId);
			// Assumes contentDetail is loaded, which holds because the share click returns early
			// while it is null.
			web.setTitle(contentDetail.getTitle());
			web.setThumb(new UMImage(this, R.drawable.logo));
			web.setDescription(contentDetail.getTxt());
			new ShareAction(this).withMedia(web)
					.setDisplayList(QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE)
					.setCallback(shareListener).open();
		}
	}

	/**
	 * Explains the missing permissions. The positive button opens app settings; the negative
	 * button shares anyway. The dialog cannot be dismissed by back or an outside tap, so one of
	 * the two paths is always taken.
	 */
	private void showPermissionDialog() {
		permissionDialog = new AlertDialog.Builder(this)
				.setTitle("权限不可用")
				.setMessage("请在-应用设置-权限-中，允许妮萌获取手机权限，否则可能导致分享失败")
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAppSettings();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.log("开始分享");
						UMWeb web = new UMWeb(ApiEndpoints.getShareUrl() + "?contentId=" + contentId);
						web.setTitle(contentDetail.getTitle());
						web.setThumb(new UMImage(PostsContentActivity.this, R.drawable.logo));
						web.setDescription(contentDetail.getTxt());
						new ShareAction(PostsContentActivity.this).withMedia(web)
								.setDisplayList(QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE)
								.setCallback(shareListener).open();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Opens this app's system detail page, identified by a package URI; returning from it lands in
	 * onActivityResult with code 123.
	 */
	private void openAppSettings() {
		Intent settingsIntent = new Intent();
		settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		settingsIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
		this.startActivityForResult(settingsIntent, 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from settings the permission list is checked again: if everything is now
		// granted the share panel opens, otherwise the missing ones are requested once more with
		// code 123.
		if (requestCode == 123) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.READ_LOGS,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.SET_DEBUG_APP,
						Manifest.permission.SYSTEM_ALERT_WINDOW,
						Manifest.permission.GET_ACCOUNTS,
						Manifest.permission.WRITE_APN_SETTINGS};
				permissionsToRequest.clear();
				for (int i = 0; i < perms.length; i++) {
					if (ContextCompat.checkSelfPermission(this, perms[i]) != PackageManager.PERMISSION_GRANTED) {
						permissionsToRequest.add(perms[i]);
					}
				}
				if (permissionsToRequest.isEmpty()) {
					UMWeb web = new UMWeb(ApiEndpoints.getShareUrl() + "?contentId=" + contentId);
					web.setTitle(contentDetail.getTitle());
					web.setThumb(new UMImage(this, R.drawable.logo));
					web.setDescription(contentDetail.getTxt());
					new ShareAction(this).withMedia(web)
							.setDisplayList(QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE)
							.setCallback(shareListener).open();
				} else {
					ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 123);
				}
			} else {
				UMWeb web = new UMWeb(ApiEndpoints.getShareUrl() + "?contentId=" + contentId);
				web.setTitle(contentDetail.getTitle());
				web.setThumb(new UMImage(this, R.drawable.logo));
				web.setDescription(contentDetail.getTxt());
				new ShareAction(this).withMedia(web)
						.setDisplayList(QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE)
						.setCallback(shareListener).open();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share library's resources held for this activity.
		UMShareAPI.get(this).release();
	}

	/**
	 * Flattens the post into one list: row 0 is the text header, rows 1..N the N pictures, row N+1
	 * the tags, and the rest either the comments or a single placeholder row when there are none.
	 */
	class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * View type codes used only to pick a layout and holder in onCreateViewHolder.
		 */
		private final int TYPE_TEXT = 100;
		private final int TYPE_PIC = 101;
		private final int TYPE_TAG = 102;
		private final int TYPE_COMMENT = 103;
		private final int TYPE_NO_COMMENT = 104;
		private Context context;
		private LayoutInflater inflater;
		private ContentDetailInfo contentDetail;
		private List<ContentCommentInfo> comments;

		public ContentAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			comments = new ArrayList<>();
		}

		@Override
		public int getItemViewType(int position) {
			// For example, with 3 pictures: position 0 is text, 1 to 3 are pictures, 4 is tags,
			// and 5 onward are comments or the empty placeholder.
			int imageCount = contentDetail.getContentMediaList().size();
			if (position == 0) {
				return TYPE_TEXT;
			} else if (position > 0 && position <= imageCount) {
				return TYPE_PIC;
			} else if (position == imageCount + 1) {
				return TYPE_TAG;
			} else {
				if (comments.size() == 0) {
					return TYPE_NO_COMMENT;
				} else {
					return TYPE_COMMENT;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Stays null for an unknown view type; the five codes above are the only ones
			// getItemViewType returns.
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case TYPE_TEXT:
					View view = inflater.inflate(R.layout.item_content_txt, parent, false);
					holder = new ContentHolder(view);
					break;
				case TYPE_PIC:
					View view1 = inflater.inflate(R.layout.item_content_detail_pic, parent, false);
					holder = new PicHolder(view1);
					break;
				case TYPE_TAG:
					View view2 = inflater.inflate(R.layout.item_content_tag, parent, false);
					holder = new TagHolder(view2);
					break;
				case TYPE_COMMENT:
					View view3 = inflater.inflate(R.layout.item_comment, parent, false);
					holder = new CommentHolder(view3);
					break;
				case TYPE_NO_COMMENT:
					View view4 = inflater.inflate(R.layout.item_no_comment, parent, false);
					holder = new NoCommentHolder(view4);
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof ContentHolder) {
				final UserInfo user = contentDetail.getUser();
				String headUrl = user.getPicPath();
				((ContentHolder) holder).authorHead.setTag(R.id.imageid, headUrl);
				// The tag is set to the same reference just before, so this comparison holds and
				// the avatar loads, center-cropped, with the default avatar as placeholder and
				// error image.
				if (((ContentHolder) holder).authorHead != null && headUrl == ((ContentHolder) holder).authorHead.getTag(R.id.imageid)) {
					imageLoader.getRequests().load(headUrl).centerCrop()
							.placeholder(R.drawable.ic_unlogin)
							.error(R.drawable.ic_unlogin)
							.into(((ContentHolder) holder).authorHead);
				} else {
					imageLoader.getRequests().clear(((ContentHolder) holder).authorHead);
				}
				((ContentHolder) holder).authorHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the avatar opens the author's home page.
						MyHomePageActivity.start(context, user.getUserId());
					}
				});
				((ContentHolder) holder).authorName.setText(user.getNickname());
				if (user.getGender() == 1)
					((ContentHolder) holder).authorName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.boy_blue, 0);
				else if (user.getGender() == 2) ;
				((ContentHolder) holder).releaseTime.setText(DateFormatter.formatReleaseDate(Long.parseLong(contentDetail.getReleaseDate())));
				((ContentHolder) holder).contentTitle.setText(contentDetail.getTitle());
				((ContentHolder) holder).likeText.setText("" + contentDetail.getUps());
				((ContentHolder) holder).commentText.setText("" + contentDetail.getComments());
				((ContentHolder) holder).contentText.setText(contentDetail.getTxt());
				// The follow button is hidden on the reader's own post; otherwise its label
				// follows contentDetail's care flag.
				if (NijigenApplication.getCurrentUserId() != user.getUserId()) {
					if (contentDetail.isCare()) {
						((ContentHolder) holder).careButton.setText("已关注");
					} else {
						((ContentHolder) holder).careButton.setText("关注");
					}
				} else {
					((ContentHolder) holder).careButton.setVisibility(View.GONE);
				}
				((ContentHolder) holder).careButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The follow action toggles on contentDetail's care flag, which care and
						// cancelCare update through updateCareState.
						if (NijigenApplication.getCurrentUserId() != -1) {
							if (!contentDetail.isCare()) {
								care(NijigenApplication.getCurrentUserId(), user.getUserId());
							} else {
								cancelCare(NijigenApplication.getCurrentUserId(), user.getUserId());
							}
						} else {
							startActivity(new Intent(context, LoginActivity.class));
						}
					}
				});
			} else if (holder instanceof PicHolder) {
				// Picture rows start at position 1, so position minus one indexes the media list.
				String imUrl = contentDetail.getContentMediaList().get(position - 1).getMediaPath();
				((PicHolder) holder).picView.setTag(R.id.imageid, imUrl);
				// A null URL makes the stored tag null, which takes the clear branch instead of
				// loading.
				if (((PicHolder) holder).picView.getTag(R.id.imageid) != null && imUrl == ((PicHolder) holder).picView.getTag(R.id.imageid)) {
					// Loads at the size fixed in onCreate without reshaping, shows a tenth-size
					// thumbnail first, and keeps large images out of the memory cache while
					// letting Glide choose disk caching.
					imageLoader.getRequests().load(imUrl).placeholder(R.drawable.image_default).dontTransform().override(picWidth, picHeight).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).thumbnail(0.1f).into(((PicHolder) holder).picView);
				} else {
					imageLoader.getRequests().clear(((PicHolder) holder).picView);
				}
				((PicHolder) holder).picRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag makes the next onResume skip the reload, so returning from the
						// preview keeps the scroll position and avoids the loading dialog.
						isPreview = true;
						// Previews from mediaList, whose order matches the media list used for the
						// rows.
						PictureSelector.create(PostsContentActivity.this).externalPicturePreview(position - 1, mediaList);

					}
				});

			} else if (holder instanceof TagHolder) {
				final List<TagInfo> tags = contentDetail.getcTagList();
				// Names are collected in list order, so the tag view's click position indexes back
				// into tags.
				List<String> tagNames = new ArrayList<>();
				for (TagInfo tagInfo : tags) {
					tagNames.add(tagInfo.getTagName());
				}
				((TagHolder) holder).tagLayout.setTags(tagNames);

				((TagHolder) holder).tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
					@Override
					public void onTagClick(int position, String text) {
						// Passes a fresh TagInfo carrying only the id and name of the tapped tag
						// to the search results screen.
						final TagInfo tag = new TagInfo();
						tag.setTagId(tags.get(position).getTagId());
						tag.setTagName(tags.get(position).getTagName());
						TotalSearchResultActivity.start(context, tag, "", false);
					}

					@Override
					public void onTagLongClick(int position, final String text) {
					}

					@Override
					public void onTagCrossClick(int position) {
					}
				});
			} else if (holder instanceof CommentHolder) {
				// Comments start after the text row, the N picture rows and the tag row; for
				// example, with 3 pictures position 5 is comment 0.
				final ContentCommentInfo comment = comments.get(position - contentDetail.getContentMediaList().size() - 2);
				String imUrl = comment.getUser().getPicPath();
				((CommentHolder) holder).userHead.setTag(R.id.imageid, imUrl);
				if (((CommentHolder) holder).userHead != null && imUrl == ((CommentHolder) holder).userHead.getTag(R.id.imageid)) {
					imageLoader.getRequests().load(imUrl).centerCrop()
							.placeholder(R.drawable.ic_unlogin)
							.error(R.drawable.ic_unlogin)
							.into(((CommentHolder) holder).userHead);
				} else {
					imageLoader.getRequests().clear(((CommentHolder) holder).userHead);
				}

				((CommentHolder) holder).userName.setText(comment.getUser().getNickname());
				((CommentHolder) holder).commentTime.setText(DateFormatter.formatCommentTime(Long.parseLong(comment.getCreateTime())));
				((CommentHolder) holder).commentText.setText(comment.getText());
				((CommentHolder) holder).floorText.setText(comment.getRownum() + "楼");
				// Expects getPcomment() to return an object; a parent with a user makes this a
				// reply, and its author and text are shown above the comment.
				if (comment.getPcomment().getUser() != null) {
					ContentCommentInfo parent = comment.getPcomment();
					((CommentHolder) holder).parentLayout.setVisibility(View.VISIBLE);
					((CommentHolder) holder).parentUserName.setText("回复：" + parent.getUser().getNickname());
					((CommentHolder) holder).parentCommentText.setText(parent.getText());
				} else {
					((CommentHolder) holder).parentLayout.setVisibility(View.GONE);
				}
				((CommentHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping someone else's comment turns the box into a reply to it; own
						// comments do nothing.
						if (comment.getUser().getUserId() != NijigenApplication.getCurrentUserId()) {
							commentEdit.setHint("回复" + comment.getUser().getNickname() + ":");
							replyCommentId = comment.getCommentId();
							commentEdit.requestFocus();
							KeyboardUtil.showSoftInput(commentEdit, context);
						}
					}
				});

				((CommentHolder) holder).reportButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only other users' comments can be reported; the report screen receives
						// the comment id.
						if (comment.getUser().getUserId() != NijigenApplication.getCurrentUserId()) {
							ReportActivity.start(context, comment.getCommentId());
						}
					}
				});
			}
		}

		/**
		 * Replaces the post and redraws every row, because the picture count changes where the tag
		 * and comment rows begin.
		 */
		public void setContentDetail(ContentDetailInfo contentDetail) {
			this.contentDetail = contentDetail;
			notifyDataSetChanged();
		}

		/**
		 * Row 0 holds the follow button, so only that row is redrawn.
		 */
		public void updateCareState(boolean isCare) {
			contentDetail.setCare(isCare);
			this.notifyItemChanged(0);
		}

		/**
		 * Copies the given list into the adapter's own list, so later changes to commentList show
		 * only after another call.
		 */
		public void setComments(List<ContentCommentInfo> comments) {
			this.comments.clear();
			this.comments.addAll(comments);
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			if (contentDetail != null) {
				if (comments.size() == 0) {
					return contentDetail.getContentMediaList().size() + 3;
				} else {
					return contentDetail.getContentMediaList().size() + comments.size() + 2;
				}
			} else {
				return 0;
			}

		}

		/**
		 * Holds the header row's views: author avatar and name, release time, title, like and
		 * comment counts, body text and follow button.
		 */
		public class ContentHolder extends RecyclerView.ViewHolder {
			private CircleImageView authorHead;
			private TextView authorName;
			private TextView releaseTime;
			private TextView contentTitle;
			private TextView likeText;
			private TextView commentText;
			private TextView contentText;
			private Button careButton;

			public ContentHolder(View itemView) {
				super(itemView);
				authorHead = (CircleImageView) itemView.findViewById(R.id.civ_author_head);
				authorName = (TextView) itemView.findViewById(R.id.tv_author);
				releaseTime = (TextView) itemView.findViewById(R.id.tv_time);
				contentTitle = (TextView) itemView.findViewById(R.id.tv_content_title);
				likeText = (TextView) itemView.findViewById(R.id.tv_like);
				commentText = (TextView) itemView.findViewById(R.id.tv_comment);
				contentText = (TextView) itemView.findViewById(R.id.tv_content);
				careButton = (Button) itemView.findViewById(R.id.btn_care);
			}
		}


		public class PicHolder extends RecyclerView.ViewHolder {
			private ImageView picView;
			/**
			 * The whole row view; taps anywhere on it open the preview.
			 */
			private View picRoot;

			public PicHolder(View itemView) {
				super(itemView);
				picRoot = itemView;
				picView = (ImageView) itemView.findViewById(R.id.iv_pic);
			}
		}

		public class TagHolder extends RecyclerView.ViewHolder {
			/**
			 * Tag chip container filled with the post's tag names.
			 */
			private TagContainerLayout tagLayout;

			public TagHolder(View itemView) {
				super(itemView);
				tagLayout = (TagContainerLayout) itemView.findViewById(R.id.tcl_tag);
			}
		}

		public class CommentHolder extends RecyclerView.ViewHolder {
			/**
			 * Keeps its own reference to the row view, hiding the inherited field of the same
			 * name; both point at the same view.
			 */
			private View itemView;
			private CircleImageView userHead;
			private TextView userName;
			private TextView commentText;
			private TextView floorText;
			private TextView reportButton;
			private TextView parentUserName;
			private TextView parentCommentText;
			/**
			 * Container for the replied-to comment; visible only when the comment has a parent
			 * with a user.
			 */
			private LinearLayout parentLayout;
			private TextView commentTime;

			public CommentHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				userHead = (CircleImageView) itemView.findViewById(R.id.civ_user);
				userName = (TextView) itemView.findViewById(R.id.tv_user_name);
				commentText = (TextView) itemView.findViewById(R.id.tv_user_comment);
				floorText = (TextView) itemView.findViewById(R.id.tv_floor);
				reportButton = (TextView) itemView.findViewById(R.id.tv_report);
				parentUserName = (TextView) itemView.findViewById(R.id.tv_parent_user);
				parentCommentText = (TextView) itemView.findViewById(R.id.tv_parent_comment);
				parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_hash_parent);
				commentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
			}
		}


		/**
		 * Placeholder row shown in the single comment slot when the post has no visible comments.
		 */
		public class NoCommentHolder extends RecyclerView.ViewHolder {

			public NoCommentHolder(View itemView) {
				super(itemView);
			}
		}
	}
}
