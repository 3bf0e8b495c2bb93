/*
 * Base for screens that need runtime permissions. The layout is set and process() runs before any
 * request, and getAllGrantedPermission() runs either at once or from onRequestPermissionsResult,
 * so subclasses start permission-dependent work there.
 */
package com.ixneria.hapshopping.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

/**
 * 权限检查基类: sets the layout from initContentID(), calls process(), then asks for the
 * permissions from getPermissions() that are missing. getAllGrantedPermission() is called once
 * all of them are granted.
 */
public abstract class PermissionBaseActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentID());
        process(savedInstanceState);
        PermissionUtility permissionUtility = new PermissionUtility(this);
        // When permissionSet reports true, the whole getPermissions() array is requested, not only
        // the missing entries.
        if (permissionUtility.permissionSet(getPermissions())) {
            ActivityCompat.requestPermissions(this, getPermissions(), PERMISSION_REQUEST_CODE);
        } else {
            getAllGrantedPermission();
        }
    }

    /**
     * Empty hook for subclasses; it runs after the layout is set, so it may look up views.
     */
    protected void process(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Starting false on an empty array means an interrupted request, which returns no results,
        // counts as refused.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            getAllGrantedPermission();
        } else {
            Toast.makeText(this, "缺少必要权限", Toast.LENGTH_SHORT).show();
            // Any refused permission closes the screen after the toast.
            finish();
        }
    }

    public abstract int initContentID();

    public abstract String[] getPermissions();

    public abstract void getAllGrantedPermission();

}
