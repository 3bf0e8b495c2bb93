/*
 * A dialog without a title, built in code: a spinner and a TextView sit in a padded horizontal
 * row, and setMessage changes the text beside the spinner.
 */
package com.ixneria.hapshopping.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog: a spinning ProgressBar next to a message.
 */
public class CustomProgress extends Dialog {
    private TextView message;

    public CustomProgress(Context context) {
        super(context);
        // Has to be requested before setContentView; the window does not accept features after its
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels: on a density-2 screen this gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        // Padding on the left only, to keep the text apart from the spinner.
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }
}
