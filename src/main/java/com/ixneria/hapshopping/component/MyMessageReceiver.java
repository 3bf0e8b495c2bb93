/*
 * Handles push SDK callbacks, and acts only on notifications whose "extras" JSON carries a
 * non-empty voice_mp3 value. The other callbacks just log their arguments. For a matching
 * notification, onNotification saves the url, js_url, summary and title into a JPushStore. It
 * posts a JumpNewPageEvent over EventBus when SMApp.isRunning is set. It then starts the service
 * named by Constant.packageName and Constant.mainServiceName, passing the audio address and its
 * metadata. The store is created on the first matching notification and reused by the same
 * receiver instance afterwards.
 */
package com.ixneria.hapshopping.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.store.JPushStore;
import com.ixneria.hapshopping.utils.Constant;
import com.ixneria.hapshopping.utils.JumpNewPageEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {
	// 消息接收部分的LOG_TAG
	public static final String REC_TAG = "receiver";

	/**
	 * Created with the context of the first qualifying notification, then kept for later ones.
	 */
	private JPushStore store;
	
	/**
	 * Set to true while a voice notification is being handled and back to false at the end of that
	 * pass; an exception thrown in between skips the reset.
	 */
	private boolean isRunning = false;

	
	@Override
	public void onNotification(Context context, String title, String summary,
			Map<String, String> extraMap) {
		try {
			if (extraMap != null) {
				// A missing "extras" entry or invalid JSON throws here, and the catch at the end
				// logs it and drops the notification.
				JSONObject json_msg = new JSONObject(
						extraMap.get("extras"));
				
				String voice_mp3 = json_msg.optString("voice_mp3");

				// optString returns an empty string for a missing key, so a notification without
				// voice_mp3 does nothing beyond parsing its extras.
				if (!TextUtils.isEmpty(voice_mp3)) {
					
					isRunning = true;
					
					if (store == null) {
						store = new JPushStore(context);
					}
					
					String url = json_msg.optString("url");
					// The four values are written with putString and followed by a single commit
					// call.
					store.putString("url", url);

					int voice_second = json_msg.optInt("voice_second");
					String js_url = json_msg.optString("js_url");
			
					String mp3_label = json_msg.optString("mp3_label");
					
					store.putString("js_url", js_url);
					store.putString("msg", summary);
					store.putString("title", title);
					store.commit();
					
					// The page jump event is posted only when SMApp.isRunning is set, while the
					// stored values above are written either way.
					if (SMApp.isRunning) {
						// 进入页面
						EventBus.getDefault().post(
								new JumpNewPageEvent(title, summary, js_url, voice_second));
					}

				
					// 播放音乐
					if (!TextUtils.isEmpty(voice_mp3)) {

						// An explicit component intent; isJpsh marks the start as coming from this
						// push path, and voice_second is 0 when the JSON lacks it, since optInt
						// supplies that default.
						Intent sevice = new Intent();
						sevice.setComponent(new ComponentName(
								Constant.packageName,
								Constant.mainServiceName));

						sevice.putExtra("mp3_label", mp3_label);
						sevice.putExtra("loadUrl", voice_mp3);
						sevice.putExtra("voice_second", voice_second);
						sevice.putExtra("isJpsh", true);

						context.startService(sevice);
						

					}
					isRunning = false;
				}
			}

		} catch (Exception e) {
			// Logged with the stack trace under REC_TAG, so the callback itself never propagates
			// an exception.
			Log.e(REC_TAG, "onNotification", e);
		}
	}

	/**
	 * 应用处于前台时通知到达回调。
	 */
	@Override
	protected void onNotificationReceivedInApp(Context context, String title,
			String summary, Map<String, String> extraMap, int openType,
			String openActivity, String openUrl) {
		Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : "
				+ summary + "  " + extraMap + " : " + openType + " : "
				+ openActivity + " : " + openUrl);
	}

	/**
	 * 推送消息到达回调。
	 */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:"
				+ cPushMessage.getContent());
	}

	/**
	 * 通知点击回调。
	 */
	@Override
	public void onNotificationOpened(Context context, String title,
			String summary, String extraMap) {
		Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : "
				+ summary + " : " + extraMap);
	}

	/**
	 * 通知删除回调
	 */
	@Override
	public void onNotificationRemoved(Context context, String messageId) {
		Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
	}

	/**
	 * 无跳转动作的通知点击回调。
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context,
			String title, String summary, String extraMap) {
		Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title
				+ " : " + summary + " : " + extraMap);

	}

}
