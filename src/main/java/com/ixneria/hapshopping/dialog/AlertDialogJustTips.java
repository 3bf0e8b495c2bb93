/*
 * One-button tip dialog. The five-argument constructor supplies the content, the title and whether
 * Back may cancel, and onCreate builds the view from view_alert_dialog2 only when content was
 * given. The positive button dismisses the dialog first and then calls the OnAlterListener, if one
 * is set. setContent rewrites the message text and takes effect only after onCreate has found the
 * content view.
 */
package com.ixneria.hapshopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.api.interfaces;

public class AlertDialogJustTips extends Dialog {
	private interfaces.OnAlterListener AlterListener;

	private String titlecontent;

	private String title;

	private Button btn_positive;

	private Button btn_nagative;

	private String[] button;

	private boolean cancelable;

	TextView tv_content;

	public AlertDialogJustTips(Context context, String content, String title,
			int theme, boolean cancelable) {
		super(context, theme);

		// Null content, as with the one-argument constructor, makes onCreate skip all view wiring,
		// so the button gets no listener and Back keeps its default handling.
		this.titlecontent = content;
		this.title = title;
		this.cancelable = cancelable;

	}

	public AlertDialogJustTips(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_alert_dialog2);

		if (titlecontent != null) {

			TextView tv_title = (TextView) findViewById(R.id.title);

			// A null or empty title keeps whatever text the layout defines.
			if (title != null && !title.equals("")) {
				tv_title.setText(title);
			}

			tv_content = (TextView) findViewById(R.id.dialog_content);
			tv_content.setText(titlecontent);
			btn_positive = (Button) findViewById(R.id.btn_positive);

			btn_positive.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogJustTips.this.dismiss();
					if (AlterListener != null) {
						AlterListener.positive();
					}
				}
			});

			// Outside touches never close the dialog; Back is decided by keylistener instead.
			setCanceledOnTouchOutside(false);
			setOnKeyListener(keylistener);
		}

	}

	// 返回键：返回 true 时拦截该按键
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// Returning true consumes the first Back press, so the dialog stays open when
				// cancelable is false; repeated Back events and all other keys return false and
				// get default handling.
				return !cancelable;
				
			}
			return false;
		}

	};
	
	
	public void setAlterListener(interfaces.OnAlterListener alterListener) {
		this.AlterListener = alterListener;
	}

	public interfaces.OnAlterListener getAlterListener() {
		return AlterListener;
	}
	
	/**
	 * Wraps str in a fixed new-order message; before onCreate, tv_content is null and the call
	 * does nothing.
	 */
	public void setContent(String str){
		if (tv_content!=null) {
			tv_content.setText("您有新的"+str+"订单了!");
		}
	}

}
