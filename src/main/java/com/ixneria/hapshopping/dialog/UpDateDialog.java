/*
 * Update prompt dialog. When content is set, onCreate splits the release notes into rows for a
 * ListView through UpdateAdapter and shows the version name. The positive button hides the list,
 * reveals the progress area and calls the listener's positive only once, showing a toast on later
 * presses. The negative button dismisses the dialog and calls nagative. Progress is then pushed in
 * through setProgressBar, which dismisses the dialog at 100, and a separate pair of fields samples
 * received traffic for a speed figure.
 */
package com.ixneria.hapshopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.adapter.UpdateAdapter;
import com.ixneria.hapshopping.api.interfaces;

public class UpDateDialog extends Dialog {
	private interfaces.OnAlterListener AlterListener;

	private String titlecontent;

	private String title;

	private String versionName;

	private Button btn_positive;

	private Button btn_nagative;

	private ProgressBar mProgressBar;

	private TextView jindu;

	private TextView jindu2;

	private ListView listview;

	private Context _context;

	/**
	 * Becomes true on the first positive click and is never reset, so positive reaches the
	 * listener at most once per dialog instance.
	 */
	private boolean isLoading = false;

	private LinearLayout li_pro;

	/**
	 * count is a percentage for the bar and the label, while downloadCount and totalSize are shown
	 * as downloaded/total kb; for example, 40, 512 and 1280 show 40% and 512/1280kb. The views
	 * exist only after onCreate has run with content, and only exactly 100 closes the dialog.
	 */
	public void setProgressBar(int count, int downloadCount, int totalSize) {

		mProgressBar.setProgress(count);
		jindu.setText(downloadCount + "/" + totalSize + "kb");
		jindu2.setText(count + "%");

		if (count == 100) {
			UpDateDialog.this.dismiss();
		}

	}

	public UpDateDialog(Context context) {
		super(context);

		_context = context;
	}

	public UpDateDialog(Context context, String content, String versionName,
			int theme) {
		super(context, theme);

		this.titlecontent = content;
		this.versionName = versionName;
		_context = context;
	}

	public UpDateDialog(Context context, String content, String title,
			String versionName, int theme) {
		super(context, theme);

		this.titlecontent = content;
		this.versionName = versionName;
		this.title = title;
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_update_dialog);

		// Without content, as with the one-argument constructor, nothing is bound, so
		// setProgressBar must not be called in that case.
		if (titlecontent != null) {

			TextView tv_title = (TextView) findViewById(R.id.title);
			TextView versions = (TextView) findViewById(R.id.versionname);

			versions.setText(versionName);

			li_pro = (LinearLayout) findViewById(R.id.li_pro);

			mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
			jindu = (TextView) findViewById(R.id.jindu);
			jindu2 = (TextView) findViewById(R.id.jindu2);
			listview = (ListView) findViewById(R.id.listview);

			UpdateAdapter adapter = new UpdateAdapter(
					_context.getApplicationContext());

			// The notes arrive as one string with lines separated by "<br />\r\n"; text without
			// that separator yields a single list row.
			String strs[] = titlecontent.split("<br />\r\n");

			adapter.setList(strs);

			listview.setAdapter(adapter);
			listview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 列表项点击无高亮

			if (title != null && !title.equals("")) {
				tv_title.setText(title);
			}

			btn_positive = (Button) findViewById(R.id.btn_positive);

			btn_positive.setText(getContext().getResources().getString(
					R.string.action_positive));

			btn_positive.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isLoading) {
						isLoading = true;

						// The release notes list is swapped for the progress area before the
						// listener starts its work.
						listview.setVisibility(View.GONE);
						li_pro.setVisibility(View.VISIBLE);

						if (AlterListener != null) {
							AlterListener.positive();
						}

					} else {
						Toast.makeText(_context, "正在下载，请稍后...",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			btn_nagative = (Button) findViewById(R.id.btn_nagative);

			btn_nagative.setText(getContext().getResources().getString(
					R.string.action_negative));

			btn_nagative.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					UpDateDialog.this.dismiss();
					if (AlterListener != null) {
						AlterListener.nagative();
					}
				}
			});

			// Outside touches never dismiss the dialog, so before 100% only the negative button or
			// the default Back handling closes it.
			setCanceledOnTouchOutside(false);
		}

	}

	public void setAlterListener(interfaces.OnAlterListener alterListener) {
		this.AlterListener = alterListener;
	}

	public interfaces.OnAlterListener getAlterListener() {
		return AlterListener;
	}

	/**
	 * The previous sample for showNetSpeed: received traffic in KB, and the wall-clock time in
	 * milliseconds.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;

	private long getTotalRxBytes() {
		// Gives 0 when per-uid statistics are unsupported; otherwise it gives the device-wide
		// total of received bytes divided by 1024.
		return TrafficStats.getUidRxBytes(_context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
	}

	private long showNetSpeed() {

		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// KB per second is the KB delta times 1000 over the elapsed milliseconds; for example, 300
		// KB over 1500 ms gives 200. The first call measures against the zero initial values, and
		// every call then stores the new sample.
		long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;

		return speed;

	}
}
