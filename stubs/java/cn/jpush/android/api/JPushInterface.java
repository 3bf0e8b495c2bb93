// Stand-in for JPush (cn.jpush.android.api), which no registry serves: keeps the set-up in memory, no network.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static Context appContext;
    private static String alias;
    private static int aliasSequence;
    private static String resumedScreen;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The sequence number identifies the request; the alias replaces any earlier one. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        aliasSequence = sequence;
        alias = newAlias;
    }

    /** Marks the screen as in front (session bookkeeping). */
    public static void onResume(Context context) {
        resumedScreen = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumedScreen)) {
            resumedScreen = null;
        }
    }
}
