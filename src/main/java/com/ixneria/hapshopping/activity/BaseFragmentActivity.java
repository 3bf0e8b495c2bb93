/*
 * Fragment-capable base: subclasses supply a layout id and ininlayout, which runs after
 * dbSelectInfo exists and can use it. Each resume refills the shared SMApp ticket and deviceUuid
 * from the database when they are empty, then broadcasts the close-audio action and reports to
 * analytics.
 */
package com.ixneria.hapshopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {


   DBSelectInfo dbSelectInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);// 移除Theme默认的背景
        setContentView(getConentLayout());
        dbSelectInfo=new DBSelectInfo(getApplication());
        ininlayout();

    }
    public abstract void ininlayout();

    public abstract int getConentLayout();

    @Override
    public void onResume() {
        super.onResume();
        // Only empty values are reloaded from the database, so a value already set on SMApp is
        // kept as is.
        if (TextUtils.isEmpty(SMApp.ticket)){
            SMApp.ticket=dbSelectInfo.selectTicket();
        }
        if (TextUtils.isEmpty(SMApp.deviceUuid)){
            SMApp.deviceUuid=dbSelectInfo.selectdeviceUuid();
        }
        Intent i = new Intent(SMApp.ACTION_ClOSE_MP3);
        sendBroadcast(i);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
