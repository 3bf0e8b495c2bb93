/*
 * Checks runtime permissions against the application context. permissionSet returns true as soon
 * as any listed permission is denied. It returns false when all are granted or when none are
 * passed.
 */
package com.ixneria.hapshopping.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionUtility {
    public PermissionUtility(Context context) {
        // Keeps the application context rather than the caller's for every check.
        this.context = context.getApplicationContext();
    }

    public boolean permissionSet(String... permission){

        boolean lacksPermission = false;
        for(String s:permission){
            if (isLackPermission(s)) {
                lacksPermission = true;
                break;
            }
        }
        return lacksPermission;
    }
    private final Context context;
    /**
     * 判断是否缺少权限
     */
    private boolean isLackPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

}
