/*
 * Checks the web shell that runs when is_packapp is set: WebMainActivity loading its home page,
 * and the child activities SonWebViewActivityA and B that the page opens with createwebview,
 * alternating A, B, A. Tests reach the bridge the way the page does, through call, which finds a
 * pigcmspackapp method by name and argument count and then idles the main looper. Answers show up
 * as the last javascript: URL loaded. Network, location and installed map apps are set through
 * Robolectric shadows, and the Backend's config, canned answers and stop/start shape what the app
 * gets back.
 */
package com.ixneria.hapshopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.ixneria.hapshopping.activity.SonWebViewActivityA;
import com.ixneria.hapshopping.activity.SonWebViewActivityB;
import com.ixneria.hapshopping.activity.WebMainActivity;
import com.ixneria.hapshopping.activity.WebOpenMapActivity;
import com.ixneria.hapshopping.dialog.UpDateDialog;
import com.ixneria.hapshopping.utils.Strs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest extends AppRun {
    private static final String HOME = "https://www.deliver-shop.example/packapp/deliver/index.html";
    private static final String PAGE = "https://www.deliver-shop.example/packapp/deliver/order.html";
    /**
     * The packages of the three map apps; installing them all makes the chooser list three
     * entries.
     */
    private static final String[] MAPS = {"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};
    /** The store point (bd09ll) and what the stand-in backend converts it to. */
    private static final double LNG = 120.1412, LAT = 30.2815;
    /**
     * The converted point in lat,lng order, as expected in gaode and qqmap URLs.
     */
    private static final String GCJ = "30.275236,120.134747";

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network, which getnetwork reports as "break"; otherwise
        // a connected network of the given type and subtype.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Gives the device a fix with the place the location stand-in reports. */
    private static void deviceAt(double lat, double lng, String describe) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        Bundle extras = new Bundle();
        // The description rides in the fix's extras under "describe"; the tests then expect
        // SMApp.locateName to be the place name without its surrounding words, as "在文三路口附近" gives
        // "文三路口".
        extras.putString("describe", describe);
        fix.setExtras(extras);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Builds the activity that `from` started, checking the page it loads before it resumes. */
    private static <T extends Activity> T open(Activity from, Class<T> type, String url) {
        settle(() -> peekStarted(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is only created here, so its first load is checked before resume, when the
        // page may load other URLs such as javascript:pageShow().
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        assertEquals(url, loaded(c.get()));
        return c.start().postCreate(null).resume().visible().get();
    }

    private static WebMainActivity shell() {
        Backend.setConfig("is_packapp", true);
        // Sets is_packapp before launching, then expects the shell to load HOME first.
        return open(launch().get(), WebMainActivity.class, HOME);
    }

    private static WebView web(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
    }

    private static String loaded(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** Calls the bridge as the page does (window.pigcmspackapp.name(args)) and lets the app answer. */
    private static void call(Activity a, String name, Object... args) {
        Object bridge = shadowOf(web(a)).getJavascriptInterface("pigcmspackapp");
        try {
            // The first public method with the right name and argument count is invoked; the
            // double coordinates are boxed and unboxed again by invoke.
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.invoke(bridge, args);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // No method with that name and argument count fails the test.
        throw new AssertionError("no bridge method " + name);
    }

    private static Intent started(Activity a) {
        // Waits for an activity start and consumes it.
        settle(() -> peekStarted(a) != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static List<String> popupMaps() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The latest popup must be showing; each row's name text is returned in list order.
        ViewGroup list = (ViewGroup) popup.getContentView().findViewById(R.id.li_choosemap);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The page's closewebview("1"): the app asks first and does what the answer says. */
    private static void askToClose(Activity a, int answer) {
        // closewebview with "1" must ask first, with this title and description. The given button
        // id, dialog_cancel or dialog_ok, answers it, and the dialog must close either way.
        call(a, "closewebview", "1");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("安全退出", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("确定退出吗？", ((TextView) ask.findViewById(R.id.dialog_description)).getText().toString());
        ask.findViewById(answer).performClick();
        assertFalse(ask.isShowing());
    }

    private static void back(Activity a) {
        // Only the key-down reaches onKeyDown; no key-up is sent.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void shellLoadsHomeAndFollowsThePage() {
        // A version this high makes the update dialog appear over the shell.
        Backend.setConfig("deliver_android_version", 1000000);
        WebMainActivity main = shell();
        WebView view = web(main);
        ShadowWebView page = shadowOf(view);
        // The user agent must end with the pack version, the app domain, childwebview=false, the
        // device id, an empty field and the versionCode, comma separated.
        assertTrue(view.getSettings().getUserAgentString().endsWith(",pigcms_pack_app,pack_version=1,"
                + "app_domain=www.shop-host.example,childwebview=false,device_id=" + SMApp.deviceUuid
                + ",,versionCode=" + SMApp.versionCode));
        assertEquals("javascript:pageShow()", loaded(main));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpDateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final String[] tags = new String[1];
        // The push service's tags for this device must include SMApp.deviceUuid.
        PushServiceFactory.getCloudPushService().listTags(CloudPushService.DEVICE_TARGET, new CommonCallback() {
            public void onSuccess(String response) {
                tags[0] = response;
            }

            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        assertTrue(tags[0].contains(SMApp.deviceUuid));

        // the page finishes: under Robolectric a page's title is its URL
        page.pushEntryToHistory(HOME);
        page.getWebViewClient().onPageFinished(view, HOME);
        assertEquals(HOME, ((TextView) main.findViewById(R.id.title)).getText().toString());
        // A finished page takes its title from the page and hides re_bg.
        assertEquals(View.GONE, main.findViewById(R.id.re_bg).getVisibility());

        network(-1, 0);
        // With no network, a load error shows li_no_data. Refresh then only toasts; once wifi is
        // back, refresh reloads the URL that failed.
        page.getWebViewClient().onReceivedError(view, -2, "net::ERR_INTERNET_DISCONNECTED", PAGE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.li_no_data).getVisibility());
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_WIFI, 0);
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals(PAGE, loaded(main));

        // Dashes are dropped from the number: "tel:0571-88886666" dials "tel:057188886666".
        page.getWebViewClient().shouldOverrideUrlLoading(view, "tel:0571-88886666");
        Intent dial = started(main);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:057188886666", dial.getDataString());

        page.pushEntryToHistory(PAGE);
        // With history the first back goes to HOME. With none left, back toasts. Once showSource
        // reports a page defining appbackmonitor, back calls that function instead.
        back(main);
        assertEquals(HOME, view.getUrl());
        back(main);
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
        call(main, "showSource", "<head><script>function appbackmonitor(){}</script></head>");
        back(main);
        assertEquals("javascript:appbackmonitor()", loaded(main));

        // The Strs.getOut broadcast must finish the shell.
        main.sendBroadcast(new Intent(Strs.getOut));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** The answers every web view gives the page alike. */
    private static void answers(Activity a, String home) {
        // Each answer is javascript:callback('…') with single-quoted arguments. get_home_url gives
        // the view's own first page, getlocation gives the name, then the longitude, then the
        // latitude, and judgeappexist gives '0' for a package that is not installed.
        call(a, "get_home_url", "h");
        assertEquals("javascript:h('" + home + "')", loaded(a));
        call(a, "getnetwork", "n");
        assertEquals("javascript:n('wifi')", loaded(a));
        call(a, "getlocation", "l");
        assertEquals("javascript:l('文三路口','120.1412','30.2815')", loaded(a));
        call(a, "judgeappexist", "com.example.none", "j");
        assertEquals("javascript:j('0')", loaded(a));
        call(a, "get_printer", "p");
        assertEquals("javascript:p('600001','80','1')", loaded(a));
        call(a, "get_custom_display", "d");
        assertEquals("javascript:d('1','1')", loaded(a));
        call(a, "changecolor", "#ff0000");
        // changecolor sets re_top's background to the given colour.
        assertEquals(Color.RED, ((ColorDrawable) a.findViewById(R.id.re_top).getBackground()).getColor());

        File cached = new File(a.getCacheDir(), "webviewCache/page.html");
        cached.getParentFile().mkdirs();
        call(a, "clearcache", "c");
        assertEquals("javascript:c()", loaded(a));
        // clearcache deletes the webviewCache directory under the cache dir and calls back with no
        // arguments.
        assertFalse(cached.getParentFile().exists());

        call(a, "sendsms", "10086", "取件码 1234");
        // sendsms starts ACTION_SENDTO to smsto:number, with the text under sms_body.
        Intent sms = started(a);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("取件码 1234", sms.getStringExtra("sms_body"));
    }

    @Test
    public void everyWebViewAnswersThePage() {
        String model = SMApp.phoneModel;
        // The phone model is fixed for this test and restored in finally, so that later tests see
        // the original.
        SMApp.phoneModel = "M11";
        try {
            network(ConnectivityManager.TYPE_WIFI, 0);
            deviceAt(LAT, LNG, "在文三路口附近");
            WebMainActivity main = shell();
            // The page's answers read SMApp.locateName, so the test waits for the fix to be named
            // first.
            settle(() -> "文三路口".equals(SMApp.locateName));
            answers(main, HOME);

            call(main, "createwebview", PAGE);
            SonWebViewActivityA a = open(main, SonWebViewActivityA.class, PAGE);
            // Child views report childwebview=true in the user agent.
            assertTrue(web(a).getSettings().getUserAgentString().contains(",childwebview=true,"));
            answers(a, PAGE);
            call(a, "createwebview", PAGE + "?b");
            SonWebViewActivityB b = open(a, SonWebViewActivityB.class, PAGE + "?b");
            answers(b, PAGE + "?b");
            // B opens an A again, so the chain alternates A, B, A.
            call(b, "createwebview", PAGE + "?a");
            SonWebViewActivityA a2 = open(b, SonWebViewActivityA.class, PAGE + "?a");

            // Cancel keeps main and B open, OK finishes a2, and closewebview with "2" finishes B
            // at once, without asking.
            askToClose(main, R.id.dialog_cancel);
            assertFalse(main.isFinishing());
            askToClose(b, R.id.dialog_cancel);
            assertFalse(b.isFinishing());
            askToClose(a2, R.id.dialog_ok);
            assertTrue(a2.isFinishing());
            call(b, "closewebview", "2");
            assertTrue(b.isFinishing());
        } finally {
            SMApp.phoneModel = model;
        }
    }

    @Test
    public void mapsNavigateFromThePage() {
        install(MAPS);
        deviceAt(30.29, 120.15, "在学院路附近");
        WebMainActivity main = shell();

        // Baidu gets the original bd09 point in lat,lng order (latlng:30.2815,120.1412), while
        // gaode and qqmap get the converted GCJ point.
        call(main, "navigation", LNG, LAT, "baidu");
        Intent baidu = started(main);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString().contains("latlng:30.2815,120.1412|"));
        call(main, "navigation", LNG, LAT, "gaode");
        assertTrue(started(main).getDataString().contains("dlat=30.275236&dlon=120.134747&"));
        call(main, "navigation", LNG, LAT, "qqmap");
        assertTrue(started(main).getDataString().endsWith("tocoord=" + GCJ));
        // An empty type shows the chooser listing every installed map, in the main view and in
        // both child types.
        call(main, "navigation", LNG, LAT, "");
        assertEquals("[百度地图, 高德地图, 腾讯地图]", popupMaps().toString());
        call(main, "createwebview", PAGE);
        SonWebViewActivityA a = next(main, SonWebViewActivityA.class);
        call(a, "navigation", LNG, LAT, "");
        assertEquals(3, popupMaps().size());
        call(a, "createwebview", PAGE);
        SonWebViewActivityB b = next(a, SonWebViewActivityB.class);
        call(b, "navigation", LNG, LAT, "");
        assertEquals(3, popupMaps().size());
        for (Activity view : new Activity[] {main, a, b}) { // a conversion answered by an error page
            // When the next conversion answers with an HTML error page, gaode must fall back to
            // the unconverted point, dlat=30.2815 and dlon=120.1412.
            Backend.answerNext("baiduToGcj02", 200, "<b>Fatal error</b>");
            call(view, "navigation", LNG, LAT, "gaode");
            assertTrue(started(view).getDataString().contains("dlat=" + LAT + "&dlon=" + LNG + "&"));
        }

        // navigation_show opens the map titled with the given name, with its marker and its centre
        // on the store's latitude.
        call(main, "navigation_show", LNG, LAT, "gaode", "鲜果时光");
        WebOpenMapActivity map = next(main, WebOpenMapActivity.class);
        assertEquals("鲜果时光", ((TextView) map.findViewById(R.id.title)).getText().toString());
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        BaiduMap baiduMap = mapView.getMap();
        assertEquals(LAT, ((Marker) mapView.getChildAt(0).getTag()).getPosition().latitude, 0);
        assertEquals(LAT, baiduMap.getMapStatus().target.latitude, 0);
        settle(() -> baiduMap.getLocationData() != null);
        // The map's location layer follows the device fix of 30.29.
        assertEquals(30.29, baiduMap.getLocationData().latitude, 0);
        map.findViewById(R.id.location_from).performClick();
        // location_from centres the map on the device, and a new fix of 30.3 moves the centre
        // along.
        assertEquals(30.29, baiduMap.getMapStatus().target.latitude, 0);
        deviceAt(30.3, 120.16, "在学院路附近");
        settle(() -> baiduMap.getMapStatus().target.latitude == 30.3);
        // The click is retried inside settle until a navigation intent with the converted point
        // has started.
        settle(() -> {
            map.findViewById(R.id.location_aim).performClick();
            Intent nav = shadowOf(map).getNextStartedActivity();
            return nav != null && nav.getDataString().contains("dlat=30.275236&dlon=120.134747&");
        });
        // With type baidu, location_aim navigates to the original point, with no conversion.
        call(main, "navigation_show", LNG, LAT, "baidu", "鲜果时光");
        WebOpenMapActivity toStore = next(main, WebOpenMapActivity.class);
        toStore.findViewById(R.id.location_aim).performClick();
        assertTrue(started(toStore).getDataString().contains("latlng:30.2815,120.1412|"));
    }

    @Test
    public void networkTypeFollowsThePlatform() {
        WebMainActivity main = shell();
        // Each case maps to its answer: no network gives break, wifi gives wifi, EDGE gives 2g,
        // HSDPA gives 3g and LTE gives 4g.
        int[][] cases = {{-1, 0}, {ConnectivityManager.TYPE_WIFI, 0},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE}};
        String[] answers = {"break", "wifi", "2g", "3g", "4g"};
        for (int i = 0; i < cases.length; i++) {
            network(cases[i][0], cases[i][1]);
            call(main, "getnetwork", "n");
            assertEquals("javascript:n('" + answers[i] + "')", loaded(main));
        }
    }

    @Test
    public void navigationFollowsTypeAndInstalledApps() {
        WebMainActivity main = shell();
        // With no map installed, an empty type toasts and a named type starts nothing.
        call(main, "navigation", LNG, LAT, "");
        assertEquals("你还未安装地图组件！", ShadowToast.getTextOfLatestToast());
        call(main, "navigation", LNG, LAT, "baidu");
        assertNull(peekStarted(main));

        // With only gaode installed the chooser has one row, and clicking it navigates to the
        // converted point.
        install("com.autonavi.minimap");
        call(main, "navigation", LNG, LAT, "");
        assertEquals("[高德地图]", popupMaps().toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.li_choosemap)).getChildAt(0).performClick();
        assertTrue(started(main).getDataString().contains("dlat=30.275236&dlon=120.134747&"));

        // the conversion fails: the app navigates to the point as given
        install("com.tencent.map");
        // With the Backend stopped the conversion fails; it is restarted in finally for the tests
        // that follow.
        Backend.stop();
        try {
            call(main, "navigation", LNG, LAT, "qqmap");
            assertTrue(started(main).getDataString().endsWith("tocoord=30.2815,120.1412"));
        } finally {
            Backend.start();
        }
    }

    /** A link or a location prompt from another site: the link opens outside, the site gets no location. */
    @Test
    public void onlyTheAppsOwnSiteLoadsInsideAndLocates() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        WebMainActivity main = shell();
        call(main, "createwebview", PAGE);
        SonWebViewActivityA a = open(main, SonWebViewActivityA.class, PAGE);
        call(a, "createwebview", PAGE + "?b");
        SonWebViewActivityB b = open(a, SonWebViewActivityB.class, PAGE + "?b");
        String other = "https://www.example.org/offer.html";
        for (Activity shown : new Activity[] {main, a, b}) {
            WebView view = web(shown);
            // A link on the app's own site loads in the same view. Another site's link opens
            // outside through ACTION_VIEW and leaves the view's URL as it was.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAGE + "?next");
            assertEquals(PAGE + "?next", loaded(shown));
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other);
            Intent outside = started(shown);
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(other, outside.getDataString());
            assertEquals(PAGE + "?next", loaded(shown));

            List<Boolean> allowed = new ArrayList<>();
            GeolocationPermissions.Callback answer = (origin, allow, retain) -> allowed.add(allow);
            // The own site's origin is allowed location and the other origin refused, giving
            // [true, false].
            shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.deliver-shop.example", answer);
            shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.org", answer);
            assertEquals("[true, false]", allowed.toString());
        }
    }

    @Test
    public void childWebViewClosesOnBackOnly() {
        WebMainActivity main = shell();
        call(main, "createwebview", PAGE);
        SonWebViewActivityA a = open(main, SonWebViewActivityA.class, PAGE);
        call(a, "createwebview", PAGE + "?b");
        SonWebViewActivityB b = open(a, SonWebViewActivityB.class, PAGE + "?b");
        // B closes first, then A. A volume key must not close a child, and back must.
        for (Activity child : new Activity[] {b, a}) {
            child.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(child.isFinishing());
            back(child);
            assertTrue(child.isFinishing());
        }
    }

    @Test
    public void shellStopsLocatingWhenClosed() {
        deviceAt(LAT, LNG, "在西溪路附近");
        Backend.setConfig("is_packapp", true);
        Activity launcher = launch().get();
        settle(() -> peekStarted(launcher) != null);
        // setup runs the whole lifecycle, so the shell starts locating.
        ActivityController<WebMainActivity> shell = Robolectric.buildActivity(WebMainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        settle(() -> "西溪路".equals(SMApp.locateName));
        // After destroy, a new fix and ten simulated seconds must leave locateName unchanged, so
        // no location update reaches the app.
        shell.pause().stop().destroy();
        deviceAt(30.29, 120.15, "在学院路附近");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("西溪路", SMApp.locateName);
    }
}
