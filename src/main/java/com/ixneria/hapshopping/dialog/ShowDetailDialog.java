/*
 * Full-screen dialog that shows one GoodsModel's name, num and price in three text views from
 * dialog_showlogs. The constructor sizes the window and binds the views, so refreshPage can be
 * called right after construction. The tv_stop_scan view closes the dialog.
 */
package com.ixneria.hapshopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.model.GoodsModel;

public class ShowDetailDialog extends Dialog implements View.OnClickListener {

	private View mRootView;

	private TextView code,task_type,result;


	public ShowDetailDialog(Context context) {
		super(context, R.style.FullDialog);
		init(context);
	}

	private void init(Context context) {
		// The window is set to match the parent on both axes before the content is attached, on
		// top of the FullDialog style passed to super.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		mRootView = View.inflate(context, R.layout.dialog_showlogs, null);
		setContentView(mRootView);
		
		code = (TextView) mRootView.findViewById(R.id.code);
		task_type = (TextView) mRootView.findViewById(R.id.task_type);
		result = (TextView) mRootView.findViewById(R.id.result);
		
		setCancelable(true);
		
		mRootView.findViewById(R.id.tv_stop_scan).setOnClickListener(this);
	}
	
	/**
	 * Overwrites all three fields on every call; model is dereferenced directly, so it must not be
	 * null.
	 */
	public void refreshPage(GoodsModel model) {
		
		code.setText(model.getName());
		task_type.setText(model.getNum());
		result.setText(model.getPrice());
		
	}

	@Override
	public void onClick(View v) {

		// Only tv_stop_scan is given this listener, so the switch needs just one case.
		switch (v.getId()) {
		case R.id.tv_stop_scan:
			dismiss();
			break;
		}
	}

}
