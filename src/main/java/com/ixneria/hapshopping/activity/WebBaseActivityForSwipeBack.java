/*
 * Base for web sub-screens: one progress dialog whose text can change while it is shown, EventBus
 * registration for the activity's lifetime, and on each resume a flag in SMApp plus the
 * close-sound broadcast. Umeng and JPush calls are paired across resume and pause.
 */
package com.ixneria.hapshopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.CustomProgress;
import com.ixneria.hapshopping.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 网页子页面的基类: progress dialog and toast helpers, like WebBaseActivity. Subclasses set their
 * own layout in onCreate. Subclasses receive EventBus events through their onEventMainThread
 * methods, so the base registers them while they exist.
 */
public class WebBaseActivityForSwipeBack extends Activity {
    private CustomProgress dialog; // 加载进度提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new CustomProgress(this);
        // Registered here and unregistered in onDestroy, so EventBus holds no reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    public void showProgressDialog(String content, boolean isCancelable) {
        if (dialog != null) {
            dialog.setMessage(content);
            dialog.setCancelable(isCancelable);
            dialog.show();
        }
    }

    /**
     * Changes the text of an open dialog without showing or hiding it, for progress updates.
     */
    public void updateProgressContent(String content) {
        if (dialog != null) {
            dialog.setMessage(content);
        }
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void Toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // Set on every resume, in state that SMApp shares across the app.
        SMApp.isRunning = true;
        // The same action as SMApp.ACTION_ClOSE_MP3, so a sound that DownLoadIntentService is
        // playing stops when this screen appears.
        Intent intent = new Intent(Constant.broadCast_CloseMp3);
        sendBroadcast(intent);
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
