/*
 * Signs a user in with a phone number and an SMS code, then takes one of two paths. Without a
 * third-party account it copies the server's profile into local preferences; with one it pushes
 * that account's name, gender, location and avatar to the server and binds the account. Every
 * request carries a "sign" header, the MD5 of a timestamp, a signing key and, when there is one,
 * the JSON body text. The third-party path is a chain: profile update, avatar download,
 * upload-token fetch, Qiniu upload, avatar path update, then account bind, each started only from
 * the success callback of the step before. One non-cancellable loading dialog, shown when login
 * begins, is shared by the whole chain and closed by whichever step fails or ends it.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ThirdUserinfo;
import com.zenlanor.nijigen.bean.UserInfo;
import com.zenlanor.nijigen.bean.VerCode;
import com.zenlanor.nijigen.bean.VerifyCode;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.ResponseCallback;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.DeviceUtil;
import com.zenlanor.nijigen.tools.NetworkUtil;
import com.zenlanor.nijigen.tools.PhoneValidator;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.ToastUtils;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the login layout as a registration screen and expects the extras written by start; the
 * third-party profile it carries decides which path runs after a successful login.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys written by start and read back in onCreate, so a key must change in both places
     * together.
     */
    private static final String EXTRA_USER_INFO = "data";
    private static final String EXTRA_PLATFORM_ID = "platform_id";

    /**
     * Third-party profile from the launching intent; login checks its uid to pick a path, and
     * updateAvatar reads its uid and name for the bind request.
     */
    private ThirdUserinfo thirdUserInfo;

    private LinearLayout thirdDivideLayout;
    private LinearLayout thirdLoginLayout;
    private EditText mobileInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button loginButton;
    private PushAgent pushAgent;
    /**
     * Built once in onCreate and reused for every send, so a new start after onFinish simply
     * restarts the same one-minute lock.
     */
    private CodeCountDownTimer countDownTimer;
    private ImageLoadHelper imageLoader;
    /**
     * Created once in initViews and shared by login and every later step, so each step must check
     * isShowing before dismissing.
     */
    private AlertDialog loadingDialog;

    /**
     * Falls back to -1 when the extra is absent and is passed unchanged to the bind request; login
     * itself always sends platformId 0.
     */
    private int platformId;


    /**
     * Launches this screen with the third-party profile and the platform id that the final bind
     * step will send to the server.
     */
    public static void start(Context context, ThirdUserinfo thirdUserinfo, int platformId) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(EXTRA_USER_INFO, thirdUserinfo);
        intent.putExtra(EXTRA_PLATFORM_ID, platformId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        imageLoader = new ImageLoadHelper(this);
        Intent intent = getIntent();
        thirdUserInfo = (ThirdUserinfo) intent.getSerializableExtra(EXTRA_USER_INFO);
        platformId = intent.getIntExtra(EXTRA_PLATFORM_ID, -1);
        pushAgent = PushAgent.getInstance(this);

        // 60000 ms in total with a tick every 1000 ms, so the send-code button stays disabled for
        // about a minute after a successful send.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        initViews();
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setTransparent(this);
    }

    private void initViews() {
        thirdDivideLayout = (LinearLayout) findViewById(R.id.ll_third_divide);
        thirdLoginLayout = (LinearLayout) findViewById(R.id.ll_third_login);
        // The shared layout's third-party login rows are hidden because this screen only accepts a
        // phone number and a code.
        thirdDivideLayout.setVisibility(View.GONE);
        thirdLoginLayout.setVisibility(View.GONE);

        mobileInput = (EditText) findViewById(R.id.mobile);
        codeInput = (EditText) findViewById(R.id.code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on the code field submits, matched either as the action id equal to the
                // login button id or as IME_NULL, which a hardware Enter key reports.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setText("注册");
        loginButton.setOnClickListener(this);
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);

        // Dim amount 0 leaves the screen behind undimmed. Back and outside touches are disabled,
        // so only the request callbacks can close the dialog once login shows it.
        loadingDialog = new AlertDialog.Builder(this, R.style.Theme_dialog).create();
        View loadingView = LayoutInflater.from(this).inflate(R.layout.dia_loading, null);
        ImageView imageView = (ImageView) loadingView.findViewById(R.id.iv_loading);
        imageLoader.getRequests()
                .load(R.drawable.loading)
                .placeholder(R.drawable.pre_loading)
                .error(R.drawable.pre_loading)
                .into(imageView);

        loadingDialog.getWindow().setDimAmount(0);
        loadingDialog.setView(loadingView);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }


    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are routed by view id; any other id falls through
        // and does nothing.
        switch (view.getId()) {
            case R.id.btn_getcode:
                requestVerifyCode();
                break;

            case R.id.login:
                login();
                break;
        }
    }

    //同步三方用户平台信息
    private void syncUserInfo(final ThirdUserinfo userInfo, final int userId) {
        // First link of the third-party chain. It posts nickname, gender code and province to the
        // profile-update URL with the user id appended. On success it mirrors the same values into
        // preferences and continues with downloadAvatar; on error it closes the dialog and shows a
        // toast, which ends the chain.
        try {
            final String gender = userInfo.getGender();
            // Gender text maps to 1 for "男", 2 for "女" and 3 for anything else, an empty string
            // included; for example "女" gives 2. The success callback repeats this mapping for the
            // local copy, so the two must stay in step.
            int genderCode;
            if (gender.equals("男")) {
                genderCode = 1;
            } else if (gender.equals("女")) {
                genderCode = 2;
            } else {
                genderCode = 3;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("nickname", userInfo.getName());
            map.put("gender", genderCode);
            map.put("location", userInfo.getProvince());
            JSONObject jsonObject = new JSONObject(map);

            String timeStamp = ApiEndpoints.getTimeStamp();
            String key = ApiEndpoints.getSignKey();
            // The MD5 input is the timestamp, then the key, then the exact JSON text that upJson
            // sends. Signing the same JSONObject's toString keeps the signed body and the sent
            // body identical.
            String sign = ApiEndpoints.md5(timeStamp + key + jsonObject.toString());

            OkGo.post(ApiEndpoints.getUpdateUserInfoUrl() + userId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new JsonCallback<LzyResponse<VerCode>>() {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> response, Call call, Response response1) {
                            Map<String, Object> map = new HashMap<>();
                            // Local preference keys come from ApiEndpoints and differ from the
                            // JSON field names in the request body, so the values are re-mapped
                            // here rather than reusing the request map.
                            map.put(ApiEndpoints.getNicknameKey(), userInfo.getName());
                            if (gender.equals("男")) {
                                map.put(ApiEndpoints.getGenderKey(), 1);
                            } else if (gender.equals("女")) {
                                map.put(ApiEndpoints.getGenderKey(), 2);
                            } else {
                                map.put(ApiEndpoints.getGenderKey(), 3);
                            }

                            map.put(ApiEndpoints.getLocationKey(), userInfo.getProvince());
                            SpUtils.putAll(NijigenApplication.getInstance(), map);
                            Logger.debug("用户信息更新成功");
                            downloadAvatar(userInfo, userId);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.show(NijigenApplication.getInstance(), "用户信息同步失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //下载头像
    private void downloadAvatar(ThirdUserinfo userinfo, final int userId) {
        Logger.debug("进入下载头像页");
        // Fetches the third-party avatar URL as a bitmap, writes it to a PNG file and passes that
        // file to fetchUploadToken. Either a failed download or a failed write closes the dialog
        // and ends the chain.
        OkGo.get(userinfo.getIconurl())
                .tag(this)
                .execute(new BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap, Call call, Response response) {
                        Logger.debug("获取到头像bitmap图片");
                        Logger.debug("开始保存头像图片到本地");
                        // The file goes into a "nimeng" folder directly under external storage,
                        // and mkdir creates only that one level when the folder is missing.
                        File appDir = new File(Environment.getExternalStorageDirectory(), "nimeng");
                        if (!appDir.exists()) {
                            appDir.mkdir();
                        }
                        FileOutputStream fos = null;
                        boolean saved = false;
                        // The name is the current time in milliseconds plus ".png", so each run
                        // writes a new file rather than overwriting an earlier avatar.
                        String fileName = System.currentTimeMillis() + ".png";
                        final File file = new File(appDir, fileName);
                        try {
                            // PNG is lossless, so the quality value 100 has no effect. saved
                            // becomes true only after compress, flush and close all return without
                            // throwing.
                            fos = new FileOutputStream(file);
                            //通过io流的方式来压缩保存图片
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            saved = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // FileNotFoundException is caught first, so reaching this branch means
                            // the stream was opened and needs closing here.
                            try {
                                fos.close();
                            } catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                        }

                        // A failed write stops here, as a failed download does.
                        if (!saved) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        }
                        Logger.debug("头像下载成功");

                        //下载成功后，获取七牛云upload_token，上传头像
                        fetchUploadToken(file, userId);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Logger.debug("头像下载失败");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    //获取七牛token
    private void fetchUploadToken(final File file, final int userId) {
        // Asks the server for a Qiniu upload token. The POST has no body, so the sign covers only
        // the timestamp and key. The reply text is parsed as JSON and its "data" string is taken
        // as the token; a malformed reply leaves the token null, which closes the dialog and ends
        // the chain.
        Logger.debug("开始获取七牛上传token");
        try {

            String timeStamp = ApiEndpoints.getTimeStamp();
            String key = ApiEndpoints.getSignKey();
            String sign = ApiEndpoints.md5(timeStamp + key);

            OkGo.post(ApiEndpoints.getUploadTokenUrl())
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            String uploadToken = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                uploadToken = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (uploadToken != null) {
                                Logger.debug("获取七牛uploadToken成功");
                                uploadAvatar(file, uploadToken, userId);
                            } else {
                                Logger.debug("获取七牛uploadToken失败");
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            Logger.debug("获取七牛uploadToken失败");
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传头像到七牛
    private void uploadAvatar(final File file, final String uploadToken, final int userId) {
        Logger.debug("开始上传头像到七牛");
        // Uploads the saved file with a null key and null options. A successful response's "key"
        // field is passed on to updateAvatar, and on failure the dialog is closed.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(file, null, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject result) {
                if (info.isOK()) {
                    String qiniuKey = null;
                    try {
                        // A missing "key" field leaves qiniuKey null; the JSONException is only
                        // printed and updateAvatar is still called.
                        qiniuKey = result.getString("key");
                        Logger.debug("str_qnpath", qiniuKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("图片上传成功");
                    updateAvatar(userId, qiniuKey);
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Logger.debug("图片上传失败");
                }
            }
        }, null);
    }

    //更换头像
    private void updateAvatar(final int userId, String qiniuKey) {
        // Sends the uploaded key as picPath to the avatar-update URL with the user id appended.
        // The reply is JSON with "code" and "data": code 1 means success, the data string is
        // stored locally as the picture path, and the chain continues with bindThirdAccount.
        Logger.debug("开始更换头像");
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("picPath", qiniuKey);
            JSONObject jsonObject = new JSONObject(map);

            String timeStamp = ApiEndpoints.getTimeStamp();
            String key = ApiEndpoints.getSignKey();
            String sign = ApiEndpoints.md5(timeStamp + key + jsonObject.toString());

            OkGo.post(ApiEndpoints.getUpdateAvatarUrl() + userId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            Logger.debug("头像更新返回", s);

                            // Starting at -1 means an unparsable reply, or one without a numeric
                            // code, falls to the else branch and closes the dialog. For example, a
                            // reply of {"code":0} leaves code 0, and any value other than 1 ends
                            // the chain.
                            int code = -1;
                            String data = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                code = jsonObject.getInt("code");
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (code == 1) {
                                Logger.debug(data);
                                SpUtils.putString(RegisterActivity.this, ApiEndpoints.getPicPathKey(), data);
                                // The open id and name come from the thirdUserInfo field, not from
                                // the chain's parameters, while the user id is the one carried
                                // down from login.
                                bindThirdAccount(userId, thirdUserInfo.getUid(), thirdUserInfo.getName(), platformId);
                            } else {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            Logger.debug("头像更新失败");
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void bindThirdAccount(final int userId, String uid, String name, int platformId) {
        // Last link: posts the user id, the third-party open id and name, and the platform id.
        // Both outcomes reach onAfter, which closes the dialog and finishes the activity, so the
        // screen closes whether or not the bind succeeds.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("openId", uid);
            map.put("openUsername", name);
            map.put("platformId", platformId);
            JSONObject jsonObject = new JSONObject(map);

            String timeStamp = ApiEndpoints.getTimeStamp();
            String key = ApiEndpoints.getSignKey();
            String sign = ApiEndpoints.md5(timeStamp + key + jsonObject.toString());

            OkGo.post(ApiEndpoints.getBindThirdAccountUrl())
                    .tag(this)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .upJson(jsonObject)
                    .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                        @Override
                        public void onSuccess(LzyResponse<VerCode> response, Call call, Response response1) {
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                        }

                        @Override
                        public void onAfter(@Nullable LzyResponse<VerCode> response, @Nullable Exception e) {
                            super.onAfter(response, e);
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the phone format, then requires a non-empty code, and only then shows the dialog and
     * posts the phone, code, device info, IP, platformId 0 and source "android". On success it
     * stores the user id and token and registers the push alias before branching; on error it
     * closes the dialog and reports a mismatch.
     */
    private void login() {
        String phone = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        if (PhoneValidator.isMobileNumber(phone)) {
            if (!TextUtils.isEmpty(code)) {
                try {
                    loadingDialog.show();
                    WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();
                    // Fixes the displayed dialog window at 600 by 600 pixels.
                    p.width = 600;
                    p.height = 600;
                    loadingDialog.getWindow().setAttributes(p);

                    Map<String, Object> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("code", code);
                    map.put("device", DeviceUtil.getDeviceInfo());
                    map.put("ip", NetworkUtil.getIpAddress(this));
                    map.put("platformId", 0);
                    map.put("source", "android");
                    JSONObject jsonObject = new JSONObject(map);

                    String timeStamp = ApiEndpoints.getTimeStamp();
                    String key = ApiEndpoints.getSignKey();
                    String sign = ApiEndpoints.md5(timeStamp + key + jsonObject.toString());

                    OkGo.post(ApiEndpoints.getLoginUrl())
                            .cacheMode(CacheMode.NO_CACHE)
                            .headers("sign", sign)
                            .upJson(jsonObject)
                            .execute(new JsonCallback<LzyResponse<VerifyCode>>() {
                                @Override
                                public void onSuccess(LzyResponse<VerifyCode> response, Call call, Response response1) {

                                    VerifyCode verifyCode = response.data;

                                    int userId = verifyCode.getUserId();
                                    // The user id is kept both in the application object and in
                                    // preferences, along with the token, before either branch
                                    // starts.
                                    NijigenApplication.setCurrentUserId(userId);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put(ApiEndpoints.getUserIdKey(), userId);
                                    map.put(ApiEndpoints.getTokenKey(), verifyCode.getToken());
                                    SpUtils.putAll(NijigenApplication.getInstance(), map);

                                    Logger.debug(verifyCode.getUserId() + "");
                                    // The alias is the user id as text, under the literal type
                                    // "SINA_WEIBO". Its result is only logged, so a failed alias
                                    // never stops login.
                                    pushAgent.addAlias(verifyCode.getUserId() + "", "SINA_WEIBO", new UTrack.ICallBack() {
                                        @Override
                                        public void onMessage(boolean isSuccess, String message) {
                                            Logger.debug("addAlias:", isSuccess + "");
                                        }
                                    });
                                    Logger.debug("登录成功");
                                    // A non-empty uid means the screen was opened from a
                                    // third-party authorization. TextUtils.isEmpty treats null and
                                    // "" alike, and both lead to loadUserInfo.
                                    if (!TextUtils.isEmpty(thirdUserInfo.getUid())) { //由第三方授权登录进入 同步授权账户信息
                                        syncUserInfo(thirdUserInfo, userId);
                                    } else {
                                        loadUserInfo(userId);
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastUtils.show(RegisterActivity.this, "手机号与验证码不匹配");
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
     * Validates only the phone format, and neither shows nor uses the loading dialog. The
     * countdown starts only when the server's data reports a true result, so a rejected send
     * leaves the button usable for an immediate retry.
     */
    private void requestVerifyCode() {
        String phone = mobileInput.getText().toString();
        if (PhoneValidator.isMobileNumber(phone)) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("phone", phone);
                JSONObject jsonObject = new JSONObject(map);

                String timeStamp = ApiEndpoints.getTimeStamp();
                String key = ApiEndpoints.getSignKey();
                String sign = ApiEndpoints.md5(timeStamp + key + jsonObject.toString());

                OkGo.post(ApiEndpoints.getSendCodeUrl())
                        .cacheMode(CacheMode.NO_CACHE)
                        .headers("sign", sign)
                        .upJson(jsonObject)
                        .execute(new ResponseCallback<LzyResponse<VerCode>>(this) {
                            @Override
                            public void onSuccess(LzyResponse<VerCode> response, Call call, Response response1) {
                                // A false result and a network error both show a toast but leave
                                // the timer idle, so the button keeps its current label and stays
                                // enabled.
                                if (response.data.isResult()) {
                                    countDownTimer.start();
                                    ToastUtils.show(RegisterActivity.this, "短信已发送");
                                } else {
                                    ToastUtils.show(RegisterActivity.this, "短信发送失败");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtils.show(RegisterActivity.this, "短信发送失败,请检查网络");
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
     * 获取用户资料并保存到本地，成功后关闭页面
     */
    private void loadUserInfo(int userId) {
        // Plain-login path: a GET to the user-info URL with the user id appended, signed over
        // timestamp and key only because there is no body. On success it copies seven profile
        // fields into preferences, shows a toast and finishes; on error it shows a toast and stays
        // open.
        try {
            String timeStamp = ApiEndpoints.getTimeStamp();
            String key = ApiEndpoints.getSignKey();
            String sign = ApiEndpoints.md5(timeStamp + key);

            OkGo.get(ApiEndpoints.getUserInfoUrl() + userId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers("sign", sign)
                    .execute(new JsonCallback<LzyResponse<UserInfo>>() {
                        @Override
                        public void onSuccess(LzyResponse<UserInfo> response, Call call, Response response1) {
                            UserInfo userInfo = response.data;
                            Map<String, Object> map = new HashMap<>();
                            map.put(ApiEndpoints.getNicknameKey(), userInfo.getNickname());
                            map.put(ApiEndpoints.getSignatureKey(), userInfo.getSignature());
                            map.put(ApiEndpoints.getGenderKey(), userInfo.getGender());
                            map.put(ApiEndpoints.getBirthdayKey(), userInfo.getBirthday());
                            map.put(ApiEndpoints.getConstellationKey(), userInfo.getConstellation());
                            map.put(ApiEndpoints.getPicPathKey(), userInfo.getPicPath());
                            map.put(ApiEndpoints.getLocationKey(), userInfo.getLocation());
                            SpUtils.putAll(NijigenApplication.getInstance(), map);
                            ToastUtils.show(NijigenApplication.getInstance(), "登录成功");
                            finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtils.show(RegisterActivity.this, "登录失败");
                        }

                        @Override
                        public void onAfter(LzyResponse<UserInfo> response, Exception e) {
                            super.onAfter(response, e);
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching getCodeButton after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The phone and code are saved under the keys "userName" and "passWord", and
        // onRestoreInstanceState reads the same keys, so a rename must change both methods.
        outState.putString("userName", mobileInput.getText().toString());
        outState.putString("passWord", codeInput.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Guards against a null bundle before restoring the two fields.
        if (savedInstanceState != null) {
            mobileInput.setText(savedInstanceState.getString("userName"));
            codeInput.setText(savedInstanceState.getString("passWord"));
        }
    }

    /**
     * Inner class that drives the send-code button while the one-minute lock runs, using the outer
     * activity's getCodeButton.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on each tick, the first one included, keeps the button locked for the
            // whole countdown.
            getCodeButton.setEnabled(false);
            // Integer division floors the remaining time, so 45500 ms left shows 45 seconds and
            // 999 ms shows 0.
            getCodeButton.setText(millisUntilFinished / 1000 + "s后可重新发送");
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            // When time is up the label is reset and the button is re-enabled, so the user can
            // request another code.
            getCodeButton.setText("重新获取验证码");
            getCodeButton.setEnabled(true);
        }
    }
}
