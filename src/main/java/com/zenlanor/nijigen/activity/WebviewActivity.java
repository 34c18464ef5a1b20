/*
 * Hosts a web page in a WebView and links it to the app in two ways: a JavaScript object named
 * nimeng that shows toasts and returns signed user details, and an image picker for the page's
 * file inputs. start passes the first URL as an extra. onCreate keeps it in url and pageUrl, and
 * CustomWebViewClient updates pageUrl as each page starts. The chrome client stores the page's
 * upload callback and launches a chooser, and onActivityResult later hands the picked image to
 * whichever callback is pending.
 */
package com.zenlanor.nijigen.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.zenlanor.nijigen.common.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class WebviewActivity extends BaseActivity {
    private static final String TAG="WebviewActivity";
    private static final String urlExtraKey = "nimengUrl";
    /**
     * Request code that ties the chooser result back to this screen's pending upload callback.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1124;
    private WebView webView;
    /**
     * The single-Uri callback comes from the openFileChooser overloads and the array callback from
     * onShowFileChooser; each is cleared after it is answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    private String url;
    /**
     * volatile because the bridge methods run on a WebView background thread while the client
     * writes this field on the main thread.
     */
    private volatile String pageUrl;

    public static void start(Context context,String url){
        Intent intent = new Intent(context,WebviewActivity.class);
        intent.putExtra(urlExtraKey,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        url = getIntent().getStringExtra(urlExtraKey);
        pageUrl = url;
        initWebView();
    }


    private void initWebView() {
          webView=  (WebView) findViewById(R.id.rampageWebView);
        WebSettings webSettings=webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JsBridge(),"nimeng");
        // Mixed-content mode exists from Lollipop on, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.loadUrl(url);
    }
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this same WebView instead of being passed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps pageUrl on the page now loading, so getUserInfo compares against the current
            // host rather than the first one.
            pageUrl = url;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled, so the page is not shown.
            handler.cancel();
        }


    }
    private class CustomWebChromeClient extends WebChromeClient {

        // onActivityResult 在Activity中拦截
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            launchFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageArray = filePathCallback;
            launchFileChooser();
            // Returning true means this activity takes on answering filePathCallback itself, which
            // onFileChosen does.
            return true;
        }
    }




    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Limited to images, whatever accept type the page asked for.
        intent.setType("image/*");

        Intent chooser = Intent.createChooser(intent, "Image Chooser");
        startActivityForResult(chooser, FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes, and results with no pending callback, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || (uploadMessage == null && uploadMessageArray == null))
            return;

        // A cancelled or empty result becomes null, which tells the page no file was picked.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

        // When the array callback is set it takes the result; the single-Uri callback is then left
        // untouched.
        if (uploadMessageArray != null) {
            onFileChosen(requestCode, resultCode, intent);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            // Clearing the field lets the next chooser request start fresh.
            uploadMessage = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChosen(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageArray == null)
            return;

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                // A multi-pick result fills one slot per clip item; three picked images give a
                // three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // If the intent also has a data string, that single Uri replaces the clip list.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // null is still delivered on cancel, so every chooser request gets exactly one answer.
        if (results == null)
            uploadMessageArray.onReceiveValue(null);
        else
            uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    final class JsBridge {

        @JavascriptInterface
        public void clickOnAndroid(String name) {
            Toast.makeText(WebviewActivity.this, name, Toast.LENGTH_LONG).show();
        }
        @JavascriptInterface
        public String getUserInfo(String data) {
            // Only a page on the host the app opened gets the signature and the user id.
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                return null;
            }
            // Stays empty if hashing throws, and the page then receives a blank sign.
            String authorizationsign="";
            try {
                // The sign is the MD5 of app id, app secret and the page-supplied data string, the
                // same recipe the app uses for its own request headers.
                authorizationsign = ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() +data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap userInfos=new HashMap();
            userInfos.put("appkey",ApiEndpoints.getAppId());
            userInfos.put("media_channel_id",ApiEndpoints.getProductId());
            userInfos.put("version", AppUtils.getAppVersion(WebviewActivity.this.getApplicationContext()));
            //授权签名的私钥用的appsecrt 独有的私钥，sign:md5(appkey+appsecure+请求数据体),
            userInfos.put("sign",authorizationsign);
            userInfos.put("userid", NijigenApplication.getCurrentUserId());
            // Returns all fields as one JSON string for the page to parse.
            return new JSONObject(userInfos).toString();
        }
    }

    }
