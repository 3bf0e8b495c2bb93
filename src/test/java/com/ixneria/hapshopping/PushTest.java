/*
 * Robolectric tests of how a push notification broadcast reaches the app. A push with a sound URL
 * is shown in every open web page through a javascript call and kept in the jpush_store
 * preferences. Its sound is handed to DownLoadIntentService, while a push without sound or extras
 * changes nothing. Each MediaPlayer the shadow creates is collected in players, so tests can wait
 * for a player to start or end. sound() registers the fake mp3 before each test, and openWebMain,
 * push and runSoundService are the steps the tests chain.
 */
package com.ixneria.hapshopping;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixneria.hapshopping.activity.LauncherActivity;
import com.ixneria.hapshopping.activity.SonWebViewActivityA;
import com.ixneria.hapshopping.activity.SonWebViewActivityB;
import com.ixneria.hapshopping.activity.ThirdPushPopupActivity;
import com.ixneria.hapshopping.activity.WebMainActivity;
import com.ixneria.hapshopping.service.DownLoadIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppRun {
    /**
     * Its path is Backend.SOUND_PATH, so the test backend counts requests for it; the page-driven
     * test expects exactly one.
     */
    private static final String SOUND = "http://media.example" + Backend.SOUND_PATH;
    /**
     * Where the downloaded sound is expected to land; its length is checked after download.
     */
    private final File mp3 = new File(Environment.getExternalStorageDirectory(), "update/four.mp3");
    /**
     * Filled in order of creation by the create listener; runSoundService returns the first entry,
     * so a test that plays a second sound clears the list first.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void sound() {
        // MediaInfo(1000, 0) gives the mp3 path a 1000 ms duration and no preparation delay, so
        // the shadow player can play that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private WebMainActivity openWebMain() {
        // The config flag is set before launching; with it the tests expect WebMainActivity as the
        // next screen.
        Backend.setConfig("is_packapp", true);
        return next(launch().get(), WebMainActivity.class);
    }

    private String lastPageUrl(Activity web) {
        // The page's WebView is the first child of R.id.container. A push is observed through the
        // last URL loaded into it.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    /** A notification as the push service hands it to the app. */
    private void push(String extraMap) {
        // Default title and summary, which the assertions in
        // pushWithSoundIsKeptShownInPageAndStartsSound expect back.
        push("新订单", "有新的订单", extraMap);
    }

    private void push(String title, String summary, String extraMap) {
        // Same action and extras as the push SDK's notification broadcast; extraMap may be null,
        // as one test sends.
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("type", "notification")
                .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extraMap);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the main looper so the receiver and anything it posts finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String extras(String voiceMp3, int voiceSecond) {
        return "{\"extras\":{\"voice_mp3\":\"" + voiceMp3 + "\",\"voice_second\":" + voiceSecond
                + ",\"url\":\"https://www.shop.example/order\",\"js_url\":\"https://www.shop.example/js\",\"mp3_label\":\"order\"}}";
    }

    private MediaPlayer runSoundService(Intent start) {
        // Runs one start command with the captured intent, then waits until the first created
        // player is STARTED.
        Robolectric.buildService(DownLoadIntentService.class, start).create().startCommand(0, 1);
        settle(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        return players.get(0);
    }

    @Test
    public void pushWithSoundIsKeptShownInPageAndStartsSound() {
        WebMainActivity web = openWebMain();
        push(extras(SOUND, 5));
        // Title, summary, js_url with each "/" written as "\/", and voice_second turned from the
        // number 5 into the string "5".
        assertEquals("javascript:apppush_open(\"新订单\",\"有新的订单\",\"https:\\/\\/www.shop.example\\/js\",\"5\")",
                lastPageUrl(web));
        SharedPreferences kept = web.getSharedPreferences("jpush_store", 0);
        assertEquals("https://www.shop.example/order", kept.getString("url", null));
        assertEquals("https://www.shop.example/js", kept.getString("js_url", null));
        assertEquals("有新的订单", kept.getString("msg", null));
        assertEquals("新订单", kept.getString("title", null));
        // The sound request carries the push's URL, label and seconds, flagged as coming from a
        // push.
        Intent sound = startedService(DownLoadIntentService.class);
        assertEquals(SOUND, sound.getStringExtra("loadUrl"));
        assertEquals("order", sound.getStringExtra("mp3_label"));
        assertEquals(5, sound.getIntExtra("voice_second", 0));
        assertTrue(sound.getBooleanExtra("isJpsh", false));
    }

    @Test
    public void pushTextWithQuotesReachesMainAndChildPagesAsText() {
        WebMainActivity web = openWebMain();
        // Two child pages are opened so the push is seen in three activities at once.
        web.createwebview("https://www.deliver-shop.example/packapp/deliver/order.html");
        SonWebViewActivityA child = next(web, SonWebViewActivityA.class);
        child.createwebview("https://www.deliver-shop.example/packapp/deliver/order.html?b");
        SonWebViewActivityB grandchild = next(child, SonWebViewActivityB.class);
        push("Mary's order", "放到\"前台\"", extras(SOUND, 5));
        // The double quotes in the summary arrive backslash-escaped and the apostrophe is left as
        // is, so each argument stays one JS string.
        String shown = "javascript:apppush_open(\"Mary's order\",\"放到\\\"前台\\\"\","
                + "\"https:\\/\\/www.shop.example\\/js\",\"5\")";
        assertEquals(shown, lastPageUrl(web));
        assertEquals(shown, lastPageUrl(child));
        assertEquals(shown, lastPageUrl(grandchild));
    }

    @Test
    public void pushWithoutSoundOrWithoutExtrasIsIgnored() {
        WebMainActivity web = openWebMain();
        String page = lastPageUrl(web);
        // Three ignored cases: empty voice_mp3, an extraMap with no extras key, and no extraMap at
        // all.
        push(extras("", 5));
        push("{\"other\":\"x\"}");
        push(null);
        assertEquals(page, lastPageUrl(web));
        assertTrue(web.getSharedPreferences("jpush_store", 0).getAll().isEmpty());
        assertNull(startedService(DownLoadIntentService.class));
    }

    @Test
    public void soundAskedByPageIsDownloadedAndPlayedThere() {
        WebMainActivity web = openWebMain();
        // The page asks for the "order" sound; idling lets the service start be recorded.
        web.voicetip("order", 1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = runSoundService(startedService(DownLoadIntentService.class));
        assertEquals(1, Backend.requestCount(Backend.SOUND_PATH));
        // The file is 417 * 10 = 4170 bytes.
        assertEquals(417 * 10, mp3.length());
        // Stopping from the page must release the player, leaving it in END.
        web.voicetip_stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void pushSoundPlaysForVoiceSecondOrUntilCloseBroadcast() {
        // With voice_second 1 the player is expected to reach END by itself.
        push(extras(SOUND, 1));
        MediaPlayer player = runSoundService(startedService(DownLoadIntentService.class));
        settle(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END);

        // Cleared so runSoundService returns the new player, not the finished one.
        players.clear();
        push(extras(SOUND, 60));
        MediaPlayer longer = runSoundService(startedService(DownLoadIntentService.class));
        // With 60 seconds the player is expected to end through this close broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SMApp.ACTION_ClOSE_MP3));
        settle(() -> shadowOf(longer).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void systemNoticeOpensLauncherAndFinishes() throws Exception {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), ThirdPushPopupActivity.class)
                .putExtra("title", "新订单").putExtra("summary", "有新的订单");
        ThirdPushPopupActivity popup = Robolectric.buildActivity(ThirdPushPopupActivity.class, notice).setup().get();
        // the push service opens it from outside the app
        assertTrue(popup.getPackageManager().getActivityInfo(popup.getComponentName(), 0).exported);
        // The popup finishes itself and starts LauncherActivity.
        assertTrue(popup.isFinishing());
        next(popup, LauncherActivity.class);
    }
}
