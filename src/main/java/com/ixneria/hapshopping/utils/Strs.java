package com.ixneria.hapshopping.utils;

import org.json.JSONObject;

public class Strs {
    public static String packageName = "com.ixneria.hapshopping";
    /**
     * These are built once from packageName at class load and ignore any later reassignment.
     */
    public static String process1Name = packageName+":process1";
    public static String process2Name = packageName+":process2";
    public static String updateStrs = packageName+".huidiao.update";
    public static String getOut = packageName + ".getout.finish";
    public static String volley = "/data/data/" + packageName + "/cache/volley";

    /** value as a script string literal for a "javascript:" URL, whose % escapes the web view decodes first. */
    public static String js(String value) {
        return JSONObject.quote(value).replace("%", "%25");
    }
}
