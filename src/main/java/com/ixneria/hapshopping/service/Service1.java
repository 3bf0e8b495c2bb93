/*
 * A started service that polls on the main looper: checkRunnable reads two flags through
 * DBSelectInfo, starts UpdateCountService by component name when it is needed, and reposts itself
 * every CHECK_TIME. The service ends itself once the running flag is not "1".
 */
package com.ixneria.hapshopping.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.ixneria.hapshopping.utils.Strs;

/**
 * 守护服务: while the KeepDaemons row says isRunning "1", checks every CHECK_TIME ms that
 * UpdateCountService and its process are running and starts it again when not (only while isLooping is "1").
 */
public class Service1 extends Service {
    private static final int CHECK_TIME = 10 * 1000;
    private DBSelectInfo dbSelectInfo;
    private Handler handler;
    /**
     * Keeps a second polling chain from starting when onStartCommand runs again.
     */
    private boolean isChecking;

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Comparing from the literal side treats a null value as not running.
            if (!"1".equals(dbSelectInfo.selectIsRunning())) {
                // Not reposting ends the chain; onDestroy also removes any run still pending.
                stopSelf();
                return;
            }
            if ("1".equals(dbSelectInfo.selectIsLooping())
                    && (!MainActivity.isProessRunning(getApplicationContext(), SMApp.Process_Name)
                    || !MainActivity.isServiceRunning(getApplicationContext(), SMApp.ServiceName))) {
                Intent sevice = new Intent();
                sevice.setComponent(new ComponentName(Strs.packageName, SMApp.ServiceName));
                startService(sevice);
            }
            handler.postDelayed(this, CHECK_TIME);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        dbSelectInfo = new DBSelectInfo(getApplicationContext());
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isChecking) {
            isChecking = true;
            // The first check comes CHECK_TIME, 10 s, after the first start.
            handler.postDelayed(checkRunnable, CHECK_TIME);
        }
        // If the system recreates the service, the new instance starts with isChecking false, so
        // the next onStartCommand starts polling again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        isChecking = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
