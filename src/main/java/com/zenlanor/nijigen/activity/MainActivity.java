/*
 * Runs the app's main screen: a ViewPager of four fragments kept in step with a bottom tab bar, a
 * full-screen popup for choosing what to publish, and an update check that runs once on creation.
 * The update flow goes from checkUpdate's network callback to a forced or optional dialog, then to
 * a storage-permission check, then to a check that the system download provider is enabled, and
 * finally to the downloader. updateLevel, downloadUrl and updateDescription carry the server's
 * answer across the permission request, the settings round trip and instance-state saves. Push
 * launches arrive through start() or onNewIntent, and selectPageFromIntent routes them to the
 * message page. initViews must run before selectPageFromIntent, because that method uses viewPager
 * and messageFragment.
 */
package com.zenlanor.nijigen.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.TabPagerAdapter;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.fragment.ChannelFragment;
import com.zenlanor.nijigen.fragment.CommentFragment;
import com.zenlanor.nijigen.fragment.MessageContentFragment;
import com.zenlanor.nijigen.fragment.MessageFragment;
import com.zenlanor.nijigen.fragment.MineFragment;
import com.zenlanor.nijigen.fragment.TopicFragment;
import com.zenlanor.nijigen.bean.CheckUpdateInfo;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.tools.ApkDownloader;
import com.zenlanor.nijigen.tools.ApkDownloaderWithDescription;
import com.zenlanor.nijigen.tools.Logger;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Listens for page changes so that swiping also restyles the bottom tabs, and handles clicks for
 * the add button and the popup entries through one switch on view id.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Extra key written by start() and read by selectPageFromIntent; a missing extra means an
     * ordinary launch.
     */
    private static final String PUSH_INFO_KEY = "push_info";

    private TextView topicText;
    private TextView channelText;
    private TextView messageText;
    private TextView mineText;

    private MaterialRippleLayout topicLayout;
    private MaterialRippleLayout channelLayout;
    private MaterialRippleLayout messageLayout;
    private MaterialRippleLayout mineLayout;

    private ImageButton addButton;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * With four pages and a limit of 3, every page stays within reach of any other, so all
     * fragments stay alive once created and can be found by tag later.
     */
    private static final int PAGE_LIMIT = 3;

    /**
     * Last push extra read from the intent, or null for an ordinary launch; getPushInfo exposes it
     * to other code.
     */
    private String pushInfo;
    /**
     * Kept as a direct reference so push routing can switch its inner tab without a
     * fragment-manager lookup.
     */
    private MessageFragment messageFragment;

    private View popupView;
    private PopupWindow releasePopup;

    //弹出窗口view
    private ImageButton cancelButton;// 撤销按钮
    private TextView picText;// 图片
    private TextView handPaintText;// 手绘
    private TextView videoText;// 视频

    /**
     * Built once in initViews and reused each time the hand-paint entry is tapped.
     */
    private Toast toast;

    private final int REQUEST_PERMISSIONS_CODE = 1121;

    /**
     * Cleared before each check and refilled with only the storage permissions not yet granted, so
     * only those are requested.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * hint.
     */
    private long lastBackPressTime = 0;

    boolean permissionGranted = true;

    private AlertDialog dialog;

    /**
     * Stays 0 unless the server returns 1 (optional) or 2 (forced); the permission and settings
     * result handlers start a download only for 1 or 2.
     */
    private int updateLevel;
    private String downloadUrl;
    private String updateDescription;

    /**
     * The new-task flag lets a non-Activity context such as a push receiver start this screen;
     * pushInfo may be null for a plain launch.
     */
    public static void start(Context context, String pushInfo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PUSH_INFO_KEY, pushInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // The request is asynchronous, so selectPageFromIntent below runs without waiting for it,
        // and the dialogs appear whenever the response arrives.
        checkUpdate(this, new UpdateCheckCallback() {
            @Override
            public void onCheckSuccess(CheckUpdateInfo serverInfo) {
                int level = serverInfo.getUpdateLevel();
                // Stored before any dialog so the permission and settings callbacks, which lack
                // this response, can pick the matching downloader later.
                updateLevel = level;
                if (level == 2) {  // 强制更新
                    downloadUrl = serverInfo.getDownloadUrl();
                    // The forced path stores no description, because ApkDownloader takes none.
                    showForceUpdateDialog(MainActivity.this, getString(R.string.app_name), downloadUrl, serverInfo.getUpdateTitle(),	serverInfo.getUpdateDescription());
                } else if (level == 1) {  // 提示用户可选择更新
                    downloadUrl = serverInfo.getDownloadUrl();
                    updateDescription = serverInfo.getUpdateDescription();
                    showOptionalUpdateDialog(MainActivity.this, getString(R.string.app_name), downloadUrl, serverInfo.getUpdateTitle(),	serverInfo.getUpdateDescription());
                }
            }
            @Override
            public void onCheckFailed() {}
        });
        selectPageFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("MainActivity", "onNewIntent");
        // Replaces the stored intent so selectPageFromIntent reads the new push extra rather than
        // the one that first launched the activity.
        setIntent(intent);
        selectPageFromIntent();
    }

    /**
     * With a push extra it always opens page 2; only when the app is not in the foreground does it
     * also pick the inner tab. "up" or "system" selects tab 0 and refreshes the message list; any
     * other value selects tab 1, selects comment sub-tab 0 and calls loadComments(1, 10). Without
     * an extra it opens page 0.
     */
    private void selectPageFromIntent() {
        pushInfo = getIntent().getStringExtra(PUSH_INFO_KEY);
        if (pushInfo != null) {
            viewPager.setCurrentItem(2);
            if (!NijigenApplication.isForeground()) {
                // Lookups by tag return null if those fragments are not attached yet; the null
                // checks then skip the refresh but still switch the tab.
                MessageContentFragment messageContentFragment = (MessageContentFragment) getSupportFragmentManager()
                        .findFragmentByTag("message");
                CommentFragment commentFragment = (CommentFragment) getSupportFragmentManager().findFragmentByTag("comment");
                if (pushInfo.equals("up") || pushInfo.equals("system")) {
                    messageFragment.setCurrentTab(0);
                    if (messageContentFragment != null) {
                        messageContentFragment.refresh();
                    }
                } else {
                    messageFragment.setCurrentTab(1);
                    if (commentFragment != null) {
                        commentFragment.selectTab(0);
                        commentFragment.getReceivedFragment().loadComments(1, 10);
                    }
                }
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setTransparentForImageView(this, null);
    }

    private void initViews() {
        topicText = (TextView) findViewById(R.id.tv_topic);
        channelText = (TextView) findViewById(R.id.tv_channel);
        messageText = (TextView) findViewById(R.id.tv_message);
        mineText = (TextView) findViewById(R.id.tv_mine);
        topicLayout = (MaterialRippleLayout) findViewById(R.id.mrl_topic);
        channelLayout = (MaterialRippleLayout) findViewById(R.id.mrl_channel);
        messageLayout = (MaterialRippleLayout) findViewById(R.id.mrl_message);
        mineLayout = (MaterialRippleLayout) findViewById(R.id.mrl_mine);
        addButton = (ImageButton) findViewById(R.id.ib_add);

        initViewPager();

        // Inflated without a parent because the PopupWindow supplies the container.
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_release, null);
        // MATCH_PARENT in both directions makes the popup cover the whole screen. Focusable lets
        // it take key and touch input, and outside touches are not allowed to dismiss it.
        releasePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        releasePopup.setFocusable(true);
        releasePopup.setOutsideTouchable(false);
        ColorDrawable cd = new ColorDrawable(0xCC333333);
        releasePopup.setBackgroundDrawable(cd);
        releasePopup.setAnimationStyle(R.style.popwin_anim_style);//设置弹出窗体动画效果

        // These ids belong to the popup layout, so they must be looked up on popupView, not on the
        // activity.
        cancelButton = popupView.findViewById(R.id.ib_add_cancel);
        picText = popupView.findViewById(R.id.tv_add_pic);
        handPaintText = popupView.findViewById(R.id.tv_add_hand_paint);
        videoText = popupView.findViewById(R.id.tv_add_video);

        picText.setOnClickListener(this);
        handPaintText.setOnClickListener(this);
        videoText.setOnClickListener(this);

        // Each tab restyles itself before changing page, because setCurrentItem on the page
        // already shown does not fire onPageSelected, and tapping the current tab would otherwise
        // leave the styling untouched.
        topicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomTabs();
                setBottomTabStyle(topicText, R.drawable.bottom_main_selected, getResources().getColor(R.color.colorPrimary));
                viewPager.setCurrentItem(0);
            }
        });
        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomTabs();
                setBottomTabStyle(channelText, R.drawable.bottom_channel_selected, getResources().getColor(R.color.colorPrimary));
                viewPager.setCurrentItem(1);
            }
        });
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomTabs();
                setBottomTabStyle(messageText, R.drawable.bottom_message_selected, getResources().getColor(R.color.colorPrimary));
                viewPager.setCurrentItem(2);
            }
        });
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomTabs();
                setBottomTabStyle(mineText, R.drawable.bottom_mine_selected, getResources().getColor(R.color.colorPrimary));
                viewPager.setCurrentItem(3);
            }
        });
        // The add and cancel buttons share the activity-level onClick, unlike the four tabs, which
        // use their own listeners.
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The toast view is inflated and configured once here, so later taps only call show().
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.llToast));
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toast_wait));
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    private void initViewPager() {
        // The order of the fragments fixes the page indexes 0 to 3 that the tab listeners,
        // onPageSelected and selectPageFromIntent all rely on.
        viewPager = findViewById(R.id.fra_container);
        fragments = new ArrayList<>();
        fragments.add(new TopicFragment());
        fragments.add(new ChannelFragment());
        messageFragment = new MessageFragment();
        fragments.add(messageFragment);
        fragments.add(new MineFragment());
        viewPager.setOffscreenPageLimit(PAGE_LIMIT);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // Registering this activity lets swipes, not only tab taps, update the bottom bar through
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_add:
                // A user id of -1 is treated as not logged in, so the login screen opens instead
                // of the publish popup.
                if (NijigenApplication.getCurrentUserId() != -1) {
                    releasePopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            // Each popup entry dismisses the popup first when it is showing, so the popup is never
            // left open over the next screen or the toast.
            case R.id.ib_add_cancel://点击撤销按钮，弹出窗口消失
                if (releasePopup.isShowing()) {
                    releasePopup.dismiss();
                }
                break;
            case R.id.tv_add_pic:
                if(releasePopup.isShowing()) {
                    releasePopup.dismiss();
                }
                ReleaseGraphicActivity.start(MainActivity.this, -1, -1);
                break;
            case R.id.tv_add_hand_paint:
                if(releasePopup.isShowing()) {
                    releasePopup.dismiss();
                }
                // The hand-paint entry opens no screen and only shows the prebuilt toast.
                toast.show();
                break;
            case R.id.tv_add_video:
                if(releasePopup.isShowing()) {
                    releasePopup.dismiss();
                }
                ReleaseMediaActivity.start(MainActivity.this, -1, 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every tab is reset to the unselected style first, so exactly one tab ends up
        // highlighted; the case numbers mirror the fragment order.
        resetBottomTabs();
        switch (position) {
            case 0 :
                setBottomTabStyle(topicText, R.drawable.bottom_main_selected, getResources().getColor(R.color.colorPrimary));
                break;
            case 1 :
                setBottomTabStyle(channelText, R.drawable.bottom_channel_selected, getResources().getColor(R.color.colorPrimary));
                break;
            case 2 :
                // Opening the message page hides the unread badge; nothing in this class shows it
                // again.
                TextView badge = findViewById(R.id.tv_bottom_badge);
                if (badge.getVisibility() == View.VISIBLE) {
                    badge.setVisibility(View.GONE);
                }
                setBottomTabStyle(messageText, R.drawable.bottom_message_selected, getResources().getColor(R.color.colorPrimary));
                break;
            case 3 :
                setBottomTabStyle(mineText, R.drawable.bottom_mine_selected, getResources().getColor(R.color.colorPrimary));
                break;
            default :
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The second slot of the relative compound drawables is the top, so the icon sits above the
     * label.
     */
    private void setBottomTabStyle(TextView textView, int resDrawable, int color) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resDrawable, 0, 0);
        textView.setTextColor(color);
    }

    /**
     * Restores all four tabs to the unselected icon and bottomText color before one is highlighted
     * again.
     */
    private void resetBottomTabs() {
        setBottomTabStyle(topicText, R.drawable.bottom_main, getResources().getColor(R.color.bottomText));
        setBottomTabStyle(channelText, R.drawable.bottom_channel, getResources().getColor(R.color.bottomText));
        setBottomTabStyle(messageText, R.drawable.bottom_message, getResources().getColor(R.color.bottomText));
        setBottomTabStyle(mineText, R.drawable.bottom_mine, getResources().getColor(R.color.bottomText));
    }

    /**
     * Exit needs two presses within 2000 ms. Example: with the last press at 10000 ms, a press at
     * 11500 gives 1500, which is not over 2000, so the app exits; a press at 12500 gives 2500, so
     * the hint shows again and the timestamp moves to 12500.
     */
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        if (current - lastBackPressTime > 2000L) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = current;
        } else {
            // 在应用退出时调用
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    public String getPushInfo() {
        return pushInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API resources tied to this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * 检查App更新接口
     *
     * @param callback 回调
     */
    public void checkUpdate(Context context, final UpdateCheckCallback callback) {
        try {
            // The request signature is the md5 of the app id concatenated with the app secret,
            // sent in the "sign" header.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            // Tagged with the context so the request can be cancelled by tag, and NO_CACHE forces
            // every check to go to the network.
            OkGo.post(ApiEndpoints.getNewVersionUrl())
                    .tag(context)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign",sign)
                    .execute(new JsonCallback<LzyResponse<CheckUpdateInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<CheckUpdateInfo> response,
                                              Call call, Response response2) {
                            callback.onCheckSuccess(response.data);
                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The base callback's error handling runs first, then the caller's
                            // failure hook.
                            super.onError(call, response, e);
                            callback.onCheckFailed();
                        }
                    });
        } catch (Exception ex) {
            // This catch covers only signing and request setup; errors after execute arrive
            // through onError instead.
            ex.printStackTrace();
        }
    }

    /**
     * 强制更新对话框
     *
     * @param context
     *            上下文对象
     * @param appName
     *            应用程序名称
     * @param downloadUrl
     *            下载最新版本URL
     * @param subject
     *            主题标题
     * @param message
     *            消息内容
     */
    public void showForceUpdateDialog(final Context context, final String appName,
                                      final String downloadUrl, String subject, String message) {
        // 默认显示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title and body come straight from the server's update title and description.
        builder.setTitle(subject);
        builder.setMessage(message);
        // This is the only button, and with setCancelable(false) the dialog can only be closed by
        // choosing it.
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runtime permissions exist only from Android M; older versions skip
                        // straight to the download-provider check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE};
                            // Cleared so that entries left from an earlier check are not requested
                            // again.
                            pendingPermissions.clear();
                            for (int i = 0; i < permissions.length; i++) {
                                int permissionStatus = ContextCompat.checkSelfPermission(MainActivity.this, permissions[i]);
                                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                                    pendingPermissions.add(permissions[i]);
                                }
                            }
                            if (pendingPermissions.isEmpty()) {
                                // If the system download provider is disabled, its settings page
                                // opens and no download starts from this tap.
                                if (!isDownloadManagerEnabled(context)) {
                                    openDownloadManagerSettings(context);
                                } else {
                                    ApkDownloader.download(context, downloadUrl, appName);
                                }
                            } else {
                                String[] permissions2 = pendingPermissions.toArray(new String[pendingPermissions.size()]);
                                // Request code 123 sends the answer to onRequestPermissionsResult,
                                // which resumes the download from the stored fields, since this
                                // listener's arguments are not available there.
                                ActivityCompat.requestPermissions(MainActivity.this, permissions2, 123);
                            }
                        } else {
                            if (!isDownloadManagerEnabled(context)) {
                                openDownloadManagerSettings(context);
                            } else {
                                ApkDownloader.download(context, downloadUrl, appName);
                            }
                        }
                    }
                }
        );
        AlertDialog dialog = builder.setCancelable(false).create();
        dialog.show();
    }

    /**
     * 提示用户可选择更新版本
     * @param context 上下文对象
     * @param appName 应用名称
     * @param downloadUrl 下载地址
     * @param subject 对话框标题
     * @param message 消息内容
     */
    public void showOptionalUpdateDialog(final Context context, final String appName,
                                         final String downloadUrl, String subject, final String message) {
        // Same permission and provider flow as the forced dialog, but it downloads with the
        // description and also offers a way to decline.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(subject);
        builder.setMessage(message);
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE};
                            pendingPermissions.clear();
                            for (int i = 0; i < permissions.length; i++) {
                                int permissionStatus = ContextCompat.checkSelfPermission(MainActivity.this, permissions[i]);
                                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                                    pendingPermissions.add(permissions[i]);
                                }
                            }
                            if (pendingPermissions.isEmpty()) {
                                if (!isDownloadManagerEnabled(context)) {
                                    openDownloadManagerSettings(context);
                                } else {
                                    // The optional path passes the update message to the
                                    // downloader, unlike the forced path.
                                    ApkDownloaderWithDescription.download(context, downloadUrl, message, appName);
                                }
                            } else {
                                String[] permissions2 = pendingPermissions.toArray(new String[pendingPermissions.size()]);
                                ActivityCompat.requestPermissions(MainActivity.this, permissions2, 123);
                            }
                        } else {
                            if (!isDownloadManagerEnabled(context)) {
                                openDownloadManagerSettings(context);
                            } else {
                                ApkDownloaderWithDescription.download(context, downloadUrl, message, appName);
                            }
                        }
                    }
                });
        // Declining only closes the dialog; updateLevel stays 1 and nothing is downloaded.
        builder.setNegativeButton("暂不更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog dialog = builder.setCancelable(false).create();
        dialog.show();
    }

    /**
     * 版本判断对话框
     * @param context 上下文对象
     */
    public void showLatestVersionDialog(Context context) {
        // Shows a fixed message that no update is needed, with a single button that closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("版本更新")
                .setMessage("当前已是最新版本无需更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * 检测用户是否禁用下载管理
     * @param context 上下文对象
     */
    private boolean isDownloadManagerEnabled(Context context) {
        // Starts as false so that any exception, such as the provider package not being found, is
        // treated as disabled.
        boolean result = false;
        try {
            String downloadProviderName = "com.android.providers.downloads";
            // Any state other than the three disabled states, such as default or enabled, counts
            // as enabled.
            int state = context.getPackageManager().getApplicationEnabledSetting(downloadProviderName);
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                result = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打开软件设置--允许下载管理
     * @param context 上下文对象
     */
    private void openDownloadManagerSettings(Context context) {
        String downloadProviderName = "com.android.providers.downloads";
        String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent intent = new Intent(action);
        // The package URI points the application-details settings page at the download provider
        // rather than at this app.
        intent.setData(Uri.parse("package:" + downloadProviderName));
        // Starting the activity only when something can handle the intent avoids an
        // ActivityNotFoundException on devices without that settings page.
        if (canHandleIntent(intent, context)) {
            context.startActivity(intent);
        }
    }

    /**
     * 判断Activity能否打开相应的Intent
     */
    private boolean canHandleIntent(Intent intent, Context context) {
        PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the intent with the default
        // category, which is how startActivity resolves it.
        List list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }



    /**
     * App更新接口回调
     */
    public interface UpdateCheckCallback {
        /**
         * Receives the parsed update info after a successful response; onCheckFailed is called
         * after a network or parse error.
         */
        void onCheckSuccess(CheckUpdateInfo serverInfo);
        void onCheckFailed();
    }

    /**
     * 权限申请结果回调
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123 is shared with both permission requests and with openAppSettings' result.
        if (requestCode == 123) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // If the system still allows a rationale, the explanation dialog is shown and
                    // the method returns before any download.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showPermissionDeniedDialog();
                        return;
                    } else {
                        permissionGranted = false;
                    }
                }
            }
            // Resumes the update from the stored fields, using Config.appName as the download
            // title instead of the string resource used by the dialogs.
            if (updateLevel == 1) {
                if (!isDownloadManagerEnabled(this)) {
                    openDownloadManagerSettings(this);
                } else {
                    ApkDownloaderWithDescription.download(this, downloadUrl, updateDescription, Config.appName);
                }
            } else if (updateLevel == 2) {
                if (!isDownloadManagerEnabled(this)) {
                    openDownloadManagerSettings(this);
                } else {
                    ApkDownloader.download(this, downloadUrl, Config.appName);
                }
            }
        }
    }

    // 权限不可用的提示对话框
    private void showPermissionDeniedDialog() {
        // The dialog cannot be dismissed; the user either opens the settings or ends the process.
        dialog = new AlertDialog.Builder(this).setTitle("权限不可用")
                .setMessage("请在-应用设置-权限-中，允许妮萌获取手机权限，否则妮萌将无法正常使用 o(╥﹏╥)o")
                .setCancelable(false)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户点击"立即开启"按钮后，跳转到当前应用权限设置页面进行授权
                        openAppSettings();
                    }
                })
                .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 在应用退出时调用
                        MobclickAgent.onKillProcess(MainActivity.this);
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .show();
    }

    // 打开当前应用权限设置页面
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI with this app's own package name opens the settings page for this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for a result so that returning from the settings page lands in onActivityResult
        // with code 123; the settings result code itself is never used.
        startActivityForResult(intent, 123);
    }

    // 用户点击"立即开启"按钮后，跳转到当前应用权限设置页面进行授权，返回后处理授权结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the settings round trip the permissions are checked again, because the settings
        // page reports nothing about what was granted.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                pendingPermissions.clear();
                for (int i = 0; i < permissions.length; i++) {
                    int permissionStatus = ContextCompat.checkSelfPermission(MainActivity.this, permissions[i]);
                    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(permissions[i]);
                    }
                }
                // All granted: the download starts by updateLevel, and a level other than 1 or 2
                // does nothing.
                if (pendingPermissions.isEmpty()) {// 所有权限已经获取到，开始下载
                    Logger.debug("获取权限并开始下载");
                    if (updateLevel == 1) {
                        if (!isDownloadManagerEnabled(this)) {
                            openDownloadManagerSettings(this);
                        } else {
                            ApkDownloaderWithDescription.download(this, downloadUrl, updateDescription, Config.appName);
                        }
                    } else if (updateLevel == 2) {
                        if (!isDownloadManagerEnabled(this)) {
                            openDownloadManagerSettings(this);
                        } else {
                            ApkDownloader.download(this, downloadUrl, Config.appName);
                        }
                    }
                } else {// 请求用户授权
                    // Still missing: the request is made again, and its answer returns to
                    // onRequestPermissionsResult.
                    String[] permissions2 = pendingPermissions.toArray(new String[pendingPermissions.size()]);
                    ActivityCompat.requestPermissions(MainActivity.this, permissions2, 123);
                }
            } else {
                // Before Android M the permissions were granted at install time, so the download
                // starts directly.
                Logger.debug("获取权限并开始下载");
                if (updateLevel == 1) {
                    if (!isDownloadManagerEnabled(this)) {
                        openDownloadManagerSettings(this);
                    } else {
                        ApkDownloaderWithDescription.download(this, downloadUrl, updateDescription, Config.appName);
                    }
                } else if (updateLevel == 2) {
                    if (!isDownloadManagerEnabled(this)) {
                        openDownloadManagerSettings(this);
                    } else {
                        ApkDownloader.download(this, downloadUrl, Config.appName);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The keys "updateType", "downloadUrl" and "updateDescInfo" must match those read in
        // onRestoreInstanceState.
        savedInstanceState.putInt("updateType", updateLevel); //需要判定的标记存入bundle中
        savedInstanceState.putString("downloadUrl", downloadUrl);
        savedInstanceState.putString("updateDescInfo", updateDescription);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring the fields lets the permission and settings handlers still start the right
        // download if the activity was recreated while the user was in settings.
        if (savedInstanceState != null) { //判断是否为空值
            updateLevel = savedInstanceState.getInt("updateType");
            downloadUrl = savedInstanceState.getString("downloadUrl");
            updateDescription = savedInstanceState.getString("updateDescInfo");
        }
    }

}
