/*
 * Exercises the JavaScript bridge that WebMainActivity and its child web views register as
 * pigcmspackapp: QR scanning, the alert sound played a given number of times, and picking,
 * cropping and uploading a picture. openWeb sets is_packapp, follows the launcher to
 * WebMainActivity and keeps its controller, activity and web view in fields that the helpers and
 * closeWeb share. The camera, crop app and gallery are played by answer and receiveResult, which
 * write a bitmap to the requested output path and hand back a result code. Answers to the page are
 * read as the last javascript: URL the web view loaded.
 */
package com.ixneria.hapshopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixneria.hapshopping.activity.OpenErWeiMaActivity;
import com.ixneria.hapshopping.activity.SonWebViewActivityA;
import com.ixneria.hapshopping.activity.SonWebViewActivityB;
import com.ixneria.hapshopping.activity.WebMainActivity;
import com.ixneria.hapshopping.service.DownLoadIntentService;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's scan, voicetip and uploadpic calls on the pigcmspackapp bridge of WebMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebScanSoundUploadTest extends AppRun {
    /**
     * The duration registered for the alert file in players(); the sound tests advance time in
     * multiples of it.
     */
    private static final int SOUND_MS = 300;
    /**
     * The page that createwebview opens in a child view.
     */
    private static final String PAGE = "https://www.deliver-shop.example/packapp/deliver/order.html";
    private static final String UPLOAD = "https://www.shop-host.example/upload.php";
    private ActivityController<WebMainActivity> shown;
    private WebMainActivity web;
    private WebView page;

    /** The device's media store, which the platform asks to scan a file:// camera output: the file keeps its Uri. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Registered before each test so that media store calls made while handling camera output
        // reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Ends the page, so that it hears no events of later tests. */
    @After
    public void closeWeb() {
        if (shown != null) {
            // Tests that never call openWeb leave shown null, and nothing is torn down.
            shown.pause().stop().destroy();
        }
    }

    /** Starts the app in web-shell mode and returns the object the page calls as pigcmspackapp. */
    private WebMainActivity openWeb() {
        Backend.setConfig("is_packapp", true);
        Activity launcher = launch().get();
        // The launcher starts the shell asynchronously, so the test waits until an activity start
        // is queued before reading it.
        settle(() -> peekStarted(launcher) != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebMainActivity.class.getName(), intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(WebMainActivity.class, intent).setup();
        web = shown.get();
        // The tests assume the web view is the first child of the container FrameLayout.
        page = (WebView) ((FrameLayout) web.findViewById(R.id.container)).getChildAt(0);
        // The interface registered as pigcmspackapp is cast to WebMainActivity, so the bridge is
        // the activity itself, and the tests call its methods directly.
        return (WebMainActivity) shadowOf(page).getJavascriptInterface("pigcmspackapp");
    }

    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A uniform colour holds no code, so this picture stands for an unreadable scan.
        b.eraseColor(Color.rgb(200, 120, 40));
        return b;
    }

    private static Bitmap qr(String text) throws Exception {
        // Each of the 300x300 matrix bits becomes a black or white pixel, overwriting the whole
        // background from picture().
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = picture(300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** The camera or crop app started by `from`: writes the picture where asked and answers OK. */
    private static void answer(Activity from, Bitmap pic) throws IOException {
        settle(() -> peekStarted(from) != null);
        Intent request = shadowOf(from).getNextStartedActivity();
        // A null pic stands for a cancel: nothing is written and RESULT_CANCELED is returned.
        // Otherwise a PNG at quality 100 goes to the EXTRA_OUTPUT path, which must be a file Uri.
        if (pic != null) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream os = new FileOutputStream(out.getPath())) {
                pic.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        // The result data is an empty Intent, so the app must read the picture from the output
        // file.
        shadowOf(from).receiveResult(request, pic == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
    }

    /** Runs scan from the page with the camera taking `pic` (null: no picture). */
    private void scan(WebMainActivity bridge, Bitmap pic) throws IOException {
        // The callback name onScan comes back as javascript:onScan("code").
        bridge.scan("qrcode", "扫一扫", "", "onScan");
        scanned(web, pic);
    }

    /** The scanner that `host` started: the camera takes `pic` (null: no picture), the result goes back. */
    private static void scanned(Activity host, Bitmap pic) throws IOException {
        // A camera activity cam.Shoot is registered for ACTION_IMAGE_CAPTURE with the default
        // category, so the scanner's camera request resolves. addActivityIfNotPresent lets
        // repeated scans reuse it.
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("cam", "cam.Shoot"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("cam", "cam.Shoot"), camera);
        settle(() -> peekStarted(host) != null);
        // The request is kept before next takes it, so that the host's result can be matched to
        // the same intent.
        Intent toScanner = peekStarted(host);
        OpenErWeiMaActivity scanner = next(host, OpenErWeiMaActivity.class);
        answer(scanner, pic);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and data are handed back to the host with the original
        // request, then the looper is idled so the host's handling and page call run.
        shadowOf(host).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaded(Activity host) {
        return shadowOf((WebView) ((FrameLayout) host.findViewById(R.id.container)).getChildAt(0)).getLastLoadedUrl();
    }

    /** The child web view the main page opens with createwebview. */
    private SonWebViewActivityA child() {
        web.createwebview(PAGE);
        return next(web, SonWebViewActivityA.class);
    }

    @Test
    public void scanHandsTheCodeToThePageCallback() throws Exception {
        scan(openWeb(), qr("SN-10086"));
        // The decoded text arrives inside double quotes in the page callback.
        assertEquals("javascript:onScan(\"SN-10086\")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scannedQuotesReachMainAndChildPagesAsText() throws Exception {
        // the web view percent-decodes a javascript: URL before it runs it
        String shown = "javascript:onScan(\"Mary's \\\"big\\\" box%2522\")";
        scan(openWeb(), qr("Mary's \"big\" box%22"));
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
        SonWebViewActivityA a = child();
        // The same scan is repeated from child A and from its child B, so that all three activity
        // types quote alike.
        a.scan("qrcode", "扫一扫", "", "onScan");
        scanned(a, qr("Mary's \"big\" box%22"));
        assertEquals(shown, loaded(a));
        a.createwebview(PAGE);
        // createwebview's activity start is posted, so the looper is idled before next reads it.
        shadowOf(Looper.getMainLooper()).idle();
        SonWebViewActivityB b = next(a, SonWebViewActivityB.class);
        b.scan("qrcode", "扫一扫", "", "onScan");
        scanned(b, qr("Mary's \"big\" box%22"));
        assertEquals(shown, loaded(b));
    }

    @Test
    public void scanWithoutReadableCodeAnswersNothing() throws Exception {
        WebMainActivity bridge = openWeb();
        // A cancelled camera and a picture without a code must both leave the last loaded URL as
        // it was.
        String before = shadowOf(page).getLastLoadedUrl();
        scan(bridge, null);
        scan(bridge, picture(300, 300));
        assertEquals(before, shadowOf(page).getLastLoadedUrl());
    }

    /** Collects the players the app makes; the alert file plays SOUND_MS long. */
    private static List<MediaPlayer> players() {
        List<MediaPlayer> made = new ArrayList<>();
        // Every player the app creates is appended in order; playing(made, n) looks at the nth.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        String path = Environment.getExternalStorageDirectory() + "/update/four.mp3";
        // The file under external storage update/four.mp3 is given a length of SOUND_MS and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        return made;
    }

    private static void runStartedService() {
        // Consumes the next started service, checks that it is the download service, and runs one
        // command by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownLoadIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownLoadIntentService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowMediaPlayer playing(List<MediaPlayer> made, int n) {
        // Waits for exactly n players, with the newest in the STARTED state.
        settle(() -> made.size() == n && shadowOf(made.get(n - 1)).getState() == ShadowMediaPlayer.State.STARTED);
        return shadowOf(made.get(n - 1));
    }

    private static void play(long millis) {
        // Advances the main looper's clock by millis and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void voicetipDownloadsOnceAndPlaysTheGivenTimes() {
        List<MediaPlayer> made = players();
        WebMainActivity bridge = openWeb();
        // Two plays: 310 ms in, the first play has ended but the second keeps the player STARTED;
        // at 620 ms both are done and the player is END.
        bridge.voicetip("", 2);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        ShadowMediaPlayer first = playing(made, 1);
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        settle(() -> shadowOf(vibrator).getPattern() != null);
        // The vibration pattern is expected alongside the sound.
        assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        play(SOUND_MS + 10);
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        play(SOUND_MS + 10);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());

        // The second tip makes a new player but starts no service, and the sound path is requested
        // only once, so the downloaded file is reused.
        bridge.voicetip("", 3);
        ShadowMediaPlayer second = playing(made, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(1, Backend.requestCount(Backend.SOUND_PATH));
        // voicetip_stop ends the player that is still playing.
        bridge.voicetip_stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
    }

    @Test
    public void voicetipZeroTimesLoopsUntilApppushClose() {
        List<MediaPlayer> made = players();
        WebMainActivity bridge = openWeb();
        // Zero times makes the player loop: after 5 × 300 = 1500 ms it is still playing, and only
        // apppush_close ends it.
        bridge.voicetip("", 0);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        ShadowMediaPlayer player = playing(made, 1);
        settle(made.get(0)::isLooping);
        play(SOUND_MS * 5);
        assertTrue(player.isReallyPlaying());
        bridge.apppush_close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    private void pick(int id) {
        // Clicks an option in the latest AlertDialog, the picture-source chooser. In these tests
        // paizhao leads to the camera, xiangce to ACTION_PICK and quxiao to no start at all.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
    }

    /** Waits for the 正在上传... dialog to go, and returns what the backend took. */
    private static List<Backend.Upload> uploadEnds() {
        // The progress dialog must be showing when this is called; the method waits until it
        // closes and returns every upload the Backend recorded.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        settle(() -> !progress.isShowing());
        return Backend.uploads();
    }

    @Test
    public void uploadpicPostsTheCroppedPictureFromTheCamera() throws Exception {
        openWeb().uploadpic("头像", 400, 200, "https://www.shop-host.example/upload.php", "onUpload");
        pick(R.id.paizhao);
        // The camera writes 1600x1000, then the app starts a CROP request, and the 200x100 crop
        // result is what is posted.
        answer(web, picture(1600, 1000));
        Intent crop = peekStarted(web);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        answer(web, picture(200, 100));
        List<Backend.Upload> ups = uploadEnds();
        assertEquals(1, ups.size());
        Backend.Upload up = ups.get(0);
        // The upload goes to the URL's path under the form field "file", and the sent bytes decode
        // back to the 200x100 crop.
        assertEquals("/upload.php", up.path);
        assertEquals("file", up.field);
        Bitmap sent = BitmapFactory.decodeByteArray(up.bytes, 0, up.bytes.length);
        assertEquals(200, sent.getWidth());
        assertEquals(100, sent.getHeight());
    }

    private Intent cropFor(WebMainActivity bridge, int w, int h) throws IOException {
        bridge.uploadpic("图片", w, h, "https://www.shop-host.example/upload.php", "onUpload");
        pick(R.id.paizhao);
        // The camera picture is 800x600 whatever the requested size; only the crop extras depend
        // on w and h.
        answer(web, picture(800, 600));
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void cropFollowsThePageRatioScaledToAbout200() throws IOException {
        WebMainActivity bridge = openWeb();
        Intent big = cropFor(bridge, 600, 1200);
        // 600x1200 becomes 100:200, with its larger side brought to 200 and the ratio kept, while
        // 150x90 keeps its own numbers as the aspect.
        assertEquals(100, big.getIntExtra("aspectX", 0));
        assertEquals(200, big.getIntExtra("aspectY", 0));
        assertEquals(100, big.getIntExtra("outputX", 0));
        assertEquals(200, big.getIntExtra("outputY", 0));
        Intent small = cropFor(bridge, 150, 90);
        assertEquals(150, small.getIntExtra("aspectX", 0));
        assertEquals(90, small.getIntExtra("aspectY", 0));
    }

    @Test
    public void galleryPictureIsUploadedAndCancelStartsNothing() throws Exception {
        WebMainActivity bridge = openWeb();
        bridge.uploadpic("图片", 300, 300, "https://www.shop-host.example/upload.php", "onUpload");
        // quxiao starts no activity.
        pick(R.id.quxiao);
        assertNull(peekStarted(web));

        // A 640x480 PNG under external storage DCIM/chosen.png is the gallery's pick.
        File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/chosen.png");
        chosen.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(chosen)) {
            picture(640, 480).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        bridge.uploadpic("图片", 300, 300, "https://www.shop-host.example/upload.php", "onUpload");
        pick(R.id.xiangce);
        Intent gallery = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answers with the file Uri, which the crop request must carry as its data.
        shadowOf(web).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent crop = peekStarted(web);
        assertEquals(Uri.fromFile(chosen), crop.getData());
        answer(web, picture(200, 200));
        byte[] sent = uploadEnds().get(0).bytes;
        assertNotNull(BitmapFactory.decodeByteArray(sent, 0, sent.length));
    }

    @Test
    public void failedUploadStillClosesTheDialog() throws Exception {
        // The upload URL names port 9, so the Backend records no upload, yet the progress dialog
        // must still close.
        openWeb().uploadpic("图片", 300, 300, "https://www.shop-host.example:9/upload.php", "onUpload");
        pick(R.id.paizhao);
        // The first answer is the camera, the second the crop.
        answer(web, picture(400, 400));
        answer(web, picture(200, 200));
        assertEquals(0, uploadEnds().size());
    }

    /** Calls the bridge on a thread of its own, as the WebView does, and lets the app answer. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // Throwables from the bridge thread are collected; join makes them visible here, and
        // comparing them with an empty list puts any error in the failure message.
        List<Throwable> thrown = new ArrayList<>();
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.add(t);
            }
        });
        bridge.start();
        bridge.join();
        assertEquals(new ArrayList<Throwable>(), thrown);
        // Work the bridge posted to the main thread runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's file input: the WebView hands the app a callback for the chosen file. */
    private static void chooseFile(Activity host, ValueCallback<Uri> callback) throws Exception {
        WebChromeClient chrome = shadowOf((WebView) ((FrameLayout) host.findViewById(R.id.container)).getChildAt(0))
                .getWebChromeClient();
        // getMethod finds only public methods named openFileChooser with a single ValueCallback
        // parameter; setAccessible allows the call when the client's class itself is not public.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        open.setAccessible(true);
        open.invoke(chrome, callback);
    }

    /** Takes a picture for the page's upload and returns the crop the app asks for, still to answer. */
    private Intent shootForUpload(Activity host, Runnable uploadpic) throws Exception {
        fromPage(uploadpic);
        pick(R.id.paizhao);
        answer(host, picture(400, 400));
        // The crop request is peeked, not consumed, so the caller's answer can still reply to it.
        return peekStarted(host);
    }

    /**
     * On `host`'s page: a cancelled camera, gallery or crop goes no further; a file chooser cancelled
     * (its dialog, or its camera) leaves no callback for a later upload; an upload answers the page.
     */
    private void uploadsFrom(Activity host, Runnable uploadpic) throws Exception {
        fromPage(uploadpic);
        pick(R.id.paizhao);
        // A cancelled camera must start nothing further.
        answer(host, null);
        assertNull(peekStarted(host));
        fromPage(uploadpic);
        pick(R.id.xiangce);
        // The gallery is cancelled with null data.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(peekStarted(host));
        shootForUpload(host, uploadpic);
        // A cancelled crop must leave the upload's progress dialog closed.
        answer(host, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<Uri> chosen = new ArrayList<>();
        // A file chooser cancelled through quxiao must not capture the next upload: that upload
        // still reaches its crop.
        chooseFile(host, chosen::add);
        pick(R.id.quxiao);
        assertEquals("com.android.camera.action.CROP", shootForUpload(host, uploadpic).getAction());
        answer(host, null);
        chooseFile(host, chosen::add);
        pick(R.id.paizhao);
        answer(host, null);
        // Each of the two cancelled choosers must have received exactly one null.
        assertEquals(Arrays.asList(null, null), chosen);
        shootForUpload(host, uploadpic);
        answer(host, picture(200, 200));
        List<Backend.Upload> ups = uploadEnds();
        Backend.Upload up = ups.get(ups.size() - 1);
        String call = loaded(host);
        assertTrue(call, call.startsWith("javascript:onUpload(") && call.endsWith(")"));
        // The callback argument is a JSON string literal whose content is itself a JSON object, so
        // it is parsed twice; result.url must equal the URL the Backend gave this upload.
        String answer = (String) new JSONTokener(call.substring("javascript:onUpload(".length(), call.length() - 1)).nextValue();
        assertEquals(up.url, new JSONObject(answer).getJSONObject("result").getString("url"));
    }

    @Test
    public void cancelsGoNoFurtherAndUploadsAnswerMainAndChildPages() throws Exception {
        WebMainActivity bridge = openWeb();
        // The same sequence is run on the main page, on child A and on A's child B.
        uploadsFrom(web, () -> bridge.uploadpic("图片", 300, 300, UPLOAD, "onUpload"));
        SonWebViewActivityA a = child();
        uploadsFrom(a, () -> a.uploadpic("图片", 300, 300, UPLOAD, "onUpload"));
        a.createwebview(PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        SonWebViewActivityB b = next(a, SonWebViewActivityB.class);
        uploadsFrom(b, () -> b.uploadpic("图片", 300, 300, UPLOAD, "onUpload"));
    }

    @Test
    public void childPageSkipsASoundThePlayerCannotLoad() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are recorded instead of ending the run, and the
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Players may be created off the test thread, hence the copy-on-write list.
        List<MediaPlayer> made = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        try {
            openWeb();
            // Unlike players(), this test registers no media info for the sound, so the player
            // cannot load it.
            child().voicetip("", 1);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedService();
            // both pages hear the download finish and try to play it
            settle(() -> made.size() == 2);
            // 300 ms more give a failed load time to throw before the crash list is checked.
            settleFor(300);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
