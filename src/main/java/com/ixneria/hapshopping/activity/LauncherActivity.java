/*
 * Startup screen that, once the requested permissions are granted, records a device id and the
 * installed version in SMApp. It then asks the server's config endpoint for the packaged-app flag
 * and any newer release, and routes the user. The flag, kept in UserStore, chooses between
 * WebMainActivity and the native path. On the native path a saved ticket is checked against the
 * login endpoint, which leads to MainActivity on success and to LoginActivity otherwise. Each
 * network step hands off in its callbacks, so errors and bad JSON also end in one startActivity
 * followed by finish, and the shared request tag lets onDestroy cancel pending calls.
 */
package com.ixneria.hapshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.model.LoginContentModel;
import com.ixneria.hapshopping.model.LoginResultModel;
import com.ixneria.hapshopping.model.UserModel;
import com.ixneria.hapshopping.store.UserStore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends PermissionBaseActivity {
    private static final String TAG="launcherLogin";
    private AlphaAnimation start_anima;
    private UserStore store;

    /**
     * Update details are set by the config reply only when the server version is higher than the
     * installed one; otherwise they stay null and are passed to WebMainActivity as null extras.
     */
    private String about;
    private String versionName;
    private String android_download_url;
    /**
     * getPermissions returns this list, and initData is called only from getAllGrantedPermission.
     */
    static final String[] PERMISSION = new String[] {
                    //存储卡读写权限
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    //手机识别码获取
                    "android.permission.READ_PHONE_STATE",
                    //地理位置的获取
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
            };

    /**
     * Must run before any navigation, because it creates the store field that turnToMainActivity
     * reads back. It reuses a device id already held in SMApp or derives a new one, saves it under
     * deviceUuid, and records the installed versionCode, which is left unchanged if the package
     * lookup fails. It then starts the config request.
     */
    private void initData(){
        if (TextUtils.isEmpty(SMApp.deviceUuid)){
            SMApp.deviceUuid = getDeviceId_2();
        }
        store = new UserStore(getApplicationContext());
        store.putString("deviceUuid",SMApp.deviceUuid);
        store.commit();
        try {
            SMApp.versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SMApp.initJpashTags();
        doAction();
    }

    /**
     * Returns the telephony device id when it is non-empty, otherwise the Wi-Fi MAC without colons
     * (for example aa:bb:cc:dd:ee:ff becomes aabbccddeeff), and otherwise ANDROID_ID as is.
     */
    private String getDeviceId_2(){
        TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String str = tm.getDeviceId();
        if (TextUtils.isEmpty(str)){
            // Set to null so that, when no WifiManager is available, the empty check below falls
            // through to ANDROID_ID.
            str = null;
            // Without a device id, fall back to the Wi-Fi MAC address, then to ANDROID_ID
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                str = info.getMacAddress();
            }
            if (!TextUtils.isEmpty(str)){
                str = str.replaceAll(":","");
            }else{
                String ANDROID_ID = android.provider.Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                str = ANDROID_ID;
            }
        }
        return str;
    }

    private void doAction(){
        // Drops any earlier request from this screen that is still queued, so only one config
        // reply drives navigation.
        SMApp.queue.cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.delivery-app.example/appapi.php?c=Deliver&a=config", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject!=null){
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        if (resultObject!=null){
                            // Saved before navigating because turnToMainActivity reads the flag
                            // back from the store, not from this reply.
                            boolean b = resultObject.optBoolean("is_packapp");
                            store.putBoolean("is_packapp",b);
                            store.commit();
                        }
                        // A missing result object yields 0, which is never above a non-negative
                        // installed versionCode, so no update info is set. Example: installed 10
                        // and server 12 fills the three update fields; server 10 leaves them null.
                        int serverVersionCode = resultObject != null ? resultObject.optInt("deliver_android_version") : 0;
                        if(SMApp.versionCode < serverVersionCode) {
                            about = resultObject.optString("deliver_android_vdes");
                            versionName = resultObject.optString("deliver_android_vcode");
                            android_download_url = resultObject.optString("deliver_android_url");
                        }
                    }
                    // Navigation runs after a parsed reply and also after a JSONException, so
                    // startup continues even when the reply cannot be used.
                    turnToMainActivity();
                } catch (JSONException e) {
                    e.printStackTrace();
                    turnToMainActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request, turnToMainActivity uses whatever is_packapp value an
                // earlier launch stored, or false if none was stored.
                turnToMainActivity();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form fields; the ticket is added only when one is held.
                Map<String, String> map = new HashMap<>();
                map.put("Device-Id",SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)){
                    map.put("ticket",SMApp.ticket);
                }

                return map;
            }
        };
        stringRequest.setTag(TAG);
        SMApp.queue.add(stringRequest);
    }


    @Override
    public int initContentID() {
        return R.layout.activity_launcher;
    }

    @Override
    public void getAllGrantedPermission() {
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps Volley from delivering a reply that would start an activity
        // after this one is gone.
        SMApp.queue.cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        super.process(savedInstanceState);
    }

    @Override
    public String[] getPermissions() {
        return PERMISSION;
    }


    //跳转
    private void turnToMainActivity(){

        // Branch order: a packaged app goes straight to the web shell with the update extras.
        // Otherwise a held ticket is verified, and with no ticket the user goes to LoginActivity.
        boolean is_packapp = store.getBoolean("is_packapp", false);
        if (is_packapp){
            Intent main = new Intent(LauncherActivity.this, WebMainActivity.class);
            main.putExtra("about",about);
            main.putExtra("versionName",versionName);
            main.putExtra("android_download_url",android_download_url);
            startActivity(main);
            finish();
        }else{
            //导航
            if (!TextUtils.isEmpty(SMApp.ticket)){
                checkLogin(SMApp.ticket);
            }else{
                Intent main = new Intent(LauncherActivity.this, LoginActivity.class);
                startActivity(main);
                finish();
            }
        }
    }

    private void checkLogin(final String ticket) {
        // With no network a toast is shown and LoginActivity opens, as on a network error.
        if (!SMApp.isNetworkConnected()) {
            Toast.makeText(this, "网络未连接!", Toast.LENGTH_SHORT).show();
            Intent main = new Intent(LauncherActivity.this, LoginActivity.class);
            startActivity(main);
            finish();
        } else {
            // Cancels earlier requests under this tag, including a config request, before the
            // login check is sent.
            SMApp.getHttpQueue().cancelAll(TAG);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.delivery-app.example/appapi.php?c=Deliver&a=Login", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LoginContentModel model = SMApp.fromJson(response, LoginContentModel.class);
                    if (model != null) {
                        // Login counts as valid only when the error code is 0 and the message is
                        // exactly "success". Any other reply, a null model (also a body that is not
                        // JSON) or a network error opens LoginActivity.
                        if (model.getErrorCode() == 0 && model.getErrorMsg() != null && model.getErrorMsg().equals("success")) {
                            // Stores the returned ticket and user before switching screens.
                            storeUser(model.getResult());
                            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent main = new Intent(LauncherActivity.this, LoginActivity.class);
                            startActivity(main);
                            finish();
                        }

                    } else {
                        Intent main = new Intent(LauncherActivity.this, LoginActivity.class);
                        startActivity(main);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Intent main = new Intent(LauncherActivity.this, LoginActivity.class);
                    startActivity(main);
                    finish();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("Device-Id", SMApp.getInstance().deviceUuid);
                    if (!TextUtils.isEmpty(SMApp.getInstance().ticket)) {
                        map.put("ticket", SMApp.getInstance().ticket);
                    }
                    map.put("app_type", "2");
                    // Put after the SMApp ticket, so the HashMap keeps the ticket passed to
                    // checkLogin. app_type is the fixed value 2.
                    map.put("ticket", ticket);
                    return map;
                }


            };
            stringRequest.setTag(TAG);
            SMApp.getHttpQueue().add(stringRequest);
        }

    }

    /**
     * SMApp.ticket is replaced whenever a result is present, but UserStore is written only when
     * the result also carries a user. The ticket key is saved in that same commit, together with
     * uid, name, phone and status.
     */
    private void storeUser(LoginResultModel model){
        if (model!=null){
            UserStore store = new UserStore(getApplicationContext());
            UserModel userModel = model.getUser();
            SMApp.ticket = model.getTicket();
            if (userModel!=null){
                store.putString("uid",userModel.getUid());
                store.putString("name",userModel.getName());
                store.putString("phone",userModel.getPhone());
                store.putInt("status",userModel.getStatus());
                store.putString("ticket",model.getTicket());
                store.commit();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sent with no extras on every resume, including the first one.
        Intent intent = new Intent(SMApp.ACTION_ClOSE_MP3);
        sendBroadcast(intent);
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
