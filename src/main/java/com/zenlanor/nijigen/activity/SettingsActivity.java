/*
 * Drives the settings screen: it links the logged-in account to WeChat and QQ, clears the local
 * cache, opens the feedback, about and protocol pages, logs out, and checks for and downloads app
 * updates. Login state comes from NijigenApplication.getCurrentUserId(), where -1 means logged
 * out. That value decides whether the exit button, the platform switches and the feedback row act
 * or send the user to LoginActivity. Each server call is an OkGo request whose "sign" header comes
 * from ApiEndpoints.getSign over the app id, the app secret and, for POST bodies, the request's
 * JSON text. The update flow keeps updateLevel, downloadUrl and updateDescription in fields so it
 * can resume after a runtime permission request, a trip to the system settings or a recreated
 * activity. Social authorization comes back through onActivityResult, which hands unmatched
 * request codes to UMShareAPI, and ends in authListener, which posts the bind.
 */
package com.zenlanor.nijigen.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Color;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.BindInfo;
import com.zenlanor.nijigen.bean.CheckUpdateInfo;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.ApkDownloader;
import com.zenlanor.nijigen.tools.ApkDownloaderWithDescription;
import com.zenlanor.nijigen.tools.CacheUtils;
import com.zenlanor.nijigen.tools.DeviceUtil;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as the click listener for the rows and buttons wired in initViews and as the checked-change
 * listener for the three platform switches, so onClick and onCheckedChanged both dispatch on view
 * ids.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private ImageButton backButton;
    //返回按钮
    private Button exitButton;
    //退出当前账号
    private SwitchCompat weixinSwitch;
    //绑定微信按钮
    private SwitchCompat qqSwitch;
    //绑定QQ按钮
    private SwitchCompat weiboSwitch;
    //绑定微博按钮
    private TextView weixinStatus;
    private TextView qqStatus;
    private TextView weiboStatus;
    /**
     * These rows only send a logged-out user to LoginActivity; binding itself is driven by the
     * switches inside them.
     */
    private RelativeLayout bindWeiboRow, bindWeixinRow, bindQqRow;

    //缓存大小显示
    private TextView cacheSizeText;
    //清除缓存按钮
    private RelativeLayout cacheRow;
    //反馈
    private RelativeLayout feedbackRow;
    //关于我们
    private RelativeLayout aboutUsRow;
    //用户协议
    private RelativeLayout userProtocolRow;
    //检查版本更新
    private RelativeLayout checkUpdateRow;
    //下载URL
    private String downloadUrl;
    //更新描述
    private String updateDescription;

    /**
     * Custom centered toast built once in initViews and reused each time the Weibo switch changes.
     */
    private Toast toast;

    /**
     * Read from SpUtils in initViews, with an empty-string default when nothing is stored.
     */
    private String weixinOpenId;
    private String qqOpenId;
    private String weiboOpenId;
    /**
     * Level from the last update check: 0 none, 1 optional, 2 forced. onRequestPermissionsResult
     * and onActivityResult pick the downloader by it, and it survives recreation through
     * onSaveInstanceState.
     */
    private int updateLevel;
    /**
     * Platform id of the authorization in progress, set by onCheckedChanged just before
     * getPlatformInfo and read back in authListener.onComplete. Only one pending platform is
     * remembered at a time.
     */
    private int pendingPlatformId;

    //退出
    private final String logoutTag = "logout";

    private final String bindWeixinTag = "bind_weixin";
    private final String bindQqTag = "bind_qq";
    private final String bindWeiboTag = "bind_weibo";
    /**
     * Passed by onCheckedChanged as the OkGo request tag of unbindPlatform, one tag per platform.
     */
    private final String unbindWeixinTag = "unbind_weixin";
    private final String unbindQqTag = "unbind_qq";
    private final String unbindWeiboTag = "unbind_weibo";

    /**
     * Storage permissions still missing. It is cleared before each check and turned into the array
     * handed to requestPermissions, so entries from an earlier check are never requested again.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    private AlertDialog permissionDialog;

    /**
     * Receives the result of UMShareAPI.getPlatformInfo started by the WeChat and QQ switches. The
     * result reaches it because onActivityResult forwards non-permission request codes to
     * UMShareAPI.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // NijigenApplication.getCurrentUserId() is used as the user id here. It is -1 only when logged
            // out, and the switches that start this flow are disabled then. Platform ids are 1 for
            // WeChat, 2 for QQ and 3 for Weibo, matching loadBindStatus and the switch handlers.
            bindPlatform(NijigenApplication.getCurrentUserId(), data.get("uid"), data.get("name"), pendingPlatformId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors are only logged; the switch stays checked and the status text is left
            // unchanged.
            Logger.log("错误" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initViews has to run before the login check below, because that check touches exitButton
        // and the switches it looks up.
        initViews();


        // getCurrentUserId() is -1 when no user is logged in. In that state the exit button is hidden and
        // the bind switches cannot be toggled.
        if (NijigenApplication.getCurrentUserId() != -1) {
            exitButton.setVisibility(View.VISIBLE);

            weixinSwitch.setEnabled(true);
            qqSwitch.setEnabled(true);
            weiboSwitch.setEnabled(true);

            // The bind status is fetched only for a logged-in user, with getCurrentUserId() as the uid.
            loadBindStatus(NijigenApplication.getCurrentUserId());
        } else {
            exitButton.setVisibility(View.GONE);
            weixinSwitch.setEnabled(false);
            qqSwitch.setEnabled(false);
            weiboSwitch.setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches the user's existing bindings with a GET whose URL ends in the uid. The sign covers
     * only the app id and secret because there is no body. Platform ids outside 1 to 3 are
     * skipped, and platforms missing from the list keep their current label and switch state.
     */
    private void loadBindStatus(int uid) {
        try {
            String sign = ApiEndpoints.getSign(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());

            OkGo.get(ApiEndpoints.getUserQueryBindUrl() + uid)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new ResponseCallback<LzyResponse<List<BindInfo>>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<List<BindInfo>> data, Call call, Response response) {
                            List<BindInfo> list = data.data;

                            for (BindInfo item : list) {
                                int platform = item.getPlatformId();

                                if (platform == 1) {
                                    weixinStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    weixinStatus.setText("已绑定");
                                    // The label is set before setChecked(true) because setChecked
                                    // fires onCheckedChanged. By then the text already reads 已绑定,
                                    // so the WeChat and QQ handlers' 未绑定 check fails and no new
                                    // authorization starts.
                                    weixinSwitch.setChecked(true);
                                } else if (platform == 2) {
                                    qqStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    qqStatus.setText("已绑定");
                                    qqSwitch.setChecked(true);
                                } else if (platform == 3) {
                                    weiboStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    weiboStatus.setText("已绑定");
                                    weiboSwitch.setChecked(true);
                                }
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Failures are left to ResponseCallback's onError; no label or switch
                            // is changed.
                            super.onError(call, response, e);
                        }
                    });
        } catch (Exception e) {
            // An exception while building the sign or the request is only printed, so no bind
            // status is shown.
            e.printStackTrace();
        }
    }

    private void initViews() {

        weixinOpenId = (String) SpUtils.get(this, ApiEndpoints.getWeixinOpenIdKey(), "");
        qqOpenId = (String) SpUtils.get(this, ApiEndpoints.getQqOpenIdKey(), "");
        weiboOpenId = (String) SpUtils.get(this, ApiEndpoints.getWeiboOpenIdKey(), "");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar with its title hidden.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        weixinSwitch = (SwitchCompat) findViewById(R.id.sw_weixin);
        qqSwitch = (SwitchCompat) findViewById(R.id.sw_qq);
        weiboSwitch = (SwitchCompat) findViewById(R.id.sw_weibo);
        // All three switches report to onCheckedChanged, which tells them apart by view id.
        weixinSwitch.setOnCheckedChangeListener(this);
        qqSwitch.setOnCheckedChangeListener(this);
        weiboSwitch.setOnCheckedChangeListener(this);

        weixinStatus = (TextView) findViewById(R.id.tv_weixin_status);
        qqStatus = (TextView) findViewById(R.id.tv_qq_status);
        weiboStatus = (TextView) findViewById(R.id.tv_weibo_status);

        bindWeiboRow = (RelativeLayout) findViewById(R.id.rl_bind_weibo);
        bindWeixinRow = (RelativeLayout) findViewById(R.id.rl_bind_weixin);
        bindQqRow = (RelativeLayout) findViewById(R.id.rl_bind_qq);
        bindQqRow.setOnClickListener(this);
        bindWeiboRow.setOnClickListener(this);
        bindWeixinRow.setOnClickListener(this);

        cacheSizeText = (TextView) findViewById(R.id.tvcache);
        cacheRow = (RelativeLayout) findViewById(R.id.rl_cache);
        cacheRow.setOnClickListener(this);

        feedbackRow = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackRow.setOnClickListener(this);

        aboutUsRow = (RelativeLayout) findViewById(R.id.rl_aboutus);
        aboutUsRow.setOnClickListener(this);

        checkUpdateRow = (RelativeLayout) findViewById(R.id.rl_check_update);
        checkUpdateRow.setOnClickListener(this);

        userProtocolRow = (RelativeLayout) findViewById(R.id.rl_user_protocol);
        userProtocolRow.setOnClickListener(this);

        String cacheSize = "";
        try {

            // If computing the total throws, the label shows the empty string set above.
            cacheSize = CacheUtils.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSizeText.setText(cacheSize);

        LayoutInflater inflater = getLayoutInflater();
        // The custom_toast layout gets the toast_wait drawable; the Toast below is built with the
        // application context so it does not hold this activity.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.llToast));
        ImageView iv = (ImageView) layout.findViewById(R.id.iv_pic);
        Drawable logo = ContextCompat.getDrawable(this, R.drawable.toast_wait);
        iv.setImageDrawable(logo);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The exit, bind-row and feedback cases depend on
        // whether getCurrentUserId() is -1.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btn_exit:
                // Logout runs only after confirmation. The dialog cannot be closed by back or
                // outside touch, and the cancel button does nothing beyond closing it.
                new AlertDialog.Builder(this).setIcon(R.mipmap.logo).setTitle("退出").setMessage("退出当前账号？")
                        .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).create().show();

                break;
            case R.id.rl_bind_weixin:
                // When logged in, tapping the row does nothing here; the row's switch in
                // onCheckedChanged does the binding.
                if (NijigenApplication.getCurrentUserId() == -1) {
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                    return;
                }
                break;

            case R.id.rl_bind_qq:
                if (NijigenApplication.getCurrentUserId() == -1) {
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                    return;
                }
                break;

            case R.id.rl_bind_weibo:
                if (NijigenApplication.getCurrentUserId() == -1) {
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                    return;
                }
                break;

            case R.id.rl_cache:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = View.inflate(SettingsActivity.this, R.layout.dia_clear_cache, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                // A transparent window background lets the dia_clear_cache layout supply its own
                // look instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
                final Button confirm = (Button) dialogView.findViewById(R.id.btn_confirm);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CacheUtils.clearAllCache(SettingsActivity.this);
                        // The label is set to 0KB directly instead of being recomputed with
                        // CacheUtils.getTotalCacheSize.
                        cacheSizeText.setText("0KB");
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.rl_feedback:
                // Feedback needs a logged-in user; otherwise LoginActivity opens instead.
                if (NijigenApplication.getCurrentUserId() != -1) {
                    startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
                } else {
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                    return;
                }
                break;

            case R.id.rl_aboutus:
                startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
                break;

            case R.id.rl_user_protocol:
                // Opens the protocol page with 用户协议 as its title.
                ProtocolActivity.start(this, "用户协议");
                break;

            case R.id.rl_check_update:
                // The check is asynchronous. Its result first stores updateLevel, so a later
                // permission answer or settings return knows which downloader to use.
                checkUpdate(SettingsActivity.this, new CheckUpdateCallback() {
                    @Override
                    public void onCheckResult(CheckUpdateInfo checkUpdateResp) {
                        int type = checkUpdateResp.getUpdateLevel();
                        // A level other than 0, 1 or 2 is stored but shows no dialog.
                        updateLevel = type;

                        if (type == 2) {
                            // Level 2 keeps only the URL, because the forced path resumes with
                            // ApkDownloader, which takes no description.
                            downloadUrl = checkUpdateResp.getDownloadUrl();
                            //有新版本，强制更新
                            showForceUpdateDialog(SettingsActivity.this, Config.appName,
                                    downloadUrl, checkUpdateResp.getUpdateTitle(), checkUpdateResp.getUpdateDescription());

                        } else if (type == 1) {
                            downloadUrl = checkUpdateResp.getDownloadUrl();
                            // Level 1 also keeps the description, which
                            // ApkDownloaderWithDescription needs if the download resumes after a
                            // permission request.
                            updateDescription = checkUpdateResp.getUpdateDescription();
                            //有新版本，可选择
                            showOptionalUpdateDialog(SettingsActivity.this, Config.appName,
                                    downloadUrl, checkUpdateResp.getUpdateTitle(), checkUpdateResp.getUpdateDescription());
                        } else if (type == 0) {
                            //无新版本
                            showLatestVersionDialog(SettingsActivity.this);
                        }
                    }

                    @Override
                    public void onCheckError() {
                        // Reached only when checkUpdate's request fails, not when building it
                        // throws.
                        ToastUtils.show(SettingsActivity.this, "检测版本更新失败，请检查网络");
                    }
                });


                break;

            default:
                break;
        }
    }


    /**
     * Posts the authorized platform account for this user. The sign is computed over the app id,
     * the secret and the JSON text of the same request object sent with upJson, so every field put
     * in bindParams is covered. On success only the label changes, because the user already
     * checked the switch.
     */
    private void bindPlatform(int userId, String openId, String openUsername, final int platformId) {
        try {
            Map<String, Object> bindParams = new HashMap<>();
            bindParams.put("userId", userId);
            bindParams.put("openId", openId);
            bindParams.put("openUsername", openUsername);
            bindParams.put("platformId", platformId);
            JSONObject bindReq = new JSONObject(bindParams);

            String bindSign = ApiEndpoints.getSign(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + bindReq.toString());

            OkGo.post(ApiEndpoints.getBindUrl())
                    .tag(this)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", bindSign)
                    .upJson(bindReq)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> data, Call call, Response response) {
                            // platformId is final so the anonymous callback can read it when the
                            // response arrives.
                            if (platformId == 1) {
                                weixinStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                weixinStatus.setText("已绑定");
                            } else if (platformId == 2) {
                                qqStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                qqStatus.setText("已绑定");
                            } else if (platformId == 3) {
                                weiboStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                weiboStatus.setText("已绑定");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On failure the label keeps its old text while the switch stays
                            // checked.
                            super.onError(call, response, e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts userId and platformId to the unbind endpoint, signed the same way as bindPlatform. On
     * success the label turns light and reads 未绑定, the exact text onCheckedChanged looks for
     * before starting a new authorization, so the switch can bind again later.
     */
    private void unbindPlatform(int userId, final int platformId, String tag) {
        try {
            Map<String, Object> unbindParams = new HashMap<>();
            unbindParams.put("userId", userId);
            unbindParams.put("platformId", platformId);
            JSONObject unbindReq = new JSONObject(unbindParams);

            String unbindSign = ApiEndpoints.getSign(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + unbindReq.toString());

            // Tagged with the per-platform string passed in by onCheckedChanged.
            OkGo.post(ApiEndpoints.getUnbindUrl())
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", unbindSign)
                    .upJson(unbindReq)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> data, Call call, Response response) {
                            if (platformId == 1) {
                                weixinStatus.setTextColor(getResources().getColor(R.color.textLight));
                                weixinStatus.setText("未绑定");
                            } else if (platformId == 2) {
                                qqStatus.setTextColor(getResources().getColor(R.color.textLight));
                                qqStatus.setText("未绑定");
                            } else if (platformId == 3) {
                                weiboStatus.setTextColor(getResources().getColor(R.color.textLight));
                                weiboStatus.setText("未绑定");
                            }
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
     * Reads the stored token, falling back to the empty string, and posts it with the device id
     * and source android, signed over the JSON text. Local state is cleared only on a successful
     * response. On error the user stays logged in and sees 退出失败.
     */
    private void logout() {
        String token = (String) SpUtils.get(this, ApiEndpoints.getTokenKey(), "");

        try {
            Map<String, Object> logoutMap = new HashMap<>();
            logoutMap.put("token", token);
            logoutMap.put("device", DeviceUtil.getDeviceId());
            logoutMap.put("source", "android");

            JSONObject logoutReq = new JSONObject(logoutMap);

            String logoutSign = ApiEndpoints.getSign(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + logoutReq.toString());

            OkGo.post(ApiEndpoints.getLogoutUrl())
                    .tag(logoutTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", logoutSign)
                    .upJson(logoutReq)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> data, Call call, Response response) {
                            PushAgent mPushAgent = PushAgent.getInstance(SettingsActivity.this);
                            // The alias is the user id read from getCurrentUserId(), so this has to run
                            // before setCurrentUserId(-1) below. Running it later would remove the alias
                            // "-1" instead.
                            mPushAgent.removeAlias(NijigenApplication.getCurrentUserId() + "", "SINA_WEIBO", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean isSuccess, String message) {
                                    if (isSuccess) {
                                        Logger.logWithTag("removeAlias:", isSuccess + "");
                                    }
                                }
                            });

                            SpUtils.clear(SettingsActivity.this);
                            NijigenApplication.setCurrentUserId(-1);

                            // The toast uses the application instance because this activity
                            // finishes on the next line.
                            ToastUtils.show(NijigenApplication.getInstance(), "退出成功");
                            SettingsActivity.this.finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(SettingsActivity.this, "退出失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_weixin:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    if (isChecked) {
                        if ("未绑定".equals(weixinStatus.getText().toString())) {
                            // pendingPlatformId must be set before getPlatformInfo, because
                            // authListener.onComplete reads it to learn which platform was
                            // authorized.
                            pendingPlatformId = 1;
                            UMShareAPI.get(this).getPlatformInfo(SettingsActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    } else {
                        // Unchecking unbinds without looking at the label text.
                        unbindPlatform(NijigenApplication.getCurrentUserId(), 1, unbindWeixinTag);
                    }
                } else {
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                }
                break;

            case R.id.sw_qq:
                if (NijigenApplication.getCurrentUserId() != -1) {
                    if (isChecked) {
                        if ("未绑定".equals(qqStatus.getText().toString())) {
                            pendingPlatformId = 2;
                            UMShareAPI.get(this).getPlatformInfo(SettingsActivity.this, SHARE_MEDIA.QQ, authListener);
                        }
                    } else {
                        unbindPlatform(NijigenApplication.getCurrentUserId(), 2, unbindQqTag);
                    }
                } else {
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                }
                break;

            case R.id.sw_weibo:
                // Shows the toast built in initViews and starts neither authorization nor
                // unbinding.
                toast.show();
                break;

            default:
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance used by this activity's authorizations.
        UMShareAPI.get(this).release();
    }

    /**
     * Receives the outcome of checkUpdate: onCheckResult with the server's CheckUpdateInfo, or
     * onCheckError when the request fails.
     */
    public interface CheckUpdateCallback {
        void onCheckResult(CheckUpdateInfo checkUpdateResp);

        void onCheckError();
    }

    /**
     * 判定应用是否有新版本(通过接口)
     */
    public void checkUpdate(Context context, final CheckUpdateCallback callback) {
        try {
            // The sign covers only the app id and secret because this POST carries no body.
            String signS = ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret();

            String checkSign = ApiEndpoints.getSign(signS);

            // Uses JsonCallback rather than ResponseCallback and tags the request with the passed
            // context.
            OkGo.post(ApiEndpoints.getNewVersionUrl())
                    .tag(context)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", checkSign)
                    .execute(new JsonCallback<LzyResponse<CheckUpdateInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<CheckUpdateInfo> data, Call call, Response response) {
                            // data.data is handed over as is; the caller reads getUpdateLevel from
                            // it.
                            callback.onCheckResult(data.data);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            callback.onCheckError();
                        }
                    });
        } catch (Exception e) {
            // If building the request throws, neither callback method runs.
            e.printStackTrace();
        }
    }

    /**
     * 显示强制更新的弹窗
     */
    public void showForceUpdateDialog(final Context context, final String appName, final String downloadUrl,
                                      String updateTitle, String updateInfo) {
        // Forced-update dialog: it offers only 立即更新 and cannot be closed by back or outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(updateTitle);
        builder.setMessage(updateInfo);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storage permissions are requested at runtime only on API 23 and above; older
                // versions go straight to the download-manager check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    permissionsToRequest.clear();

                    for (int i = 0; i < permissions.length; i++) {
                        if (ContextCompat.checkSelfPermission(SettingsActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            permissionsToRequest.add(permissions[i]);
                        }
                    }
                    // With nothing missing the download starts here. Otherwise it resumes in
                    // onRequestPermissionsResult, which reads updateLevel, downloadUrl and
                    // Config.appName instead of these parameters.
                    if (permissionsToRequest.isEmpty()) {
                        //检查是否开启下载管理器
                        if (!isDownloadManagerEnabled(context)) {
                            // A disabled system download manager sends the user to its settings,
                            // and no download is queued in this call.
                            openDownloadSettings(context);
                        } else {
                            ApkDownloader.download(context, downloadUrl, appName);
                        }

                    } else {
                        // PERMISSION_REQUEST_CODE routes the user's answer to
                        // onRequestPermissionsResult.
                        String[] pendingArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                        ActivityCompat.requestPermissions(SettingsActivity.this, pendingArray, PERMISSION_REQUEST_CODE);
                    }

                } else {

                    if (!isDownloadManagerEnabled(context)) {
                        openDownloadSettings(context);
                    } else {
                        ApkDownloader.download(context, downloadUrl, appName);
                    }

                }

            }
        }).setCancelable(false).create().show();
    }

    /**
     * 显示有更新的弹窗
     */
    public void showOptionalUpdateDialog(final Context context, final String appName,
                                         final String downloadUrl, String updateTitle, final String updateInfo) {
        // Follows the same permission and download-manager steps as the forced dialog, but
        // downloads with ApkDownloaderWithDescription, which also gets updateInfo, and offers 暂不更新
        // to close.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(updateTitle);
        builder.setMessage(updateInfo);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    permissionsToRequest.clear();

                    for (int i = 0; i < permissions.length; i++) {
                        if (ContextCompat.checkSelfPermission(SettingsActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            permissionsToRequest.add(permissions[i]);
                        }
                    }
                    if (permissionsToRequest.isEmpty()) {
                        //检查是否开启下载管理器
                        if (!isDownloadManagerEnabled(context)) {
                            openDownloadSettings(context);
                        } else {
                            ApkDownloaderWithDescription.download(context, downloadUrl, updateInfo, appName);
                        }

                    } else {
                        String[] pendingArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                        ActivityCompat.requestPermissions(SettingsActivity.this, pendingArray, PERMISSION_REQUEST_CODE);
                    }
                } else {

                    if (!isDownloadManagerEnabled(context)) {
                        openDownloadSettings(context);
                    } else {
                        ApkDownloaderWithDescription.download(context, downloadUrl, updateInfo, appName);
                    }

                }

            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();

    }

    /**
     * 显示当前已是最新版本的弹窗
     */
    public void showLatestVersionDialog(Context context) {

        // Shown for level 0; only its confirm button closes it.
        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage("当前已是最新版本无需更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 下载管理器是否开启
     */
    private boolean isDownloadManagerEnabled(Context context) {
        // The downloads provider counts as usable in the default and enabled states, and unusable
        // when disabled, disabled by the user or disabled until used. getApplicationEnabledSetting
        // throws IllegalArgumentException for a package that is not installed; that case, like any
        // other exception, ends in return false.
        try {
            String pkg = "com.android.providers.downloads";
            PackageManager pm = context.getPackageManager();
            int state = pm.getApplicationEnabledSetting(pkg);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开下载管理设置
     */
    private void openDownloadSettings(Context context) {
        // Opens the system app-details page of the downloads provider so the user can enable it
        // there.
        String pkg = "com.android.providers.downloads";
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.parse("package:" + pkg));

        // Without this check startActivity would throw ActivityNotFoundException when nothing
        // resolves the intent; in that case nothing happens.
        if (canHandleIntent(mIntent, context)) {
            context.startActivity(mIntent);
        }
    }

    /**
     * 看看是否有程序能够接收指定的Intent
     *
     * @param mIntent 想要查询是否有APP可以接受的intent
     * @return true说明有APP可以处理这个intent
     */
    private boolean canHandleIntent(Intent mIntent, Context context) {
        PackageManager pckManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, which are
        // the ones an implicit startActivity can reach.
        List<ResolveInfo> resolves = pckManager.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolves.size() > 0;
    }

    /**
     * Shared by the storage permission request and the app-settings return in openAppSettings, so
     * both come back to handlers here. onActivityResult forwards every other code to UMShareAPI.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Set to false when a permission is denied and no rationale should be shown.
     */
    boolean permissionGranted = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PERMISSION_REQUEST_CODE is handled here; other codes reach only the super call.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                for (int i = 0; i < grantResults.length; i++) {

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // The first denied permission that should show a rationale opens the
                        // denied dialog and ends the handler without downloading. A denial without
                        // a rationale, as after the user chose not to be asked again, only sets
                        // permissionGranted to false, and the loop goes on.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            showPermissionDeniedDialog();
                            return;
                        } else {
                            permissionGranted = false;
                        }
                    }

                }

                // The download resumes from fields. For example, after an optional update
                // updateLevel is 1, so the saved downloadUrl and updateDescription go to
                // ApkDownloaderWithDescription; level 2 uses ApkDownloader without a description,
                // and level 0 does nothing.
                if (updateLevel == 1) {
                    if (!isDownloadManagerEnabled(this)) {
                        openDownloadSettings(this);
                    } else {
                        ApkDownloaderWithDescription.download(this, downloadUrl, updateDescription, Config.appName);
                    }

                } else if (updateLevel == 2) {
                    if (!isDownloadManagerEnabled(this)) {
                        openDownloadSettings(this);
                    } else {
                        ApkDownloader.download(this, downloadUrl, Config.appName);
                    }
                }
                break;
        }
    }

    private void showPermissionDeniedDialog() {
        // The dialog is kept in permissionDialog and is not cancelable, so the user must choose
        // between opening settings and exiting.
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("权限不可用")
                .setMessage("请在-应用设置-权限-中，允许妮萌获取手机权限，否则妮萌将无法正常使用 o(╥﹏╥)o")
                .setCancelable(false)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The analytics agent is told the process is ending before System.exit(0)
                        // stops it.
                        MobclickAgent.onKillProcess(SettingsActivity.this);
                        System.exit(0);
                    }
                }).setCancelable(false).show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds the package: URI of this app for the app-details screen.
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        // Starting for a result with PERMISSION_REQUEST_CODE makes onActivityResult check the
        // permissions again when the user returns; the settings screen's result code is not used.
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from app settings, the storage permissions are checked again. If all are
        // granted the download resumes by updateLevel; otherwise the missing ones are requested
        // again, which leads back into onRequestPermissionsResult.
        if (requestCode == PERMISSION_REQUEST_CODE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                permissionsToRequest.clear();

                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permissions[i]);
                    }
                }
                if (permissionsToRequest.isEmpty()) {
                    Logger.log("获取权限并开始下载");
                    if (updateLevel == 1) {
                        if (!isDownloadManagerEnabled(this)) {
                            openDownloadSettings(this);
                        } else {
                            ApkDownloaderWithDescription.download(this, downloadUrl, updateDescription, Config.appName);
                        }

                    } else if (updateLevel == 2) {
                        if (!isDownloadManagerEnabled(this)) {
                            openDownloadSettings(this);
                        } else {
                            ApkDownloader.download(this, downloadUrl, Config.appName);
                        }
                    }
                } else {
                    String[] pendingArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                    ActivityCompat.requestPermissions(this, pendingArray, PERMISSION_REQUEST_CODE);
                }
            } else {
                // Below API 23 permissions are granted at install time, so the download resumes
                // directly.
                Logger.log("获取权限并开始下载");
                if (updateLevel == 1) {
                    if (!isDownloadManagerEnabled(this)) {
                        openDownloadSettings(this);
                    } else {
                        ApkDownloaderWithDescription.download(this, downloadUrl, updateDescription, Config.appName);
                    }

                } else if (updateLevel == 2) {
                    if (!isDownloadManagerEnabled(this)) {
                        openDownloadSettings(this);
                    } else {
                        ApkDownloader.download(this, downloadUrl, Config.appName);
                    }
                }
            }

        } else {
            // Hands every other request code to the social SDK so it can deliver the authorization
            // started by getPlatformInfo to authListener.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the update state so a recreated activity can still resume the download after a
        // permission answer or a settings return. These keys must match those in
        // onRestoreInstanceState.
        outState.putInt("updateType", updateLevel);
        outState.putString("downloadUrl", downloadUrl);
        outState.putString("updateDescInfo", updateDescription);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, and level 0 starts no download in the result
            // handlers.
            updateLevel = savedInstanceState.getInt("updateType");
            downloadUrl = savedInstanceState.getString("downloadUrl");
            updateDescription = savedInstanceState.getString("updateDescInfo");
        }
    }

}
