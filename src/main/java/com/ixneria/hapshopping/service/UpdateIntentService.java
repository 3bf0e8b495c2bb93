/*
 * Downloads an update file in the background and broadcasts its progress. onHandleIntent reads the
 * file name and URL extras, calls FileUtil.createFile, then passes FileUtil.updateFile to
 * downloadUpdateFile. That method copies the HTTP body into the file in 1024-byte chunks, stops
 * early when the shared SMApp.isStopUpdateThread flag is set, and sends Strs.updateStrs
 * broadcasts.
 */
package com.ixneria.hapshopping.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.utils.FileUtil;
import com.ixneria.hapshopping.utils.Strs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateIntentService extends IntentService {
	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;
	private String app_name;
	private String app_url;
	/**
	 * 构造方法
	 */
	public UpdateIntentService() {
		super("UpdateIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		app_name = intent.getStringExtra("name");
		app_url = intent.getStringExtra("loadUrl");
		// Runs before FileUtil.updateFile is read on the next line.
		FileUtil.createFile(app_name);	
		try {	
			// 下载更新文件
			downloadUpdateFile(app_url, FileUtil.updateFile.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 下载更新文件
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int down_step = 1;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经通知的进度
		URL url = new URL(down_url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Asks for an uncompressed body so the content length counts the same bytes the loop
		// reads.
		conn.setRequestProperty("Accept-Encoding", "identity");
		totalSize = conn.getContentLength();
		InputStream inputStream = null;
		OutputStream os = null;
		try {
			inputStream = conn.getInputStream();
			os = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) != -1) {
				// The flag is checked after a read, so the chunk just read is dropped and the
				// partial file is kept.
				if (SMApp.isStopUpdateThread) {
					break;
				}
				os.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/**
				 * 每当下载进度超过down_step的时候，就去通知一下，然后把updateCount变大，以供下一次的增加 这是避免通知的过于频繁。
				 */
				if (updateCount == 0 || (long) downloadCount * 100 / totalSize - down_step >= updateCount) {
					// The step rises by one per broadcast, so "data" can trail the real percent:
					// with 10000 bytes total, 2048 read gives 20-1 >= 1 and the step becomes only
					// 2. The long cast keeps downloadCount*100 from overflowing int.
					updateCount += down_step;
					// 广播下载进度
					Intent localIntent = new Intent(Strs.updateStrs);
					localIntent.putExtra("data", updateCount);
					localIntent.putExtra("downloadCount", downloadCount);
					localIntent.putExtra("totalSize", totalSize);
					sendBroadcast(localIntent);
				}
			}
		} finally {
			if (conn != null) conn.disconnect();
			if (inputStream != null) inputStream.close();
			if (os != null) os.close();
		}
		return downloadCount;
	}
}
