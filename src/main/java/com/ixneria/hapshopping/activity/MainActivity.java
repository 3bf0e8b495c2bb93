/*
 * Hosts the main screen, where three tab bars swap fragments inside one container and a broadcast
 * receiver handles update-download progress, new-order notices and a request to close. ininlayout
 * wires the tabs, selects the home tab through a simulated click, registers the receiver, builds
 * the service intent, creates the wake lock and saves the ticket and device id. startPollService
 * and onNewIntent ask the activity manager which processes and services are running and start the
 * missing ones, the second one after a delay through mHandler. The wake lock is created in
 * ininlayout but used in onResume and onPause, so it must exist before the first onResume.
 */
package com.ixneria.hapshopping.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.api.interfaces;
import com.ixneria.hapshopping.dialog.AlertDialogJustTips;
import com.ixneria.hapshopping.dialog.UpDateDialog;
import com.ixneria.hapshopping.fragmengt.BaseFragment;
import com.ixneria.hapshopping.fragmengt.CountFragment;
import com.ixneria.hapshopping.fragmengt.ShouYeFragment;
import com.ixneria.hapshopping.fragmengt.UserCenterFragment;
import com.ixneria.hapshopping.service.UpdateIntentService;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.utils.FileUtil;
import com.ixneria.hapshopping.utils.Strs;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * fragment管理器
     */
    private FragmentManager manager;
    /**
     * fragment事物
     */
    private FragmentTransaction transaction;
    /**
     * fragment:个人中心
     */
    private BaseFragment userFrag;
    /**
     * Created on the first tap of the count tab and null until then, which is why hideFragments
     * checks each fragment for null.
     */
    private BaseFragment countFrag;
    /**
     * fragment:首页
     */
    private BaseFragment shouYeFrag;
    /**
     * The selected state of these three tab bars marks the active tab, and onClick sets exactly
     * one of them to true.
     */
    private LinearLayout li_wode;
    private LinearLayout li_count;
    private LinearLayout li_shouye;

    /**
     * Set by UpdateVersion; the receiver updates its progress bar only when this is non-null.
     */
    UpDateDialog chooseAlertDialog;
    /**
     * Built on the first openDialog call and reused for every later new-order notice.
     */
    AlertDialogJustTips alertDialogJustTips;
    private final int SDK_PERMISSION_REQUEST = 127;
    private DBSelectInfo dbSelectInfo;
    private String permissionInfo;
    /**
     * Explicit intent for UpdateCountService inside Strs.packageName, built once in ininlayout and
     * reused by startPollService and onNewIntent.
     */
    private Intent sevice;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void ininlayout() {
        manager=getSupportFragmentManager();
        li_count = (LinearLayout) findViewById(R.id.li_count);
        li_wode = (LinearLayout) findViewById(R.id.li_wode);
        li_shouye = (LinearLayout) findViewById(R.id.li_shouye);
        li_wode.setOnClickListener(this);
        li_count.setOnClickListener(this);
        li_shouye.setOnClickListener(this);
        // performClick runs onClick at once, so shouYeFrag is assigned before the receiver below
        // is registered; the ACTION_UpDateFirst branch calls into it without a null check.
        li_shouye.performClick();// 模拟一次点击，既进去后选择在简单页面
        registerBoradcastReceiver();
        sevice = new Intent();
        sevice.setComponent(new ComponentName(Strs.packageName, Strs.packageName + ".service.UpdateCountService"));
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; it is acquired in onResume and released in onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
			"My Lock");
        dbSelectInfo = new DBSelectInfo(getApplicationContext());
        // Runs only when both the ticket and the device id are non-empty. The device id is also
        // written to UserStore, and commit is what persists it.
        if (!TextUtils.isEmpty(SMApp.ticket)
                && !TextUtils.isEmpty(SMApp.deviceUuid)) {
            dbSelectInfo.insertTiketAndBaseTime(SMApp.ticket, "0", "0", "1",
                    SMApp.deviceUuid);
            UserStore us = new UserStore(getApplicationContext());
            us.putString("deviceUuid", SMApp.deviceUuid);
            us.commit();
        }
    }

	// 检查两个后台服务的进程和服务是否在运行，按需启动
	public void startPollService() {
		// The first service is started when either its process or its service is missing.
		boolean isRunningProcess = isProessRunning(getApplicationContext(),
			SMApp.Process_Name);
		boolean isRunningService = isServiceRunning(getApplicationContext(),
			SMApp.ServiceName);
		if (!isRunningProcess || !isRunningService) {
			startService(sevice);
			}
		// The second service is scheduled only when both its process and its service are missing,
		// and it starts 3000 ms later through mHandler.
		boolean isRunningProcess2 = isProessRunning(getApplicationContext(),
		SMApp.Process_Name2);
		boolean isRunningService2 = isServiceRunning(getApplicationContext(),
			SMApp.ServiceName2);
		if (!isRunningProcess2 && !isRunningService2) {
			mHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the checks of startPollService each time an intent is delivered to the existing
		// instance, so services that stopped in the meantime are started again.
		boolean isRunningProcess = isProessRunning(getApplicationContext(),
			SMApp.Process_Name);
		boolean isRunningService = isServiceRunning(getApplicationContext(),
			SMApp.ServiceName);
		if (!isRunningProcess || !isRunningService) {
			startService(sevice);
		}
		boolean isRunningProcess2 = isProessRunning(getApplicationContext(),
			SMApp.Process_Name2);
		boolean isRunningService2 = isServiceRunning(getApplicationContext(),
			SMApp.ServiceName2);
		if (!isRunningProcess2 && !isRunningService2) {
			mHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}


    /**
     * Listens for three actions: download progress, ACTION_UpDateFirst and the close request.
     * onDestroy must unregister this receiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Strs.updateStrs);
        myIntentFilter.addAction(Strs.getOut);
        myIntentFilter.addAction(SMApp.ACTION_UpDateFirst);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void openDialog() {
        if (alertDialogJustTips == null) {
            alertDialogJustTips = new AlertDialogJustTips(this, "您有新的订单了! ",
                    getResources().getString(R.string.app_name),
                    R.style.FullDialog, true);
        }
        // The listener is set again before every show. Tapping positive broadcasts
        // ACTION_ClOSE_MP3.
        if (alertDialogJustTips != null && !alertDialogJustTips.isShowing()) {
            alertDialogJustTips
                    .setAlterListener(new interfaces.OnAlterListener() {

                        @Override
                        public void positive() {
                            Intent i = new Intent(SMApp.ACTION_ClOSE_MP3);
                            sendBroadcast(i);
                        }

                        @Override
                        public void nagative() {
                        }
                    });
            alertDialogJustTips.show();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Strs.updateStrs)) {
                // Values missing from the intent default to 0.
                int countPercent = intent.getIntExtra("data", 0);
                int downloadCount = intent.getIntExtra("downloadCount", 0);
                int totalSize = intent.getIntExtra("totalSize", 0);
                if (chooseAlertDialog != null) {
                    // Sizes are divided by 1024 with integer division, so a downloadCount of 3000
                    // is shown as 2.
                    chooseAlertDialog.setProgressBar(countPercent,
                            downloadCount / 1024, totalSize / 1024);
                }
                // At exactly 100 percent, the installer is opened on FileUtil.updateFile with the
                // APK MIME type. FLAG_ACTIVITY_NEW_TASK is set because the start comes from a
                // receiver callback.
                if (countPercent == 100) {
                    Uri uri = Uri.fromFile(FileUtil.updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                }
            } else if (action.equals(SMApp.ACTION_UpDateFirst)) {
                if (intent != null) {
                    boolean isOpen = intent.getBooleanExtra("isOpen", false);
                    if (isOpen) {
                        openDialog();
                    }
                    // The three counters default to 0 when absent and are passed to the home
                    // fragment whether or not the dialog opened.
                    int gray_count = intent.getIntExtra("gray_count", 0);
                    int deliver_count = intent.getIntExtra("deliver_count", 0);
                    int finish_count = intent.getIntExtra("finish_count", 0);
                    shouYeFrag.uodate(gray_count, deliver_count, finish_count);
                }
            } else if (action.equals(Strs.getOut)) {
                Log.i("KKK", "关闭mainActivity");
                // Closes this activity when another component broadcasts Strs.getOut.
                finish();
            }
        }
    };
    @Override
    public int getConentLayout() {
        return R.layout.activity_main;
    }


    @Override
    public void onClick(View v) {
        // Each click opens a fresh transaction, hides every fragment created so far, and then
        // shows only the chosen one.
        transaction=manager.beginTransaction();
        hideFragments();
        switch (v.getId()) {
            case R.id.li_count:
                // Each fragment is added to home_mode_box only on its first selection; after that
                // it is only shown, so its instance and state survive tab switches.
                if (countFrag == null) {
                    countFrag= CountFragment.builder(null);
                    transaction.add(R.id.home_mode_box, countFrag);
                } else {
                    transaction.show(countFrag);
                }
                li_shouye.setSelected(false);
                li_wode.setSelected(false);
                li_count.setSelected(true);
                break;
            case R.id.li_wode:
                if (userFrag == null) {
                    userFrag= UserCenterFragment.builder(null);
                    transaction.add(R.id.home_mode_box, userFrag);
                } else {
                    transaction.show(userFrag);
                }
                li_shouye.setSelected(false);
                li_wode.setSelected(true);
                li_count.setSelected(false);
                break;
            case R.id.li_shouye:
                if (shouYeFrag == null) {
                    shouYeFrag= ShouYeFragment.builder(null);
                    transaction.add(R.id.home_mode_box, shouYeFrag);
                } else {
                    transaction.show(shouYeFrag);
                }
                li_shouye.setSelected(true);
                li_wode.setSelected(false);
                li_count.setSelected(false);
                // Only the home tab changes the status bar color; the other tabs leave whatever
                // color was set last.
                changeToolsBarBackGround("#289ffd");
                break;
            default:
                break;
        }
        // Every tab click, even one that matches no case, broadcasts ACTION_ClOSE_MP3 before the
        // transaction is committed.
        Intent i = new Intent(SMApp.ACTION_ClOSE_MP3);
        sendBroadcast(i);
        transaction.commit();
    }
    /**
     * 隐藏所有的fragment
     */
    private void hideFragments() {
        if (shouYeFrag != null) {
            transaction.hide(shouYeFrag);
        }
        if (userFrag != null) {
            transaction.hide(userFrag);
        }
        if (countFrag != null) {
            transaction.hide(countFrag);
        }
    }

    private void changeToolsBarBackGround(String colorSTR) {
        try {
            // Status bar coloring needs Lollipop or newer. A malformed color string makes
            // parseColor throw, and that exception is caught and logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(colorSTR));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back opens the home screen instead of finishing, and returning true consumes the key, so
        // this activity stays alive in the background.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            b=true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    public void UpdateVersion(final String about, final String versionName,
                              final String android_download_url) {
        // Builds a new dialog on each call, replacing any earlier one, so progress broadcasts
        // update the latest dialog.
        chooseAlertDialog = new UpDateDialog(this, about, getResources()
                .getString(R.string.nav_update_note), versionName,
                R.style.FullDialog);
        chooseAlertDialog
                .setAlterListener(new interfaces.OnAlterListener() {
                    @Override
                    public void positive() {
                        // Clears the stop flag, then starts UpdateIntentService with the app name
                        // and download URL. Its progress comes back through Strs.updateStrs
                        // broadcasts.
                        SMApp.isStopUpdateThread = false;
                        Toast.makeText(MainActivity.this, "正在下载新版本，请稍后!",
                                Toast.LENGTH_LONG).show();
                        Intent i = new Intent(MainActivity.this,
                                UpdateIntentService.class);
                        i.putExtra("name", getResources().getString(
                                R.string.app_name));
                        i.putExtra("loadUrl", android_download_url);
                        startService(i);
                    }

                    @Override
                    public void nagative() {
                        // Declining sets the shared stop flag to true.
                        SMApp.isStopUpdateThread = true;
                    }
                });
        chooseAlertDialog.show();
    }

	public static boolean isProessRunning(Context context, String proessName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		// Every process is scanned without breaking early, and the result is true when any process
		// name equals the given name exactly.
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(proessName)) {
				isRunning = true;

			}
		}
		return isRunning;
	}

	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(60);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			if (runningServiceInfo.service.getClassName().equals(serviceName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}
    @Override
    protected void onDestroy() {
        Log.i("KKK", "onDestroy");
        unregisterReceiver(mBroadcastReceiver);
		// Dropping pending messages keeps a delayed Service1 start from firing after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null); // 清空Handler所有消息和回调,不用一条条去清
        super.onDestroy();
    }

	@Override
	public void onPause() {
		// Each release pairs with the acquire in onResume, so the screen is held on only while
		// this activity is in the foreground.
		wakeLock.release();
		super.onPause();
	}

	@Override
	public void onResume() {
		wakeLock.acquire();
		if (dbSelectInfo != null) {
			// Each resume writes "1" through UpdateIsLooping, as long as the database helper was
			// created in ininlayout.
			dbSelectInfo.UpdateIsLooping("1");
		}
		super.onResume();
	}
	/**
	 * Any message starts Service1 without checking msg.what. In this activity, message 1 is the
	 * only one sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent sevice = new Intent();
			sevice.setComponent(new ComponentName(Strs.packageName,Strs.packageName+".service.Service1"));
			startService(sevice);
		}
	};
}
