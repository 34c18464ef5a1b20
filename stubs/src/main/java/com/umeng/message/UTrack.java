// Stand-in for Umeng push (its service can't be reached here): UTrack with the alias callback; tracked clicks are only kept here (getTrackedClicks), not sent anywhere.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
    private static final UTrack INSTANCE = new UTrack();
    private final List<UMessage> trackedClicks = new ArrayList<>();

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
        trackedClicks.add(msg);
    }

    /** The messages whose click was tracked, oldest first. */
    public List<UMessage> getTrackedClicks() {
        return trackedClicks;
    }
}
