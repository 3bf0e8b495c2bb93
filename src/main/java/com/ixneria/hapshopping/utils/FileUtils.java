package com.ixneria.hapshopping.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture compression before upload, and folder clean-up.
 */
public class FileUtils {
    /** Longest side, in pixels, that a compressed picture keeps at most (roughly: by powers of two). */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Decodes srcPath scaled down and writes it as JPEG to destPath. Returns the destination file,
     * which does not exist if the source could not be decoded or written.
     */
    public static File compressFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return dest;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
        return dest;
    }

    /**
     * Deletes file; a folder is deleted with everything in it.
     */
    public static void DeleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    DeleteFile(child);
                }
            }
        }
        file.delete();
    }
}
