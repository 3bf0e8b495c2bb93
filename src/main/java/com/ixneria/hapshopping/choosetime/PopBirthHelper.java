package com.ixneria.hapshopping.choosetime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Locale;

/**
 * A date picker in a popup at the bottom of the screen. OK hands the chosen date to the listener
 * as year, two-digit month (1-12) and two-digit day, so "year-month-day" parses as yyyy-MM-dd.
 */
public class PopBirthHelper {
    private Context context;
    private PopupWindow popupWindow;
    private DatePicker datePicker;
    private OnClickOkListener onClickOkListener;

    public PopBirthHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the popup; call it once before show.
     */
    public void init() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        datePicker = new DatePicker(context);
        layout.addView(datePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickOkListener != null) {
                    onClickOkListener.onClickOk(String.valueOf(datePicker.getYear()),
                            String.format(Locale.US, "%02d", datePicker.getMonth() + 1),
                            String.format(Locale.US, "%02d", datePicker.getDayOfMonth()));
                }
                popupWindow.dismiss();
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    /**
     * Shows the popup at the bottom of the window that anchor belongs to.
     */
    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnClickOkListener {
        void onClickOk(String year, String month, String day);
    }
}
