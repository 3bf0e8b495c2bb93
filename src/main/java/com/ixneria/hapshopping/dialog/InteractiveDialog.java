/*
 * Two-button confirm dialog. The constructor applies the interactiveDialog style and inflates
 * R.layout.dialog through the overridden setContentView, which caches the title, description and
 * button views. The text setters write into those cached views. onClick routes every click to onOk
 * or onCancel of the registered OnDialogClickListener and then dismisses.
 */
package com.ixneria.hapshopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixneria.hapshopping.R;

public class InteractiveDialog extends Dialog implements View.OnClickListener
{
    private TextView titleView;
    private TextView descView;
    private Button cancelBtn;
    private Button okBtn;

    public InteractiveDialog(Context context) {
        super(context, R.style.interactiveDialog);

        setContentView(R.layout.dialog);
    }
    @Override
    public void setContentView(int layoutResID) {
       // A zero resource id leaves the cached views null, so each text setter does nothing because
       // each one checks for null.
       if (layoutResID == 0)
           return;

        super.setContentView(layoutResID);
        // The root view shares the click handler, so tapping it counts as cancel and dismisses the
        // dialog.
        findViewById(R.id.root_view).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.dialog_title);
        descView = (TextView) findViewById(R.id.dialog_description);
        cancelBtn = (Button) findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(this);
        okBtn = (Button) findViewById(R.id.dialog_ok);
        okBtn.setOnClickListener(this);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSummary(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }

    public void setOkTitle(String ok) {
        if (okBtn != null) {
            okBtn.setText(ok);
        }
    }

    public void setCancelTitle(String cancel) {
        if (cancelBtn != null) {
            cancelBtn.setText(cancel);
        }
    }

    private OnDialogClickListener mClickListener;
    @Override
    public void onClick(View view) {
        // Only the ok button maps to onOk; the cancel button and the root view both go to
        // onCancel, and the dismiss runs after the callback even when no listener is set.
        if (view.getId() == R.id.dialog_ok) {
            if (mClickListener != null) mClickListener.onOk();
        } else {
            if (mClickListener != null) mClickListener.onCancel();
        }
        dismiss();
    }

    public void setOnDialogClickListener(OnDialogClickListener clickListener) {
        this.mClickListener = clickListener;
    }
}
