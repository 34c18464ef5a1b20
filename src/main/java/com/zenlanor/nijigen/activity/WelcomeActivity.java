/*
 * Splash screen that decides when to open MainActivity. onCreate builds the main intent and
 * forwards a non-empty "flag" extra as push_info. It then starts fetchAppInfo in the background
 * and either verifies a saved token or goes straight to the delay. navigateAfterDelay sleeps two
 * seconds on the app executor, then posts a message to handler, which starts MainActivity and
 * finishes this screen on the main thread. Token verification moves on after its reply whether it
 * succeeds or fails.
 */
package com.zenlanor.nijigen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.bean.AppInfo;
import com.zenlanor.nijigen.bean.VerifyCode;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.callback.LzyResponse;
import com.zenlanor.nijigen.callback.JsonCallback;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.tools.DeviceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private Intent mainIntent;
    private final String verifyCodeKey="verify_code";
    private final int splashMessageWhat=1124;
    private static final String pushInfoKey="push_info";
    private String pushInfo;

    /**
     * Created on the main thread, so messages sent from the executor are handled there, where
     * starting an activity is allowed.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==splashMessageWhat){
                startActivity(mainIntent);
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainIntent=new Intent(WelcomeActivity.this,MainActivity.class);
        pushInfo=getIntent().getStringExtra("flag");
        if(!TextUtils.isEmpty(pushInfo)){
            mainIntent.putExtra(pushInfoKey,pushInfo);
            // A launch that carries a push flag also marks the app as in the foreground.
            NijigenApplication.setForeground(true);
        }
        String token= (String) SpUtils.get(this,ApiEndpoints.getTokenKey(),"");
        // Not awaited: navigation goes ahead whether or not this call has finished.
        fetchAppInfo();
        if(!TextUtils.isEmpty(token)){
            verifyToken(token);
        }else{
            navigateAfterDelay();
        }

    }

    private void fetchAppInfo() {
        try {
          String sign=ApiEndpoints.md5(ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret());
            OkGo.get(ApiEndpoints.getAppQueryUrl())
                    .headers("sign",sign).execute(new JsonCallback<LzyResponse<AppInfo>>() {
                @Override
                public void onSuccess(LzyResponse<AppInfo> appInfoLzyResponse, Call call, Response response) {
                    AppInfo appInfo=appInfoLzyResponse.data;
                    // Only the static dir from the app info is kept, written through the
                    // application context rather than this activity.
                    SpUtils.put(NijigenApplication.getInstance(),ApiEndpoints.getAppStaticDirKey(),appInfo.getStaticDir());
                    Logger.info("获取app信息成功");
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    Logger.info("获取app信息失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigateAfterDelay() {
        NijigenApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs on the executor, not the UI thread, so the splash stays
                    // responsive for the two seconds.
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(splashMessageWhat);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void verifyToken(String token) {
        try {
            //接口认证参数
            HashMap verifyCodeParam=new HashMap();
            verifyCodeParam.put("token",token);
            //设备信息
            verifyCodeParam.put("device", DeviceUtil.getDeviceInfo());
            verifyCodeParam.put("source","android");
            JSONObject params=new JSONObject(verifyCodeParam);
            // Signed as the MD5 of app id, app secret and the body text, the same recipe the other
            // requests use.
            String sign=ApiEndpoints.md5(ApiEndpoints.getAppId()+ApiEndpoints.getAppSecret()+ params.toString());
            OkGo.post(ApiEndpoints.getLoginTokenUrl()).tag(verifyCodeKey).cacheMode(CacheMode.NO_CACHE)
                    .headers("sign",sign).upJson(params)
                    .execute(new JsonCallback<LzyResponse<VerifyCode>>() {
                        @Override
                        public void onSuccess(LzyResponse<VerifyCode> response, Call call, Response response2) {
                            VerifyCode verifyCode=response.data;
                            // A verified token sets the current user id before navigation; on
                            // error the id is left unchanged and the app moves on anyway.
                            NijigenApplication.setCurrentUserId(verifyCode.getUserId());
                            navigateAfterDelay();
                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            navigateAfterDelay();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty body ignores back presses, so the splash cannot be closed before navigation.
     */
    @Override
    public void onBackPressed() {

    }

}
