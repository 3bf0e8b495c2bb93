/*
 * An IntentService, so each start is handled in turn on one worker thread. Each run overwrites the
 * same file with the download, then either notifies subscribers or plays it. A failed download
 * ends the run with no event and no sound. Playback blocks the worker, so later starts wait until
 * the sound ends or is closed.
 */
package com.ixneria.hapshopping.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;

import com.ixneria.hapshopping.utils.Constant;
import com.ixneria.hapshopping.utils.UploadCompleteEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * 下载提示音: downloads "loadUrl" to /update/four.mp3 on external storage. Started from a web page
 * it posts UploadCompleteEvent and the page plays the file. Started from a push ("isJpsh") it
 * plays the file itself: looping for "voice_second" seconds, or once when that is 0, and stops
 * early on Constant.broadCast_CloseMp3.
 */
public class DownLoadIntentService extends IntentService {
    /**
     * Used for both the connect and each read, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;

    public DownLoadIntentService() {
        super("DownLoadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String loadUrl = intent.getStringExtra("loadUrl");
        boolean isJpsh = intent.getBooleanExtra("isJpsh", false);
        int voiceSecond = intent.getIntExtra("voice_second", 0);
        File dir = new File(Environment.getExternalStorageDirectory() + "/update");
        dir.mkdirs();
        File file = new File(dir, "four.mp3");
        try {
            downloadFile(loadUrl, file);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (isJpsh) {
            playFile(file, voiceSecond);
        } else {
            EventBus.getDefault().post(new UploadCompleteEvent());
        }
    }

    private void downloadFile(String downUrl, File file) throws Exception {
        URL url = new URL(downUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        InputStream inputStream = conn.getInputStream();
        // Passing false truncates the file, so a shorter new sound keeps no bytes of the old one.
        OutputStream os = new FileOutputStream(file, false);
        try {
            byte[] buffer = new byte[1024];
            int readsize;
            while ((readsize = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, readsize);
            }
        } finally {
            os.close();
            inputStream.close();
            conn.disconnect();
        }
    }

    // Blocks this worker thread while the sound plays, so the service and its receiver stay alive.
    private void playFile(File file, int voiceSecond) {
        final CountDownLatch closed = new CountDownLatch(1);
        BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread and only releases the waiting worker; stopping and
                // releasing the player stay on the worker.
                closed.countDown();
            }
        };
        // Registered before playback starts, so a close broadcast sent at any point during the
        // sound is caught.
        registerReceiver(closeReceiver, new IntentFilter(Constant.broadCast_CloseMp3));
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            long playMillis;
            if (voiceSecond > 0) {
                mediaPlayer.setLooping(true);
                playMillis = voiceSecond * 1000L;
            } else {
                // A play-once length; getDuration gives -1 when the length is unknown, which skips
                // the wait below and stops at once.
                playMillis = mediaPlayer.getDuration();
            }
            mediaPlayer.start();
            if (playMillis > 0) {
                // Returns early when the latch is counted down; for example, voice_second 5 waits
                // up to 5000 ms while the sound loops.
                closed.await(playMillis, TimeUnit.MILLISECONDS);
            }
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when prepare fails, so the player and the receiver are freed.
            mediaPlayer.release();
            unregisterReceiver(closeReceiver);
        }
    }
}
