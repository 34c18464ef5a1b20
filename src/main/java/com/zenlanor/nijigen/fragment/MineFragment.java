/*
 * Shows the user's profile page. On first load or pull-to-refresh it fetches the profile, then the
 * follow, fan, work and collection counts, fills the views, and saves the profile fields through
 * SpUtils. A current user id of -1 counts as signed out: the sign-in panel replaces the profile,
 * no request is sent, and most entries open LoginActivity instead. Every tappable view routes to
 * one onClick switch keyed by view id. Sharing builds a web link card and opens the share panel;
 * on Android M and later it first requests any ungranted permissions from a fixed list, and the
 * panel opens once the permission result or the rationale dialog returns.
 */
package com.zenlanor.nijigen.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.ActivitiesActivity;
import com.zenlanor.nijigen.activity.LoginActivity;
import com.zenlanor.nijigen.activity.MyCareActivity;
import com.zenlanor.nijigen.activity.MyDraftActivity;
import com.zenlanor.nijigen.activity.MyFansActivity;
import com.zenlanor.nijigen.activity.PersonalInformationActivity;
import com.zenlanor.nijigen.activity.RegisterActivity;
import com.zenlanor.nijigen.activity.SettingsActivity;
import com.zenlanor.nijigen.activity.WorksActivity;
import com.zenlanor.nijigen.bean.ThirdUserinfo;
import com.zenlanor.nijigen.bean.UserCountInfo;
import com.zenlanor.nijigen.bean.UserInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.tools.DisplayUtils;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.umeng.socialize.ShareAction;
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

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView fakeBar;
    private TextView weixinView;
    private TextView qqView;
    private TextView weiboView;

    //====user
    private TextView userNameView;
    private TextView constellationView;
    private TextView descView;
    private TextView positionView;
    private CircleImageView headImage;
    /**
     * Created in onCreate and bound to this fragment; used only to load the avatar into headImage.
     */
    private ImageLoadHelper imageLoader;
    private TextView attentionNumView;
    private TextView fansNumView;
    private TextView workNumView;
    private TextView collectionNumView;
    private TextView draftView;

    private Button loginButton;
    private Button registerButton;

    private RelativeLayout shareLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout draftLayout;
    private RelativeLayout activityLayout;
    private RelativeLayout noLoginLayout;
    private RelativeLayout infoLayout;

    private LinearLayout fansLayout;
    private LinearLayout attentionLayout;
    private LinearLayout workLayout;
    private LinearLayout collectionLayout;

    /**
     * Bottom sheet built in initViews; its three option views send their taps to the same onClick
     * switch as the page views.
     */
    private BottomSheetDialog shareDialog;
    /**
     * Attached only to the profile request; the follow-up count request carries no tag.
     */
    private final String requestTag = "http_GetUserInfo";
    /**
     * Stays false until loadData has run once. onResume reloads the profile only after that, so
     * loadData alone does the first load.
     */
    private boolean initialized = false;


    /**
     * Target of the shared link card. Every share path checks that it is non-empty before building
     * the card, and shows an error toast otherwise.
     */
    private String shareUrl = "http://app-download.example/h5/appPage/page/download.html";
    private SwipeRefreshLayout refreshLayout;

    //权限
    private AlertDialog permissionDialog;
    /**
     * Refilled on each share tap with the permissions not yet granted. It is allocated in onCreate
     * so it exists before any click can reach it.
     */
    private List<String> missingPermissions;

    boolean permissionDenied = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before createView, so both objects exist before any view, click or network
        // callback uses them.
        imageLoader = new ImageLoadHelper(this);
        missingPermissions = new ArrayList<>();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_mine, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip_user);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull gesture starts the same chained load as loadData. The spinner is cleared by the
        // request callbacks, not here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });
        fakeBar = (TextView) view.findViewById(R.id.tv_fake_bar);
        // The cast assumes fakeBar's parent in fra_mine is a RelativeLayout. A top margin equal to
        // the status bar height, for example 24 px, places the bar just below the system status
        // bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fakeBar.getLayoutParams();
        params.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        fakeBar.setLayoutParams(params);
        headImage = (CircleImageView) view.findViewById(R.id.user_head);
        shareLayout = (RelativeLayout) view.findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(this);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(this);
        draftLayout = (RelativeLayout) view.findViewById(R.id.rl_draft);
        draftLayout.setOnClickListener(this);
        activityLayout = (RelativeLayout) view.findViewById(R.id.rl_activity);
        activityLayout.setOnClickListener(this);
        noLoginLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_none);
        infoLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_info);
        infoLayout.setOnClickListener(this);

        fansLayout = (LinearLayout) view.findViewById(R.id.ll_mine_fans);
        fansLayout.setOnClickListener(this);
        attentionLayout = (LinearLayout) view.findViewById(R.id.ll_mine_attention);
        attentionLayout.setOnClickListener(this);
        workLayout = (LinearLayout) view.findViewById(R.id.ll_mine_work);
        workLayout.setOnClickListener(this);
        collectionLayout = (LinearLayout) view.findViewById(R.id.ll_mine_collection);
        collectionLayout.setOnClickListener(this);

        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        registerButton = (Button) view.findViewById(R.id.btn_registered);
        registerButton.setOnClickListener(this);

        // Inflated with no parent because the BottomSheetDialog supplies its own container when
        // setContentView is called.
        View sheet = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_share, null);
        shareDialog = new BottomSheetDialog(getActivity());
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        shareDialog.setContentView(sheet);
        weixinView = (TextView) sheet.findViewById(R.id.tv_weixin);
        qqView = (TextView) sheet.findViewById(R.id.tv_qq);
        weiboView = (TextView) sheet.findViewById(R.id.tv_weibo);
        weixinView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        constellationView = (TextView) view.findViewById(R.id.user_constellation);
        descView = (TextView) view.findViewById(R.id.user_desc);
        positionView = (TextView) view.findViewById(R.id.user_position);
        attentionNumView = (TextView) view.findViewById(R.id.tv_attention_num);
        fansNumView = (TextView) view.findViewById(R.id.tv_fans_num);
        workNumView = (TextView) view.findViewById(R.id.tv_work_num);
        collectionNumView = (TextView) view.findViewById(R.id.tv_collection_num);
        draftView = (TextView) view.findViewById(R.id.tv_draft);
    }

    @Override
    public void onStart() {
        Logger.log("mine onstart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.log("mine onresume");
        // Chosen again on every resume, so signing in or out in another activity is reflected when
        // the user comes back to this page.
        if (NijigenApplication.getCurrentUserId() == -1) {
            noLoginLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        } else {
            noLoginLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }
        // Repeated reloads happen only after the first load has finished and only while signed in;
        // a signed-out resume sends no request.
        if (initialized && NijigenApplication.getCurrentUserId() != -1) {
            loadUserInfo();
        }
        super.onResume();
    }

    @Override
    protected void loadData() {
        Logger.log("mine initdata");
        loadUserInfo();
        initialized = true;
    }

    private void loadUserInfo() {
        // The spinner is switched on before the sign-in check. When signed out, the else branch
        // below switches it off again at once.
        refreshLayout.setRefreshing(true);
        if (NijigenApplication.getCurrentUserId() != -1) {
            try {
                // The sign header is the MD5 of the app id joined with the app secret. It is
                // computed the same way for both requests and recomputed on each call.
                String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
                // The current user id is appended directly to the query URL. NO_CACHE makes every
                // load go to the network, so edits made elsewhere appear after a refresh.
                GetRequest request = OkGo.get(ApiEndpoints.getUserQueryUrl() + NijigenApplication.getCurrentUserId()).tag(requestTag).cacheMode(
                        CacheMode.NO_CACHE).headers("sign", sign);

                request.execute(new JsonCallback<LzyResponse<UserInfo>>() {
                    @Override
                    public void onSuccess(LzyResponse<UserInfo> response, Call call, Response response2) {
                        UserInfo userInfo = response.data;
                        userNameView.setText(userInfo.getNickname());
                        constellationView.setText(userInfo.getConstellation());
                        descView.setText(userInfo.getSignature());
                        positionView.setText(userInfo.getLocation());
                        imageLoader.getRequests().load(userInfo.getPicPath()).centerCrop().placeholder(
                                R.drawable.ic_unlogin).error(
                                R.drawable.ic_unlogin).into(
                                        headImage);

                        // A gender of 1 or 2 picks the end drawable beside the name. Any other
                        // value leaves whatever drawable was set before unchanged.
                        int sex = userInfo.getGender();
                        if (sex == 1) {
                            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.boy_blue, 0);
                        } else if (sex == 2) {
                            userNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.girl_red, 0);
                        }
                        // The displayed fields are collected under the keys that ApiEndpoints
                        // supplies and written in one SpUtils.putAll call with the application
                        // context, which is not tied to this fragment's lifetime.
                        Map<String, Object> props = new HashMap<>();
                        props.put(ApiEndpoints.getUserNicknameKey(), userInfo.getNickname());
                        props.put(ApiEndpoints.getUserSignatureKey(), userInfo.getSignature());
                        props.put(ApiEndpoints.getUserGenderKey(), userInfo.getGender());
                        props.put(ApiEndpoints.getUserBirthdayKey(), userInfo.getBirthday());
                        props.put(ApiEndpoints.getUserConstellationKey(), userInfo.getConstellation());
                        props.put(ApiEndpoints.getUserHeadPathKey(), userInfo.getPicPath());
                        props.put(ApiEndpoints.getUserCityKey(), userInfo.getLocation());
                        SpUtils.putAll(NijigenApplication.getInstance(), props);
                        // Counts are requested only after the profile succeeds. The spinner stays
                        // on until the count request's onAfter clears it.
                        loadUserCount();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.show(MineFragment.this.getActivity(), "获取失败");
                        // After a profile failure the count request is never sent, so this is the
                        // only place that stops the spinner on that path.
                        if (MineFragment.this.refreshLayout.isRefreshing()) {
                            MineFragment.this.refreshLayout.setRefreshing(false);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void loadUserCount() {
        try {
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            // Same sign header and user-id suffix as the profile request, but sent to the count
            // URL and without requestTag.
            GetRequest request = OkGo.get(ApiEndpoints.getUserCountUrl() + NijigenApplication.getCurrentUserId()).cacheMode(
                    CacheMode.NO_CACHE).headers("sign", sign);
            request.execute(new JsonCallback<LzyResponse<UserCountInfo>>() {
                @Override
                public void onSuccess(LzyResponse<UserCountInfo> response, Call call, Response response2) {
                    UserCountInfo userInfo = response.data;
                    attentionNumView.setText(userInfo.getCare() + "");
                    fansNumView.setText(userInfo.getFans() + "");
                    workNumView.setText(userInfo.getTheme() + "");
                    collectionNumView.setText(userInfo.getCollection() + "");
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtils.show(MineFragment.this.getActivity(), "获取失败");
                }

                @Override
                public void onAfter(LzyResponse<UserCountInfo> userCountInfoLzyResponse, Exception e) {
                    super.onAfter(userCountInfoLzyResponse, e);
                    if (MineFragment.this.refreshLayout.isRefreshing()) {
                        MineFragment.this.refreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void loadTitle(String title) {
    }

    @Override
    public void onStop() {
        Logger.log("mine onstop");
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Ids not listed here, such as those of the share
        // sheet's options, fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.rl_draft:
                // Signed-in users reach their drafts; a user id of -1 is sent to LoginActivity
                // instead. The activities, fans, follows, works and collection entries follow the
                // same rule.
                if (NijigenApplication.getCurrentUserId() != -1) {
                    Intent intent = new Intent(getActivity(), MyDraftActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_activity:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    Intent intent = new Intent(getActivity(), ActivitiesActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_setting:
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.rl_share: {
                // Runtime permission checks apply only from Android M on. Older versions take the
                // else branch and share at once.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    String[] permissions = new String[]{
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
                    // Cleared first so permissions missing on an earlier tap but granted since are
                    // not requested again.
                    missingPermissions.clear();
                    // Each of the ten permissions is checked separately. For example, if two are
                    // ungranted, missingPermissions holds those two and only they are requested
                    // below.
                    for (int i = 0; i < permissions.length; i++) {
                        if (ContextCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            missingPermissions.add(permissions[i]);
                        }
                    }
                    if (missingPermissions.isEmpty()) {
                        if (!TextUtils.isEmpty(shareUrl)) {
                            UMWeb web = new UMWeb(shareUrl);
                            web.setTitle("妮萌");
                            UMImage image = new UMImage(getActivity(), R.drawable.logo);//资源文件
                            web.setThumb(image);  //缩略图
                            web.setDescription("萌主才知道的扩列圣地");
                            // Opens the share panel with the five listed targets; shareListener
                            // receives the outcome.
                            new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(shareListener).open();
                        } else {
                            ToastUtils.show(getContext(), "分享出错啦");
                        }
                    } else {
                        //-------------------------------------------------------------权限
                        requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 123);
                    }
                }else{
                    if (!TextUtils.isEmpty(shareUrl)) {
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle("妮萌");
                        UMImage image = new UMImage(getActivity(), R.drawable.logo);//资源文件
                        web.setThumb(image);  //缩略图
                        web.setDescription("萌主才知道的扩列圣地");
                        new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(shareListener).open();
                    } else {
                        ToastUtils.show(getContext(), "分享出错啦");
                    }
                }
            }
            break;
            case R.id.btn_login:
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.btn_registered:
                // Registration starts with a new ThirdUserinfo and -1 passed through
                // RegisterActivity.start.
                RegisterActivity.start(getActivity(), new ThirdUserinfo(), -1);
                break;
            case R.id.rl_mine_info:
                // This panel is visible only while signed in (see onResume), so it needs no login
                // check.
                startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                break;
            case R.id.ll_mine_fans:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    Intent intent = new Intent(getActivity(), MyFansActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_mine_attention:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    Intent intent = new Intent(getActivity(), MyCareActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_mine_work:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    // Works and collection open the same WorksActivity and differ only in the
                    // title string passed to launch.
                    WorksActivity.launch(this.getActivity(), "作品");
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_mine_collection:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    WorksActivity.launch(this.getActivity(), "收藏");
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }


    /**
     * This is a field initializer, so the listener already exists when onClick first hands it to
     * ShareAction.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Posted through runOnUiThread so the toast is shown on the main thread whichever
            // thread delivers the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享成功了", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The failure message is logged before the user sees a generic toast.
            Logger.log(t.getMessage());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享失败了", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享取消了", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    //-------------------------------同样，添加权限------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the share request code is handled. Results are scanned in order; the first denied
        // permission for which the system advises a rationale shows the dialog and ends the method
        // there.
        if (requestCode == 123) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // When a permission is denied without a rationale, the loop goes on to the
                    // next result instead of stopping.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        showPermissionDialog();
                        return;
                    } else {
                        permissionDenied = false;

                    }
                }

            }
            // Reached when no rationale dialog was shown, whether the permissions were granted or
            // not, so the share panel still opens.
            Logger.log("开始分享");
            if (!TextUtils.isEmpty(shareUrl)) {
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle("妮萌");
                UMImage image = new UMImage(getActivity(), R.drawable.logo);//资源文件
                web.setThumb(image);  //缩略图
                web.setDescription("萌主才知道的扩列圣地");
                new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(shareListener).open();
            } else {
                ToastUtils.show(getContext(), "分享出错啦");
            }
        }
    }


    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so its single button is the only way out, and that
        // button goes on to open the share panel.
        permissionDialog = new AlertDialog.Builder(getActivity()).setTitle("权限不可用").setMessage("请稍后在-应用设置-权限-中，允许妮萌获取手机权限，否则可能导致分享失败").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.log("开始分享");
                if (!TextUtils.isEmpty(shareUrl)) {
                    UMWeb web = new UMWeb(shareUrl);
                    web.setTitle("妮萌");
                    UMImage image = new UMImage(getActivity(), R.drawable.logo);//资源文件
                    web.setThumb(image);  //缩略图
                    web.setDescription("萌主才知道的扩列圣地");
                    new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(shareListener).open();
                } else {
                    ToastUtils.show(getContext(), "分享出错啦");
                }
            }
        }).setCancelable(false).show();
    }

}
