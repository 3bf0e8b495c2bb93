package com.ixneria.hapshopping.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The download target of an app update: <external storage>/<appName>/<appName>.apk.
 */
public class FileUtil {
    public static File updateFile;

    /**
     * Creates the update file (and its folder) for appName and keeps it in updateFile.
     */
    public static void createFile(String appName) {
        File updateDir = new File(Environment.getExternalStorageDirectory(), appName);
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        updateFile = new File(updateDir, appName + ".apk");
        try {
            if (!updateFile.exists()) {
                updateFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
