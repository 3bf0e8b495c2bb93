/*
 * Shared strings: a service class name and a broadcast action built from packageName, plus a
 * monitor tag.
 */
package com.ixneria.hapshopping.utils;

public class Constant {
    /**
     * Not final, but the two names below are built from it once, when the class loads.
     */
    public static String packageName = "com.ixneria.hapshopping";
    public static String mainServiceName = packageName+".service.DownLoadIntentService";
    public static String broadCast_CloseMp3 = packageName + ".closemp3lpp";
    public static final String WEBVIEW_MONITOR = "appbackmonitor";
}
