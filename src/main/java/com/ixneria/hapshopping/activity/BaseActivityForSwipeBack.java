/*
 * Base for secondary screens: one progress dialog per activity, closed whenever the screen pauses
 * or is destroyed, plus Umeng session calls paired across resume and pause.
 */
package com.ixneria.hapshopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.CustomProgress;
import com.umeng.analytics.MobclickAgent;

/**
 * 二级页面的基类: progress dialog and toast helpers. Subclasses set their own layout in onCreate.
 */
public class BaseActivityForSwipeBack extends Activity {

    private CustomProgress dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, so the null checks below make show and hide do nothing if they are called
        // before onCreate.
        dialog = new CustomProgress(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sends ACTION_ClOSE_MP3 so the alert sound stops when a screen comes to the
        // front.
        Intent i = new Intent(SMApp.ACTION_ClOSE_MP3);
        sendBroadcast(i);
        // Umeng counts a session from this onResume to the matching onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding on pause keeps a dialog from staying up over the next screen.
        hideProgressDialog();
        MobclickAgent.onPause(this);
    }

    public void showProgressDialog(String content, boolean isCancelable) {
        if (dialog != null) {
            dialog.setMessage(content);
            dialog.setCancelable(isCancelable);
            dialog.show();
        }
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super, so the dialog's window is gone before the activity is torn down.
        hideProgressDialog();
        super.onDestroy();
    }

    public void Toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

}
