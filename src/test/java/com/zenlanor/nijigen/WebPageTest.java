/*
 * Logs in, waits for the banner and taps its first page to open WebviewActivity. It then calls the
 * page's JavaScript interface directly through reflection, as page script would. getUserInfo must
 * answer with the user id, app version, keys and a signature. Once the page has moved to another
 * host it must answer nothing.
 */
package com.zenlanor.nijigen;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.youth.banner.Banner;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.WebviewActivity;
import com.zenlanor.nijigen.util.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A banner opens its web page; the page's JavaScript bridge toasts and hands out the user's info. */
public class WebPageTest extends AppTest {

    /**
     * Searches the view tree depth-first for the first Banner. It returns null when there is none,
     * which is what waitFor polls on.
     */
    private static Banner banner(View view) {
        if (view instanceof Banner) {
            return (Banner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Banner found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The interface object's class is only known at run time. getMethod finds public methods only,
     * and setAccessible lets the call through even when the declaring class itself is not public.
     */
    private static Object call(Object bridge, String method, String arg) throws Exception {
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(bridge, arg);
    }

    @Test
    public void bannerPageAndBridge() throws Exception {
        final MainActivity main = login("13716000021");
        waitFor("banners", new Callable<Boolean>() {
            public Boolean call() {
                return banner(main.getWindow().getDecorView()) != null;
            }
        });
        // the first banner (an H5 link) is the page at the left edge
        ViewPager pages = (ViewPager) banner(main.getWindow().getDecorView()).getChildAt(0);
        // The child laid out at left 0 is taken as the first page; the other pages sit further
        // right, at multiples of the pager's width.
        View first = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == 0) {
                first = pages.getChildAt(i);
            }
        }
        tap(first);
        WebviewActivity web = next(WebviewActivity.class);
        WebView view = web.findViewById(R.id.rampageWebView);
        assertEquals(server.baseUrl() + "/h5/about.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        Object bridge = shadowOf(view).getJavascriptInterface("nimeng");
        call(bridge, "clickOnAndroid", "报名成功");
        assertEquals("报名成功", toast());
        String data = "{\"activityId\":1}";
        // getUserInfo takes the request JSON as a string and answers with a JSON string.
        JSONObject info = new JSONObject((String) call(bridge, "getUserInfo", data));
        assertEquals(NijigenApplication.getCurrentUserId(), info.getInt("userid"));
        assertTrue(NijigenApplication.getCurrentUserId() > 0);
        assertEquals("1.1.1", info.getString("version"));
        assertEquals(ApiEndpoints.getAppId(), info.getString("appkey"));
        assertEquals(ApiEndpoints.getProductId(), info.getString("media_channel_id"));
        // The signature is the md5 of app id, app secret and the exact data string, joined in that
        // order, so any change to data changes sign.
        assertEquals(ApiEndpoints.md5(ApiEndpoints.getAppId() + ApiEndpoints.getAppSecret() + data), info.getString("sign"));

        // a link takes the page to another host: the bridge hands that page nothing
        shadowOf(view).getWebViewClient().onPageStarted(view, server.baseUrl().replace("127.0.0.1", "localhost") + "/h5/about.html", null);
        assertNull(call(bridge, "getUserInfo", data));
    }
}
