/*
 * Base for the app's screens. Each creation reports app start to the push agent, and resume and
 * pause are forwarded to the analytics agent. The status bar is recolored whenever a layout is
 * set. The current user id is kept in saved instance state, so a recreated activity writes it back
 * into NijigenApplication.
 */
package com.zenlanor.nijigen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.zenlanor.nijigen.NijigenApplication;
import com.zenlanor.nijigen.R;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统计
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Applied right after the layout is in place, so subclasses that call setContentView(int)
        // get the color without any further call. They can override applyStatusBarColor to change
        // it.
        applyStatusBarColor();
    }

    //设置statusBar颜色
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(NijigenApplication.getInstance(), R.color.colorPrimary),0);
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPause(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "userId" so that onRestoreInstanceState can put it back when the activity
        // is recreated.
        outState.putInt("userId", NijigenApplication.getCurrentUserId());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, so a bundle without "userId" sets the
            // current user id to 0.
            NijigenApplication.setCurrentUserId(savedInstanceState.getInt("userId"));
        }
    }
}
