// Stand-in for Umeng push (its service can't be reached here): registration, handlers and aliases; deliver and openNotification play the push service's part.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private String deviceToken;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private String alias;
    private String aliasType;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
        }
        callback.onSuccess(deviceToken);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        this.alias = alias;
        this.aliasType = type;
        callBack.onMessage(true, "");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean set = alias.equals(this.alias) && type.equals(aliasType);
        if (set) {
            this.alias = null;
            this.aliasType = null;
        }
        callBack.onMessage(set, set ? "" : "alias not set");
    }

    /** The alias last added and not removed, or null. */
    public String getAlias() {
        return alias;
    }

    public String getAliasType() {
        return aliasType;
    }

    /** Hands a pushed message to the message handler, as the push service does when one arrives. */
    public void deliver(UMessage msg) {
        messageHandler.handleMessage(context, msg);
    }

    /** Hands a message to the click handler, as a tap on its notification does. */
    public void openNotification(UMessage msg) {
        notificationClickHandler.handleMessage(context, msg);
    }
}
