/*
 * Sets up process-wide services when the app starts: pull-to-refresh defaults when the class
 * loads, share platform keys at construction, and then, in onCreate, the push client with its
 * click and message handlers, a fixed thread pool, the HTTP client with common headers, and
 * analytics encryption. Push messages styled "up" or "system" are stored in local tables as they
 * arrive. A tapped notification passes its style either to the main screen or to a fresh launch.
 * Static fields hold the instance, the executor, the logged-in user id and a foreground flag,
 * shared by any caller; the instance and executor stay null until onCreate runs. A video proxy
 * cache is built lazily on first request.
 */
package com.zenlanor.nijigen;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.common.AppUtils;
import com.zenlanor.nijigen.tools.Logger;
import com.zenlanor.nijigen.db.SystemMessage;
import com.zenlanor.nijigen.db.SystemMessageManager;
import com.zenlanor.nijigen.db.UpHistory;
import com.zenlanor.nijigen.db.UpHistoryManager;
import com.zenlanor.nijigen.util.ApiEndpoints;
import com.danikula.videocache.HttpProxyCacheServer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class NijigenApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before that.
     */
    private static NijigenApplication instance;

    /**
     * Changed only through setForeground; nothing in this class sets it on its own.
     */
    private static boolean foreground = false;

    static {
      // This static initializer runs once when the class loads, before any layout is inflated, so
      // every SmartRefreshLayout without its own header gets this one.
      SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
        @NonNull
        @Override
        public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
            //设置 Header
          layout.setHeaderHeight(48.0F);
          // Refresh and load-more are switched on for each layout whose header is built through
          // this creator.
          layout.setEnableRefresh(true);
          layout.setEnableLoadmore(true);

          return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
        }
      });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
          @Override
          public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
            layout.setEnableRefresh(true);
            layout.setEnableLoadmore(true);
            layout.setFooterHeight(24.0F);
              // The footer is half the header's height, 24 against 48, and has an 18-size title.
              return new ClassicsFooter(context).setTextSizeTitle(18.0F);
          }
        });
    }

    //线程池默认大小
    private static final int THREAD_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 3
        + 2;
    /**
     * Stays null until onCreate calls initExecutor. The pool size is three threads per available
     * core plus two, so 4 cores give 4*3+2 = 14 threads.
     */
    private static ExecutorService executor = null;

    /**
     * Created on the first getProxy call and reused after that.
     */
    private HttpProxyCacheServer proxy;

    public NijigenApplication() {
        // Share platform keys are registered in the constructor, so they are in place before
        // onCreate calls UMShareAPI.get.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("", "", "");
    }

    public static NijigenApplication getInstance() {
        return instance;
    }

    /**
     * The logged-in user's id; -1 while nobody is logged in.
     */
    private static int currentUserId = -1;

    @Override
  public void onCreate() {
    super.onCreate();
        // Set before the push handlers are registered, because the click handler passes instance
        // to AppUtils.
        instance = this;
        UMShareAPI.get(this);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {

                // The token is only logged here; it is not stored.
                Logger.log("deviceToken",deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Logger.log("register fail", "s:" + errorCode + "s1:" + errorMessage);
            }
        });
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                String type = null;
                // Keys in the extras map are unique, so the loop leaves type as the value under
                // "style", or null when that key is absent.
                Iterator<Map.Entry<String, String>> it = msg.extra.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> map_item = it.next();
                    type = map_item.getKey().equals("style")?
                        map_item.getValue():type;
                }
                Logger.log("launchApp", msg.extra.toString());
                // type may be null here and is passed on unchanged in both branches.
                if (AppUtils.isAppAlive(instance,"com.zenlanor.nijigen")) {
                    // 应用启动状态，直接跳转到主页
                    MainActivity.start(context,type);
                }else {
                    // 未启动，先启动app
                    AppUtils.startApp(instance,new ComponentName("com.zenlanor.nijigen",
                            "com.zenlanor.nijigen.activity.WelcomeActivity"),type);
                }
            }

            //处理通知消息点击动作
            @Override
            public void openUrl(Context context, UMessage msg) {
                // This handler and the two below only log the extras; no navigation happens for
                // these actions.
                Logger.log("openUrl", msg.extra.toString());
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Logger.log("openActivity", msg.extra.toString());
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger.log("dealWithCustomAction", msg.extra.toString());

            }

        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Called for each incoming notification. The message is stored according to its
                // style before the default notification is built, so the history fills even if the
                // user never taps it.
                Logger.log("hander", "messageHandler(处理自定义消息)");
                Logger.log("hander", msg.custom);
                String type = null;
                Iterator<Map.Entry<String, String>> it = msg.extra.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> map_item = it.next();
                    type = map_item.getKey().equals("style")?
                            map_item.getValue():type;
                }
                // A null type or any other style skips both branches, and only the notification is
                // produced.
                if ("up".equals(type)){
                    UpHistory upHistory = new UpHistory();
                    upHistory.setStyle(type);
                    upHistory.setRead(false);
                    // Extras keys not listed below are ignored, and a missing key leaves that
                    // field unset on the record.
                    Iterator<Map.Entry<String, String>> iterator = msg.extra.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();

                        if (key.equals("picpath")) {
                            upHistory.setPicpath(entry.getValue());
                        } else if (key.equals("time")) {
                            // The time is copied as the sender's string, unlike system messages,
                            // which are stamped with the local receipt time.
                            upHistory.setTime(entry.getValue());
                        } else if (key.equals("title")) {
                            upHistory.setTitle(entry.getValue());
                        } else if (key.equals("nickname")) {
                            upHistory.setNickname(entry.getValue());
                        } else if (key.equals("userId")) {
                            upHistory.setUserId(entry.getValue());
                        } else if (key.equals("titleImg")) {
                            upHistory.setTitleImg(entry.getValue());
                        } else if (key.equals("contentId")) {
                            upHistory.setContentId(entry.getValue());
                        } else if (key.equals("channelId")) {
                            upHistory.setChannelId(entry.getValue());
                        }
                    }
                    // A new manager is created for each message using the callback's context.
                    new UpHistoryManager(context).insertUpHistory(upHistory);
                }else if ("system".equals(type)){
                    SystemMessage systemMessage = new SystemMessage();
                    systemMessage.setRead(false);
                    // Milliseconds since the epoch at the moment the message is handled on the
                    // device.
                    systemMessage.setTime(System.currentTimeMillis());
                    Iterator<Map.Entry<String, String>> iterator = msg.extra.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();

                        if (key.equals("sys_title")) {
                            systemMessage.setTitle(entry.getValue());
                        }else if (key.equals("sys_description")) {
                            systemMessage.setContent(entry.getValue());
                        }
                    }
                    new SystemMessageManager(context).insert(systemMessage);
                }
                // The parent handler's notification is returned unchanged for every style.
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Logger.log("deal with custom message","deal with custom message");
                // Posting to the main looper makes the tracking and logging run on the main
                // thread, whatever thread delivered the callback.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Logger.log("custom message", msg.custom);
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        // The executor is created here, so getExecutor returns null to anything that calls it
        // before onCreate.
        initExecutor();

        //全局的请求头信息
        HttpHeaders httpHeaders = new HttpHeaders();
        // These header values are read once at startup and shared by every request made through
        // the client.
        httpHeaders.put("appkey", ApiEndpoints.getAppId());
        httpHeaders.put("media_channel_id", ApiEndpoints.getProductId());
        httpHeaders.put("version", AppUtils.getVersionName(getApplicationContext()));
        // The timestamp is computed once, so every request carrying these headers sends the launch
        // time, not its own send time.
        httpHeaders.put("timestamp", System.currentTimeMillis() + "");
        // init must run before the instance is configured below.
        OkGo.init(this);
        try {
            // Each timeout is 6000 ms, or 6 seconds. A cached response is used when one exists,
            // and the network is hit only otherwise, with one retry.
            OkGo.getInstance()
                    .debug("OkGo", Level.OFF, false)
                    .setConnectTimeout(6000L)                               //全局的连接超时时间
                    .setReadTimeOut(6000L)                    //全局的读取超时时间
                    .setWriteTimeOut(6000L)                    //全局的写入超时时间
                    .setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST)         //全局的缓存模式
                    .setCacheTime(-1L)     //设置缓存时间，永不过期
                    .setRetryCount(1)                                           //全局的重试次数
                    .addCommonHeaders(httpHeaders);        //全局的请求头信息
        } catch (Exception e) {
            // A failure is only printed, and startup carries on to the analytics setting.
            e.printStackTrace();
        }
        // Turns on encryption for the data the analytics library sends.
        MobclickAgent.enableEncrypt(true);
  }
    private void initExecutor() {
        //创建一个固定大小的线程池
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }
    /**
     * Returns the shared pool created in onCreate; callers share one fixed set of threads.
     */
    public static ExecutorService getExecutor() {
        return executor;
    }
    public static int getCurrentUserId() {
        return currentUserId;
    }
    /**
     * Any caller may change this; setting -1 returns to the logged-out state.
     */
    public static void setCurrentUserId(int userId) {
        NijigenApplication.currentUserId = userId;
    }
    public static boolean isForeground() {
        return foreground;
    }
    public static void setForeground(boolean foreground) {
        NijigenApplication.foreground = foreground;
    }
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires the context's application to be this class, otherwise a
        // ClassCastException is thrown.
        NijigenApplication app = (NijigenApplication) context.getApplicationContext();
        // The first call builds the proxy and stores it on the application; later calls return
        // that same object.
        return app.proxy == null ? (app.proxy = app.createProxy()) : app.proxy;
    }

    private HttpProxyCacheServer createProxy() {
        // The disk cache limit is 1024*1024*1024 = 1,073,741,824 bytes, one gibibyte.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024L * 1024 * 1024)
                .build();
    }

}
