/*
 * Settings screen that shows the stored navigation-app choice, opens the map chooser when Baidu or
 * Gaode maps is installed, and logs the user out after confirmation. onResume reads naviType again
 * each time the screen comes back, so a choice made in ChooseMapActivity is shown on return.
 * Logout goes through showDialog, which hands an OnDialogClickListener to interactiveDialog. Only
 * onOk clears the ticket in UserStore, the database and SMApp before it opens LoginActivity.
 */
package com.ixneria.hapshopping.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.dialog.OnDialogClickListener;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.utils.Strs;

/**
 * 设置页面
 * 
 */
public class SetUpActivity extends BaseActivityForSwipeBack implements
		View.OnClickListener {
	/**
	 * Created on first use and reused for later dialogs; interactiveDialog dismisses it first if
	 * it is still showing.
	 */
	protected InteractiveDialog mInteractiveDlg;
	private UserStore userStore;
	private TextView te_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		findViewById(R.id.top_backs).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("设置");
		findViewById(R.id.btn_sure).setOnClickListener(this);
		// Shared by onResume, which reads naviType, and by the logout callback, which clears the
		// ticket.
		userStore = new UserStore(getApplicationContext());
		findViewById(R.id.re_choose).setOnClickListener(this);
		te_type = (TextView) findViewById(R.id.te_type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 0 is the default when nothing is stored, so the label reads ask; a value outside 0 to 2
		// leaves the label's layout text unchanged.
		int type = userStore.getInt("naviType", 0);
		switch (type) {
		case 0:
			te_type.setText("询问");
			break;
		case 1:
			te_type.setText("百度地图");
			break;
		case 2:
			te_type.setText("高德地图");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			this.finish();
			break;
		case R.id.btn_sure:// 退出登录按钮
			showDialog();
			break;
		case R.id.re_choose:
			// The chooser opens only when at least one of the two map packages is found; otherwise
			// only the toast appears.
			if (isHaveInstallMapApp()) {
				Intent intent = new Intent(this, ChooseMapActivity.class);
				this.startActivity(intent);
			} else {
				Toast("请安装高德地图或百度地图！");
			}
			break;
		default:
			break;
		}
	}

	private boolean isHaveInstallMapApp() {
		if (isInstallByread("com.baidu.BaiduMap")
				|| isInstallByread("com.autonavi.minimap")) {
			return true;
		} else {
			return false;
		}
	}

	/** 是否安装了指定包名的应用 **/
	private boolean isInstallByread(String packageName) {
		// Asks the package manager: other apps' data directories are not visible to this app.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 退出对话框 **/
	private void showDialog() {
		this.interactiveDialog("退出", "确定要退出登录?", new OnDialogClickListener() {
			@Override
			public void onOk() {
				// 发送退出广播
				Intent outIntent = new Intent(Strs.getOut);
				// The logout broadcast is sent before any local state is cleared.
				SetUpActivity.this.sendBroadcast(outIntent);

				Intent it = new Intent(SetUpActivity.this, LoginActivity.class);// 转入登录界面
				userStore.putString("ticket", "");// 清除票据
				userStore.commit();

				// 清除初始化数据
				DBSelectInfo select = new DBSelectInfo(getApplication());// 初始化类
				// Resets the running flag and the stored ticket in the database, to match the
				// cleared UserStore and SMApp values.
				select.UpdateIsRunning("0");
				select.insertTiket("");

				SMApp.ticket = "";// 清除全局对象票据
				SetUpActivity.this.startActivity(it);
				// 结束当前Activity
				SetUpActivity.this.finish();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/** 自定义弹框，可用于退出确认 **/
	protected void interactiveDialog(String title, String desc,
			OnDialogClickListener callBack) {

		// No dialog is shown for an activity that is already finishing, so the callback never runs
		// in that case.
		if (this.isFinishing())
			return;

		if (mInteractiveDlg == null) {
			mInteractiveDlg = new InteractiveDialog(this);
		} else if (mInteractiveDlg.isShowing()) {
			mInteractiveDlg.dismiss();
		}

		mInteractiveDlg.setTitle(title);
		mInteractiveDlg.setSummary(desc);
		mInteractiveDlg.setOnDialogClickListener(callBack);
		mInteractiveDlg.show();
	}
}
