package com.ixneria.hapshopping.utils;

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

}
