/*
 * Base for screens that supply a layout id and an initialization hook, and that share one progress
 * dialog and one DBSelectInfo. onCreate sets the layout and calls ininlayout, and only then
 * creates the dialog and DBSelectInfo. Each resume broadcasts the close-audio action and reports
 * to analytics. Pause and destroy dismiss the dialog.
 */
package com.ixneria.hapshopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.CustomProgress;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 可点击返回隐藏对话框的基类
 *
 */
public abstract class BaseActivityForProgressDialog extends Activity {


    private CustomProgress dialog;
    DBSelectInfo dbSelectInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);// 移除Theme默认的背景
        setContentView(getConentLayout());
        // ininlayout runs before dialog and dbSelectInfo are assigned, so both are still null
        // inside it, and a showProgressDialog call there does nothing.
        ininlayout();
        dialog = new CustomProgress(this);
        dbSelectInfo=new DBSelectInfo(getApplication());
    }
    public abstract void ininlayout();

    public abstract int getConentLayout();

    @Override
    public void onResume() {
        super.onResume();
        Intent i = new Intent(SMApp.ACTION_ClOSE_MP3);
        sendBroadcast(i);
        MobclickAgent.onResume(this);

    }


    @Override
    public void onPause() {
        super.onPause();

        hideProgressDialog();
        MobclickAgent.onPause(this);

    }


    /**
     * Does nothing while the dialog is not yet created; cancelability is set on every show, so
     * each caller decides it.
     */
    public void showProgressDialog(String content, boolean isCancelable) {
        if (dialog != null) {
            dialog.setMessage(content);
            dialog.setCancelable(isCancelable);
            dialog.show();
        }
    }

    public void updateProgressContent(String content) {
        if (dialog != null) {
            dialog.setMessage(content);
        }

    }

    /**
     * Cancelable by default.
     */
    public void showProgressDialog(String content) {
        showProgressDialog(content, true);
    }


    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();


    }


    public void Toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


}
