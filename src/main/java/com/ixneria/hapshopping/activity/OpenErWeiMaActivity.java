/*
 * Launches the camera app to write a full-size picture to a fixed file, then decodes a bar code
 * from it with ZXing and returns the text. onActivityResult loads the picture through loadPicture,
 * which falls back to the thumbnail, and passes the bitmap to decode.
 */
package com.ixneria.hapshopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: takes a picture with the camera app and reads the QR code or bar code in it. The caller
 * gets "str" (the decoded text) and "model" (the ScanModel it passed in) with RESULT_OK; when no
 * picture is taken or nothing is found it gets RESULT_CANCELED and no data.
 */
public class OpenErWeiMaActivity extends Activity {
    private static final int REQ_CAPTURE = 1;
    /**
     * Upper bound, in pixels, for each side of the picture after subsampling.
     */
    private static final int MAX_SIDE = 1280;
    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recomputed on every create, including after a recreation, because loadPicture reads the
        // same path.
        picPath = Environment.getExternalStorageDirectory().getPath() + "/cloudpackage/erweima.jpg";
        // After a recreation the camera app is already open and its result still comes back here.
        if (savedInstanceState != null) {
            return;
        }
        File file = new File(picPath);
        file.getParentFile().mkdirs();
        // Removing the old picture means a capture that writes no file leaves nothing behind, so a
        // previous scan cannot be decoded again.
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // No app handles image capture, so the caller gets a cancel at once.
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQ_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CAPTURE) {
            return;
        }
        String str = null;
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = loadPicture(data);
            if (bitmap != null) {
                str = decode(bitmap);
            }
        }
        if (str != null) {
            Intent result = new Intent();
            result.putExtra("str", str);
            // The caller's "model" extra is handed back unchanged; if none was passed, this extra
            // is null.
            result.putExtra("model", getIntent().getSerializableExtra("model"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // The full picture from EXTRA_OUTPUT, scaled down; otherwise the thumbnail in "data".
    private Bitmap loadPicture(Intent data) {
        File file = new File(picPath);
        if (file.exists() && file.length() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, options);
            int scale = 1;
            // Doubles until both sides fit: a 4000x3000 photo goes to scale 2 (2000x1500, still
            // too wide), then 4 (1000x750), so it decodes with a sixteenth of the pixels.
            while (options.outWidth / scale > MAX_SIDE || options.outHeight / scale > MAX_SIDE) {
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            // A fresh Options object drops inJustDecodeBounds, so this call returns real pixels.
            Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (data != null && data.getExtras() != null) {
            // Reached when the file is missing, empty or cannot be decoded; only a Bitmap under
            // "data" is accepted.
            Object thumb = data.getExtras().get("data");
            if (thumb instanceof Bitmap) {
                return (Bitmap) thumb;
            }
        }
        return null;
    }

    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // getPixels fills one ARGB int per pixel, row by row, which RGBLuminanceSource turns into
        // grey levels.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search; CHARACTER_SET sets how byte-mode
        // text is read.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
