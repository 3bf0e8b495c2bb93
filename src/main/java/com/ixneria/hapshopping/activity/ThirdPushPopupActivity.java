/*
 * Handles opened system notifications through the AndroidPopupActivity base and hands control
 * straight to LauncherActivity. onCreate starts LauncherActivity in a new task and finishes this
 * activity. onSysNoticeOpened joins title and content with the separator <&&> and posts the result
 * to mHandler, which splits it back into the two text views.
 */
package com.ixneria.hapshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.ixneria.hapshopping.R;

import java.util.Map;

public class ThirdPushPopupActivity extends AndroidPopupActivity {
	final String TAG = "ThirdPushPopupActivity";

	/**
	 * 启动ThirdPushPopupActivity
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, ThirdPushPopupActivity.class);
		// NEW_TASK lets a caller whose context is not an activity start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launcherIntent = new Intent(this, LauncherActivity.class);
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launcherIntent);
		finish();

		setContentView(R.layout.demo_activity_third_push);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
	}

	TextView title;
	TextView content;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Example: title A and content B arrive as A<&&>B and split into two parts. An empty
			// content gives one part, because split drops trailing empty strings. A separator
			// inside either text gives more than two parts. In both of those cases the views stay
			// unchanged.
			String[] list = msg.obj.toString().split("<&&>");
			if (list.length == 2) {
				title.setText(list[0]);
				content.setText(list[1]);
			}
		};
	};
	
	@Override
	protected void onSysNoticeOpened(String title, String content,
			Map<String, String> extraMap) {
		mHandler.sendMessage(mHandler.obtainMessage(0, title + "<&&>" + content));
	}
}
