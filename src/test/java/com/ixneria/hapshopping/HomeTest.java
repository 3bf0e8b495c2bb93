/*
 * Tests the main screen's three tabs (home, statistics and the courier's own page) in Robolectric
 * against the Backend fake. The static helpers find a fragment of a given class in the activity's
 * fragment manager and read its views, so each assertion names a fragment class and a view id.
 * openMain logs in, follows the launcher to MainActivity and waits for the profile name, which the
 * tests take as the sign that the first load is done. pull drives a refresh layout the way a
 * finger would, and pick does the same for the statistics date popup.
 */
package com.ixneria.hapshopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.ixneria.hapshopping.activity.GrabActivity;
import com.ixneria.hapshopping.activity.HandleOrderActivity;
import com.ixneria.hapshopping.activity.LauncherActivity;
import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.activity.OrderCompletedActivity;
import com.ixneria.hapshopping.activity.SetUpActivity;
import com.ixneria.hapshopping.dialog.CustomProgress;
import com.ixneria.hapshopping.fragmengt.CountFragment;
import com.ixneria.hapshopping.fragmengt.ShouYeFragment;
import com.ixneria.hapshopping.fragmengt.UserCenterFragment;
import com.ixneria.hapshopping.store.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Deliver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppRun {

    /**
     * Returns the first attached fragment that is an instance of the class, so a subclass matches
     * too. It returns null when none is attached, and view() then throws a NullPointerException.
     */
    static Fragment fragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    static View view(MainActivity main, Class<?> type, int id) {
        return fragment(main, type).getView().findViewById(id);
    }

    static String text(MainActivity main, Class<?> type, int id) {
        return ((TextView) view(main, type, id)).getText().toString();
    }

    /**
     * True only when topImg holds a BitmapDrawable. Tests wait on this to know the profile image
     * has arrived.
     */
    static boolean hasImage(MainActivity main, Class<?> type) {
        return ((ImageView) view(main, type, R.id.topImg)).getDrawable() instanceof BitmapDrawable;
    }

    /** A finger dragged down the refresh layout. */
    static void pull(View refresh) {
        // All three events share down time t. The finger goes from y 10 to y 300, a 290-pixel
        // pull, and lifts at the same point.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    static MainActivity openMain() {
        loggedIn();
        MainActivity main = next(launch().get(), MainActivity.class);
        // The name is filled from the backend reply, so once it matches, the home fragment's first
        // load has finished.
        settle(() -> "张三".equals(text(main, ShouYeFragment.class, R.id.name)));
        return main;
    }

    static void tab(MainActivity main, int id, Class<?> shown) {
        main.findViewById(id).performClick();
        // Both checks are needed: fragment() returns null until the tab's fragment has been added
        // after the click.
        settle(() -> fragment(main, shown) != null && fragment(main, shown).isVisible());
    }

    @Test
    public void homeTabShowsCourierCountsLocationAndOpensScreens() {
        // The last known GPS fix is set before the main screen starts, so the screen reads this
        // fix. The city name travels as an extra on the Location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        Bundle extras = new Bundle();
        extras.putString("city", "杭州市");
        fix.setExtras(extras);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = openMain();
        // The fix must reach the backend and the map's location layer, and SMApp keeps a copy. All
        // are compared with delta 0.
        settle(() -> Backend.lastLocation(PHONE) != null && hasImage(main, ShouYeFragment.class));
        assertEquals("商家配送员", text(main, ShouYeFragment.class, R.id.sendtype));
        assertEquals("鲜果时光(文三路店)", text(main, ShouYeFragment.class, R.id.store_name));
        // The three counters (waiting, delivering, finished) are joined with spaces so one
        // assertion covers them.
        assertEquals("3 4 11", text(main, ShouYeFragment.class, R.id.gray_count) + " "
                + text(main, ShouYeFragment.class, R.id.deliver_count) + " "
                + text(main, ShouYeFragment.class, R.id.finish_count));
        assertArrayEquals(new double[]{30.2741, 120.1551}, Backend.lastLocation(PHONE), 0);
        MyLocationData layer = ((TextureMapView) main.findViewById(R.id.bmapView)).getMap().getLocationData();
        assertArrayEquals(new double[]{30.2741, 120.1551, 30.2741, 120.1551},
                new double[]{layer.latitude, layer.longitude, SMApp.lat, SMApp.lng}, 0);
        assertEquals("杭州市", SMApp.cityName);

        // One more waiting order on the backend shows only after a pull refresh, which turns the
        // waiting count from 3 into 4 and toasts success.
        Backend.addWaitingOrder();
        pull(view(main, ShouYeFragment.class, R.id.refresh));
        settle(() -> "4".equals(text(main, ShouYeFragment.class, R.id.gray_count)));
        assertEquals("刷新成功!", ShadowToast.getTextOfLatestToast());

        int[] tiles = {R.id.re_daiqiangdan, R.id.re_handle, R.id.re_completed};
        Class<?>[] screens = {GrabActivity.class, HandleOrderActivity.class, OrderCompletedActivity.class};
        // Each tile starts its own screen. The started intent is checked by class name, in the
        // same order as the two arrays.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Switching tabs hides the previous fragment without removing it: fragment() still finds
        // it, and isVisible is false.
        tab(main, R.id.li_count, CountFragment.class);
        assertFalse(fragment(main, ShouYeFragment.class).isVisible());
        tab(main, R.id.li_wode, UserCenterFragment.class);
        assertFalse(fragment(main, CountFragment.class).isVisible());
        tab(main, R.id.li_shouye, ShouYeFragment.class);
        assertFalse(fragment(main, UserCenterFragment.class).isVisible());

        // Back on the main screen starts the home launcher instead of finishing the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void meTabShowsCachedProfileAndBackendTotals() {
        MainActivity main = openMain();
        tab(main, R.id.li_wode, UserCenterFragment.class);
        settle(() -> "11".equals(text(main, UserCenterFragment.class, R.id.finish_total))
                && hasImage(main, UserCenterFragment.class));
        assertEquals("张三 商家配送员 鲜果时光(文三路店)", text(main, UserCenterFragment.class, R.id.name) + " "
                + text(main, UserCenterFragment.class, R.id.type) + " " + text(main, UserCenterFragment.class, R.id.dianpu));
        assertEquals("54.00", text(main, UserCenterFragment.class, R.id.total));
        assertEquals("16.5", text(main, UserCenterFragment.class, R.id.distance));

        // Marking one more order finished on the backend is seen only after a pull. The total goes
        // from 11 to 12 and the earnings from 54.00 to 58.00.
        Deliver.Order o = Backend.order("1007");
        o.state = Deliver.FINISHED;
        pull(view(main, UserCenterFragment.class, R.id.refresh));
        settle(() -> "12".equals(text(main, UserCenterFragment.class, R.id.finish_total)));
        assertEquals("刷新成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("58.00", text(main, UserCenterFragment.class, R.id.total));

        view(main, UserCenterFragment.class, R.id.shezhi).performClick();
        next(main, SetUpActivity.class);
    }

    /** Picks a date in the statistics date popup (month 1-12). */
    static void pick(MainActivity main, int row, int year, int month, int day) {
        view(main, CountFragment.class, row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout box = (LinearLayout) popup.getContentView();
        ((DatePicker) box.getChildAt(0)).updateDate(year, month - 1, day);
        box.getChildAt(1).performClick();
    }

    static String figures(MainActivity main) {
        int[] ids = {R.id.te_online, R.id.te_huodao, R.id.te_sendmuch, R.id.te_qiangdan, R.id.fenpei, R.id.sys_change};
        StringBuilder s = new StringBuilder();
        // The six statistics fields are joined with single spaces, and trim drops the trailing
        // one.
        for (int id : ids) s.append(text(main, CountFragment.class, id)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void statisticsReloadForPickedRange() {
        MainActivity main = openMain();
        tab(main, R.id.li_count, CountFragment.class);
        settle(() -> figures(main).startsWith("¥209.00"));
        assertEquals("¥209.00 ¥73.60 ¥54.00 6单 3单 2单", figures(main));
        // With no range picked, the first statistics request carries no begin_time.
        assertNull(Backend.lastParams("new_tongji").get("begin_time"));

        pick(main, R.id.li_begtime, 2024, 5, 19);
        pick(main, R.id.li_endtime, 2024, 5, 20);
        // Confirming the end date sends the reload at once, behind a progress dialog that closes
        // when the answer has been shown.
        CustomProgress progress = (CustomProgress) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        settle(() -> !progress.isShowing());
        assertEquals("¥159.50 ¥51.60 ¥39.00 5单 2单 1单", figures(main));
        assertEquals("2024-05-19", Backend.lastParams("new_tongji").get("begin_time"));
        assertEquals("2024-05-20", text(main, CountFragment.class, R.id.te_endtime));
    }

    @Test
    public void systemCourierShowsNoStore() {
        // Putting another courier's ticket in the store and in SMApp.ticket makes the launcher
        // enter as that courier. That courier is a system courier, so the home tab hides the store
        // name.
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        store.putString("ticket", Backend.ticket("13900000000"));
        store.commit();
        SMApp.ticket = store.getString("ticket", "");
        MainActivity main = next(launch().get(), MainActivity.class);
        settle(() -> "系统配送员".equals(text(main, ShouYeFragment.class, R.id.sendtype)));
        assertEquals("李四 3 1 0", text(main, ShouYeFragment.class, R.id.name) + " "
                + text(main, ShouYeFragment.class, R.id.gray_count) + " "
                + text(main, ShouYeFragment.class, R.id.deliver_count) + " "
                + text(main, ShouYeFragment.class, R.id.finish_count));
        assertEquals(View.GONE, view(main, ShouYeFragment.class, R.id.store_name).getVisibility());
        // Clearing system_image in the cached profile before the me tab opens is expected to hide
        // the li_system row.
        store.putString("system_image", null); // a cached profile with no system image
        store.commit();
        tab(main, R.id.li_wode, UserCenterFragment.class);
        assertEquals(View.GONE, view(main, UserCenterFragment.class, R.id.li_system).getVisibility());
    }

    /** A pull answered by an error page or a refusal ends, so the next pull loads; an answer after the screen is gone is dropped. */
    @Test
    public void refreshEndsOnARefusedOrBrokenReplyAndAfterLeaving() {
        loggedIn();
        // The main screen is built here from the launcher's started intent, so the test holds its
        // controller and can destroy it at the end.
        LauncherActivity launcher = launch().get();
        settle(() -> peekStarted(launcher) != null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        MainActivity main = screen.get();
        settle(() -> "张三".equals(text(main, ShouYeFragment.class, R.id.name)));
        // The three arrays line up: each tab, its fragment class and the backend action its
        // refresh requests.
        int[] tabs = {R.id.li_shouye, R.id.li_count, R.id.li_wode};
        Class<?>[] pages = {ShouYeFragment.class, CountFragment.class, UserCenterFragment.class};
        String[] actions = {"new_index", "new_tongji", "new_info"};
        for (int i = 0; i < tabs.length; i++) {
            String action = actions[i];
            tab(main, tabs[i], pages[i]);
            View refresh = view(main, pages[i], R.id.refresh);
            settle(() -> Backend.requestCount(action) > 0);
            // The queued answer is a 200 whose body is not JSON. Waiting for exactly one more
            // request shows the pull went out, and the half second lets the reply be handled.
            Backend.answerNext(action, 200, "<br />\n<b>Fatal error</b>: Allowed memory size exhausted");
            int seen = Backend.requestCount(action);
            pull(refresh);
            settle(() -> Backend.requestCount(action) == seen + 1);
            settleFor(500);
            Backend.reset(); // the ticket is forgotten: the answer is a refusal with code 2
            pull(refresh);
            // The test expects the reset to clear the request counts as well, so a count of 1 is
            // the refused pull.
            settle(() -> Backend.requestCount(action) == 1);
            settleFor(500);
            // After logging in again and clearing old toasts, only a completed third pull can
            // produce the success toast.
            loggedIn();
            ShadowToast.reset();
            pull(refresh);
            settle(() -> "刷新成功!".equals(ShadowToast.getTextOfLatestToast()));
        }
        tab(main, R.id.li_count, CountFragment.class);
        int seen = Backend.requestCount("new_tongji");
        pull(view(main, CountFragment.class, R.id.refresh));
        screen.pause().stop().destroy(); // the answer comes after the screen is gone
        settle(() -> Backend.requestCount("new_tongji") == seen + 1);
        // The half-second wait lets the late answer arrive. The test fails only if handling it on
        // the destroyed screen throws.
        settleFor(500);
    }

    @Test
    public void dateRangeCheck() {
        MainActivity main = openMain();
        tab(main, R.id.li_count, CountFragment.class);
        settle(() -> Backend.requestCount("new_tongji") == 1);
        // A begin date later than the end date is refused with a toast and no request, so the
        // count stays at 1 after 300 ms.
        pick(main, R.id.li_begtime, 2024, 5, 20);
        pick(main, R.id.li_endtime, 2024, 5, 19);
        assertEquals("开始时间不能大于结束时间!", ShadowToast.getTextOfLatestToast());
        settleFor(300);
        assertEquals(1, Backend.requestCount("new_tongji"));

        // An end date equal to the begin date is accepted: the one-day range reloads the figures.
        pick(main, R.id.li_endtime, 2024, 5, 20);
        settle(() -> figures(main).startsWith("¥110.70"));
        assertEquals("¥110.70 ¥8.00 ¥20.00 2单 1单 1单", figures(main));
    }
}
