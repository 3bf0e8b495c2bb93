package com.ixneria.hapshopping;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.utils.Constant;
import com.ixneria.hapshopping.utils.Strs;

import cn.jpush.android.api.JPushInterface;

/**
 * The Application: holds the shared request queue, Gson, the login state and the last known
 * locations that the activities and fragments read statically.
 */
public class SMApp extends Application {

    /** The same action as Constant.broadCast_CloseMp3, so one receiver serves both senders. */
    public static final String ACTION_ClOSE_MP3 = Constant.broadCast_CloseMp3;
    public static final String ACTION_UpDateFirst = Strs.packageName + ".updatefirst";

    public static String Process_Name = Strs.process1Name;
    public static String Process_Name2 = Strs.process2Name;
    public static String ServiceName = Strs.packageName + ".service.UpdateCountService";
    public static String ServiceName2 = Strs.packageName + ".service.Service1";

    private static SMApp instance;

    public static RequestQueue queue;
    public static Gson gson;

    public static String ticket;
    public static String deviceUuid;
    public static int versionCode;
    public static String phoneModel;
    public static int mainColor;

    public static double lat, lng;
    public static double gLat, gLng;
    public static String cityName;
    public static String locateName;

    public static boolean ISCANSHOWCUSTOMERS;
    public static boolean isRunning;
    public static boolean isStopUpdateThread;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        queue = Volley.newRequestQueue(this);
        gson = new Gson();
        phoneModel = Build.MODEL;
        mainColor = getResources().getColor(R.color.colorMain);
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UserStore store = new UserStore(this);
        ticket = store.getString("ticket", "");
        deviceUuid = store.getString("deviceUuid", "");

        SDKInitializer.initialize(this);
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        JPushInterface.init(this);
    }

    public static SMApp getInstance() {
        return instance;
    }

    public static RequestQueue getHttpQueue() {
        return queue;
    }

    /** Registers deviceUuid as this device's JPush alias. */
    public static void initJpashTags() {
        JPushInterface.setAlias(instance, 0, deviceUuid);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Parses a reply; a body that is not JSON, such as a server's error page, gives null, as an empty one does. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Whether the package manager knows the app: other apps' data folders are not visible to this one. */
    public static boolean isInstallByread(String packageName) {
        try {
            instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
