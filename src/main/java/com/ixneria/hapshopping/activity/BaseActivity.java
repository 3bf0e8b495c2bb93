/*
 * Base for screens that supply a layout id and a setup step; the layout is set first, so views
 * exist when setup runs.
 */
package com.ixneria.hapshopping.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 基础Activity: sets the layout from getConentLayout(), then calls ininlayout().
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getConentLayout());
        ininlayout();
    }

    public abstract int getConentLayout();

    public abstract void ininlayout();

}
