// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: SDK set-up.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context that the map stand-in decodes marker icons with.
 */
public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Stand-in helper for BitmapDescriptorFactory; null until initialize is called. */
    public static Context getContext() {
        return appContext;
    }
}
