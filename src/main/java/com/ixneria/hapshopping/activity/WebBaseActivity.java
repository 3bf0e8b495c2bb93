/*
 * Abstract base for web-backed screens. onCreate hides the action bar, tints the optional re_top
 * bar with SMApp.mainColor and then calls the subclass hook ininlayout. Subclasses supply their
 * layout through getConentLayout, which is inflated before ininlayout runs, so the hook can find
 * its views. The shared CustomProgress dialog is shown and updated through the progress methods
 * and dismissed in onDestroy. onResume and onPause forward to the Umeng and JPush agents.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.CustomProgress;
import com.ixneria.hapshopping.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Properties;

/**
 * 基础Activity
 */
@SuppressLint("NewApi")
public abstract class WebBaseActivity extends Activity {
	private ActionBar actionBar;
	protected CustomProgress dialog; // 加载进度提示框
	SMApp app;
	RelativeLayout re_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the window background cleared, only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(null);
		setContentView(getConentLayout());
		app = (SMApp) this.getApplication();
		actionBar = getActionBar();
		dialog = new CustomProgress(this);

		if (actionBar != null) {
			actionBar.hide();
		}

		re_top = (RelativeLayout) findViewById(R.id.re_top);
		// re_top is optional; layouts without it keep their own colours.
		if (re_top != null) {
			re_top.setBackgroundColor(SMApp.mainColor);
		}

		ininlayout();
	}

	// 得到状态栏是否可显
	private String getStatusBar() {
		Properties prop = new Properties();
		String visible = "0";
		InputStream in = com.android.volley.MainActivity.class
				.getResourceAsStream("/url.properties");
		try {
			prop.load(in);
			visible = prop.getProperty("isStatusBarVisible").trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return visible;
	}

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
	 * 可以点击背景取消对话框
	 * 
	 * @param content
	 */
	public void showProgressDialog(String content) {
		showProgressDialog(content, true);
	}

	/**
	 * 隐藏对话框
	 */
	public void hideProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	public abstract void ininlayout();

	public abstract int getConentLayout();

	protected void openActivity(Class<?> pClass, String name, String url) {
		Intent intent = new Intent(this, pClass);

		// A null url adds no extra, so the target finds no value under name.
		if (url != null) {
			intent.putExtra(name, url);
		}

		startActivity(intent);
	}

	protected void Toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// Each time any subclass screen resumes, this marks the app as running and broadcasts
		// Constant.broadCast_CloseMp3.
		SMApp.isRunning = true;
		Intent intent = new Intent(Constant.broadCast_CloseMp3);
		sendBroadcast(intent);
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		super.onResume();
	}

	public void onPause() {
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);

		super.onPause();
	}

}
