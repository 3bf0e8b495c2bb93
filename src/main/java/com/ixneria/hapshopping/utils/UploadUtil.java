/*
 * Sends a file and form fields as one multipart/form-data POST over HttpURLConnection. uploadFile
 * starts a thread that runs toUploadFile, which writes the parts, streams the file in 1 KB chunks
 * and reads the reply. Progress and result go through notifyInit, notifyProcess and notifyDone,
 * which post to the main looper and use whichever listener is set at that moment. getInstance
 * returns one shared instance holding that listener, so setting a new one redirects every upload
 * still running.
 */
package com.ixneria.hapshopping.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data on a background thread. The listener is called on the
 * main thread, because its implementations dismiss the progress dialog.
 */
public class UploadUtil {
    private static final int TIME_OUT = 10 * 1000;
    private static final String CHARSET = "utf-8";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /** responseCode passed to onUploadDone when the request failed before the server answered. */
    private static final int UPLOAD_FAILED = -1;

    private static UploadUtil uploadUtil;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    /**
     * A null listener silences all notifications. The listener is read at each notification, not
     * when the upload starts.
     */
    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * Posts the file at filePath under the form field fileKey, with params as further form fields,
     * to requestURL. Returns at once; the outcome arrives at the listener.
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
            final Map<String, String> params) {
        // Each call gets its own thread, so concurrent uploads run side by side and report to the
        // same listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(new File(filePath), fileKey, requestURL, params);
            }
        }).start();
    }

    private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params) {
        // A random UUID as the boundary keeps the separator out of the field values and, very
        // likely, out of the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each field part is --boundary and CRLF, its Content-Disposition header, a
                    // blank line, then the value and CRLF. For example, field uid=7 with boundary
                    // b is sent as --b, a header naming uid, an empty line and 7.
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"").append(LINE_END).append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                }
            }
            sb.append(PREFIX).append(boundary).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
            // All part headers go out in one write, encoded as UTF-8 so that non-ASCII names,
            // values and file names survive.
            dos.write(sb.toString().getBytes(CHARSET));

            // Sent before any file bytes so the listener can size its progress display; the length
            // is reported as an int.
            notifyInit((int) file.length());
            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len;
            int uploaded = 0;
            while ((len = is.read(bytes)) != -1) {
                dos.write(bytes, 0, len);
                uploaded += len;
                // One notification per chunk with the running total; a 3000-byte file reports
                // 1024, 2048, then 3000.
                notifyProcess(uploaded);
            }
            is.close();
            // The CRLF ends the file part, and --boundary-- closes the body.
            dos.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            dos.flush();
            dos.close();

            // The request completes here: this blocks until the server answers or the read timeout
            // fires.
            int responseCode = conn.getResponseCode();
            // For codes from 400 up the body comes through the error stream, since getInputStream
            // throws for them; a null stream leaves the message empty.
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            String message = "";
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                while ((len = in.read(bytes)) != -1) {
                    body.write(bytes, 0, len);
                }
                in.close();
                message = new String(body.toByteArray(), CHARSET);
            }
            notifyDone(responseCode, message);
        } catch (IOException e) {
            e.printStackTrace();
            notifyDone(UPLOAD_FAILED, "upload failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notifyInit(final int fileSize) {
        // Copied to a local so that the posted runnable calls the listener that was set when the
        // event happened.
        final OnUploadProcessListener listener = onUploadProcessListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.initUpload(fileSize);
                }
            });
        }
    }

    private void notifyProcess(final int uploadSize) {
        final OnUploadProcessListener listener = onUploadProcessListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadProcess(uploadSize);
                }
            });
        }
    }

    private void notifyDone(final int responseCode, final String message) {
        final OnUploadProcessListener listener = onUploadProcessListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadDone(responseCode, message);
                }
            });
        }
    }

    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }
}
