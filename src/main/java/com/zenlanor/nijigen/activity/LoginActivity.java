/*
 * Logs the user in with a phone number and SMS code, or through QQ or WeChat authorization. Then
 * it stores the returned user id and token, loads the user's profile into preferences and closes.
 * For phone login, sendVerifyCode requests the SMS and starts a 60-second button countdown, and
 * loginByPhone posts the number and code. For social login, a button records loginPlatform and
 * asks UMShareAPI for the platform data. authListener.onComplete hands that data to
 * loginByThirdParty. That method posts the uid and, on success, follows the same
 * store-then-fetchUserInfo path; an error with a successful HTTP status sends the user to
 * registration instead. Every request carries a "sign" header: an md5 of the app id, the app
 * secret and, for POSTs, the JSON body text.
 */
package com.zenlanor.nijigen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ThirdUserinfo;
import com.zenlanor.nijigen.bean.UserInfo;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.bean.VerifyCode;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.DeviceUtil;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.NetworkUtil;
import com.zenlanor.nijigen.tools.PhoneValidator;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：登录<br>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request tags attached with OkGo's tag(); the third-party token request is sent without a
     * tag.
     */
    private final String userInfoTag = "http_GetUserInfo";
    private final String getCodeTag = "getCode";
    private final String verifyCodeTag = "verifyCode";
    private EditText mobileInput, codeInput;
    private Button loginButton, getCodeButton;
    private ImageButton qqLoginButton, weiboLoginButton, weixinLoginButton;
    private AlertDialog loadingDialog;
    private ImageLoadHelper imageLoader;
    private PushAgent pushAgent;
    /**
     * Built in onCreate, started only after the server confirms the SMS was sent, and cancelled in
     * onDestroy.
     */
    private CodeCountDownTimer codeCountDownTimer;
    /**
     * Built once in initViews and shown when the Weibo button is pressed.
     */
    private Toast waitToast;
    // 登录平台：1 微信，2 QQ，3 新浪微博
    private int loginPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        imageLoader = new ImageLoadHelper(this);
        pushAgent = PushAgent.getInstance(this);
        // 60000 ms in total with a tick every 1000 ms. The label uses integer seconds, so a tick
        // with 59,400 ms remaining shows "59s后可重新发送".
        codeCountDownTimer = new CodeCountDownTimer(60000, 1000);
        // Must run after setContentView, because every findViewById in initViews looks inside
        // activity_login.
        initViews();
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setTransparent(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mobileInput = (EditText) findViewById(R.id.mobile);
        codeInput = (EditText) findViewById(R.id.code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Login starts both on the action id equal to R.id.login and on IME_NULL, which is
                // the value used when Enter is pressed. Returning true consumes the event; false
                // leaves other actions to the default handling.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    loginByPhone();
                    return true;
                }
                return false;
            }
        });
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);

        qqLoginButton = (ImageButton) findViewById(R.id.ib_qq_login);
        weiboLoginButton = (ImageButton) findViewById(R.id.ib_weibo_login);
        weixinLoginButton = (ImageButton) findViewById(R.id.ib_weixin_login);
        qqLoginButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);

        // The loading dialog cannot be closed by the back key or an outside touch, so it stays up
        // until a request callback dismisses it.
        loadingDialog = new AlertDialog.Builder(this, R.style.Theme_dialog).create();
        View layout = LayoutInflater.from(this).inflate(R.layout.dia_loading, null);
        ImageView loadingImageView = (ImageView) layout.findViewById(R.id.iv_loading);
        imageLoader.loadImage(R.drawable.loading, R.drawable.pre_loading, R.drawable.pre_loading, loadingImageView);
        Window window = loadingDialog.getWindow();
        // A dim amount of 0 leaves the screen behind the loading animation undarkened.
        window.setDimAmount(0f);
        loadingDialog.setView(layout);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        // The view found as R.id.llToast is passed as the root. When it is null, inflate returns
        // the toast layout itself, which then becomes the toast's custom view.
        View view = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.llToast));
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.toast_wait));
        waitToast = new Toast(getApplicationContext());
        waitToast.setGravity(Gravity.CENTER, 0, 0);
        waitToast.setDuration(Toast.LENGTH_SHORT);
        waitToast.setView(view);
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // The two social buttons set loginPlatform before starting authorization, because the
        // asynchronous callbacks read that field to pick the platform id and the error message.
        switch (v.getId()) {
            case R.id.login:
                loginByPhone();
                break;
            case R.id.btn_getcode:
                sendVerifyCode();
                break;
            case R.id.ib_qq_login:
                // 2 is the QQ value from the field comment; loginByThirdParty sends it to the
                // server as platformId.
                loginPlatform = 2;
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.ib_weibo_login:
                // 微博登录只显示等待提示
                waitToast.show();
                break;
            case R.id.ib_weixin_login:
                // 1 is the WeChat value, sent as platformId and also passed to RegisterActivity if
                // the account is not bound.
                loginPlatform = 1;
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            default:
                break;
        }
    }

    /**
     * 授权回调
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.log("第三方登录开始", "平台：" + platform);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the key names of the platform data are logged, never the values.
            Logger.log("第三方登录完成", "平台：" + platform + "action:" + action + "Map:" + data.keySet().toString());
            String keys = "";
            for (String key : data.keySet()) {
                keys += key + "\n";
            }
            Logger.log(keys);
            // The platform id comes from the loginPlatform field, not from the platform argument,
            // so it reflects the last social button pressed.
            loginByThirdParty(data, loginPlatform);
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The Throwable is only logged.
            Logger.log("第三方登录失败", "平台：" + platform + "action:" + action + "throwable:" + t.getMessage());
            // The toast is chosen from loginPlatform alone. A value outside 1–3 (for example 0
            // before any social button was pressed) shows no toast.
            if (loginPlatform == 1) {
                ToastUtils.show(NijigenApplication.getInstance(), "请先安装微信");
            } else if (loginPlatform == 2) {
                ToastUtils.show(NijigenApplication.getInstance(), "请先安装QQ");
            } else if (loginPlatform == 3) {
                ToastUtils.show(NijigenApplication.getInstance(), "请先安装新浪微博");
            }
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Cancelling only logs; the loading dialog is shown later, in loginByThirdParty, so
            // nothing needs dismissing here.
            Logger.log("第三方登录取消", "平台：" + platform + "action:" + action);
        }
    };

    // 第三方登录接口
    private void loginByThirdParty(final Map<String, String> data, int platform) {
        // Shown before the request. On the error path it is dismissed in onError; on success it
        // stays up until fetchUserInfo's onAfter.
        loadingDialog.show();
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            // The server identifies the social account by the "uid" entry of the platform data; a
            // missing key gives a null openId.
            paramsMap.put("openId", data.get("uid"));
            paramsMap.put("device", DeviceUtil.getDeviceId());
            paramsMap.put("platformId", platform);
            paramsMap.put("source", "android");
            JSONObject jsonObject = new JSONObject(paramsMap);
            // The signature covers the exact JSON text of jsonObject, so any field added to the
            // body must be in paramsMap before this line or the header will not match.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
            OkGo.post(ApiEndpoints.getLoginGetTokenUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<VerifyCode>>() {
                        @Override
                        public void onSuccess(LzyResponse<VerifyCode> lzyResponse, Call call, Response response) {
                            VerifyCode verifyCode = lzyResponse.data;
                            // The user id is kept both in the application object and in
                            // preferences next to the token; fetchUserInfo below reads it back
                            // from the application.
                            NijigenApplication.setCurrentUserId(verifyCode.getUserId());
                            Map<String, Object> params = new HashMap<>();
                            params.put(ApiEndpoints.getUserIdKey(), NijigenApplication.getCurrentUserId());
                            params.put(ApiEndpoints.getTokenKey(), verifyCode.getToken());
                            SpUtils.putAll(NijigenApplication.getInstance(), params);
                            // The push alias is the user id as text with the type "SINA_WEIBO",
                            // the same type the phone flow uses. Its result is only logged.
                            pushAgent.addAlias(NijigenApplication.getCurrentUserId() + "", "SINA_WEIBO", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean isSuccess, String message) {
                                    Logger.log("addAlias:" + isSuccess);
                                }
                            });
                            Logger.log("已绑定账号");
                            // The loading dialog is deliberately left open here; fetchUserInfo's
                            // onAfter closes it once the profile request ends.
                            fetchUserInfo(NijigenApplication.getCurrentUserId());
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // No answer, or a server error: the account may exist, so only the login failed.
                            if (response == null || !response.isSuccessful()) {
                                ToastUtils.show(NijigenApplication.getInstance(), "登录失败");
                                return;
                            }
                            // Reached only when an HTTP response arrived with a successful status
                            // but the callback still reported an error. That case is treated as a
                            // social account with no bound user.
                            Logger.log("未绑定账号");
                            ToastUtils.show(NijigenApplication.getInstance(), "请先注册账号");
                            //跳转到注册页面
                            ThirdUserinfo thirdUserinfo = new ThirdUserinfo();
                            thirdUserinfo.setUnionid(data.get("unionid"));
                            thirdUserinfo.setAccessToken(data.get("accessToken"));
                            thirdUserinfo.setExpiration(data.get("expiration"));
                            thirdUserinfo.setIconurl(data.get("iconurl"));
                            thirdUserinfo.setRefreshToken(data.get("refreshToken"));
                            thirdUserinfo.setCountry(data.get("country"));
                            thirdUserinfo.setCity(data.get("city"));
                            thirdUserinfo.setProvince(data.get("province"));
                            thirdUserinfo.setName(data.get("name"));
                            thirdUserinfo.setGender(data.get("gender"));
                            thirdUserinfo.setOpenid(data.get("openid"));
                            thirdUserinfo.setLanguage(data.get("language"));
                            thirdUserinfo.setUid(data.get("uid"));
                            // Registration gets the platform data and the platform id. The login
                            // screen is finished so that back does not return to it.
                            RegisterActivity.start(LoginActivity.this, thirdUserinfo, loginPlatform);
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码登录接口
     */
    private void loginByPhone() {
        String phone = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        // The phone number is checked first, then the code. Each failure shows its own toast and
        // sends no request.
        if (PhoneValidator.isMobileNumber(phone)) {
            if (!TextUtils.isEmpty(code)) {
                try {
                    loadingDialog.show();

                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("phone", phone);
                    paramsMap.put("code", code);
                    paramsMap.put("device", DeviceUtil.getDeviceId());
                    paramsMap.put("ip", NetworkUtil.getIpAddress(this));
                    // platformId 0 marks a phone login, as opposed to 1 or 2 from the social
                    // buttons.
                    paramsMap.put("platformId", 0);
                    paramsMap.put("source", "android");
                    JSONObject jsonObject = new JSONObject(paramsMap);
                    String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
                    OkGo.post(ApiEndpoints.getLoginVerifyCodeUrl())
                            .tag(verifyCodeTag)
                            .cacheMode(CacheMode.NO_CACHE)
                            .headers("sign", sign)
                            .upJson(jsonObject)
                            .execute(new JsonCallback<LzyResponse<VerifyCode>>() {
                                @Override
                                public void onSuccess(LzyResponse<VerifyCode> lzyResponse, Call call, Response response) {
                                    VerifyCode verifyCode = lzyResponse.data;
                                    // The same storage as the social flow, but the user id is
                                    // taken from the response directly instead of being read back
                                    // from the application.
                                    NijigenApplication.setCurrentUserId(verifyCode.getUserId());
                                    Map<String, Object> params = new HashMap<>();
                                    params.put(ApiEndpoints.getUserIdKey(), verifyCode.getUserId());
                                    params.put(ApiEndpoints.getTokenKey(), verifyCode.getToken());
                                    SpUtils.putAll(NijigenApplication.getInstance(), params);
                                    Logger.log(verifyCode.getUserId() + "");
                                    pushAgent.addAlias(verifyCode.getUserId() + "", "SINA_WEIBO", new UTrack.ICallBack() {
                                        @Override
                                        public void onMessage(boolean isSuccess, String message) {
                                            Logger.log("addAlias:", isSuccess + "");
                                        }
                                    });
                                    Logger.log("登录成功");
                                    // As in the social flow, the dialog stays up until the profile
                                    // request finishes.
                                    fetchUserInfo(verifyCode.getUserId());
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    // Every failure, including network errors, is shown as a
                                    // phone/code mismatch.
                                    ToastUtils.show(LoginActivity.this, "手机号与验证码不匹配");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(this, "请输入验证码");
            }
        } else {
            ToastUtils.show(this, "请检查手机号码是否正确");
        }
    }

    /**
     * 发送手机验证码
     */
    private void sendVerifyCode() {
        // Only the phone number is sent and signed; the code is checked later by loginByPhone's
        // request.
        final String phone = mobileInput.getText().toString();
        if (PhoneValidator.isMobileNumber(phone)) {
            try {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("phone", phone);
                JSONObject jsonObject = new JSONObject(paramsMap);
                String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + jsonObject.toString());
                OkGo.post(ApiEndpoints.getLoginGetCodeUrl())
                        .tag(getCodeTag)
                        .cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign)
                        .upJson(jsonObject)
                        .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                            @Override
                            public void onSuccess(LzyResponse<VerCode> lzyResponse, Call call, Response response) {
                                // When the server answers but result is false, the countdown does
                                // not start, so the button stays enabled for another try.
                                if (lzyResponse.data.isResult()) {
                                    codeCountDownTimer.start();
                                    ToastUtils.show(LoginActivity.this, "短信已发送");
                                } else {
                                    ToastUtils.show(LoginActivity.this, "短信发送失败");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtils.show(LoginActivity.this, "短信发送失败,请检查网络");
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(this, "请检查手机号码是否正确");
        }
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(final int userId) {
        try {
            // A GET has no body, so the signature covers only the app id and secret. The user id
            // is appended straight onto the query URL.
            String sign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret());
            OkGo.get(ApiEndpoints.getUserQueryUrl() + userId)
                    .tag(userInfoTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<UserInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<UserInfo> lzyResponse, Call call, Response response) {
                            // The profile fields are saved under the ApiEndpoints key names, so
                            // other screens can read them without another request.
                            UserInfo userInfo = lzyResponse.data;
                            Map<String, Object> params = new HashMap<>();
                            params.put(ApiEndpoints.getUserNicknameKey(), userInfo.getNickname());
                            params.put(ApiEndpoints.getUserSignatureKey(), userInfo.getSignature());
                            params.put(ApiEndpoints.getUserGenderKey(), userInfo.getGender());
                            params.put(ApiEndpoints.getUserBirthdayKey(), userInfo.getBirthday());
                            params.put(ApiEndpoints.getUserConstellationKey(), userInfo.getConstellation());
                            params.put(ApiEndpoints.getUserHeadPathKey(), userInfo.getPicPath());
                            params.put(ApiEndpoints.getUserCityKey(), userInfo.getLocation());
                            SpUtils.putAll(NijigenApplication.getInstance(), params);
                            ToastUtils.show(NijigenApplication.getInstance(), "登录成功");
                            // The activity finishes only when the profile is saved; on error the
                            // screen stays open with the "登录失败" toast.
                            finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(LoginActivity.this, "登录失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<UserInfo> lzyResponse, Exception e) {
                            super.onAfter(lzyResponse, e);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码倒计时器
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick, not only at start, and re-enabled only by onFinish. No
            // second SMS request can be sent during the 60 seconds.
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "s后可重新发送");
        }

        @Override
        public void onFinish() {
            // Once the countdown ends, the label changes and the button is re-enabled, so another
            // code can be requested.
            getCodeButton.setText("重新获取验证码");
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * Activity销毁时销毁计数器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching getCodeButton after the activity is
        // destroyed; the social SDK is released at the same time.
        codeCountDownTimer.cancel();
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the QQ or WeChat app to UMShareAPI, which delivers the
        // authorization outcome to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The phone number and code are saved under "userName" and "passWord";
        // onRestoreInstanceState reads the same keys, so the two must stay in step.
        outState.putString("userName", mobileInput.getText().toString());
        outState.putString("passWord", codeInput.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the bundle holds no saved text, both fields are left as they are.
        if (null != savedInstanceState) {
            mobileInput.setText(savedInstanceState.getString("userName"));
            codeInput.setText(savedInstanceState.getString("passWord"));
        }
    }
}
