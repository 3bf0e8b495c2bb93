/*
 * Tests order work in Robolectric against the Backend fake. It covers grabbing from the waiting
 * list, moving an order through the pick-up, to-deliver and delivering tabs, the details screen
 * with its one step button, and the backend's refusals for a taken order or a step out of turn.
 * Its static helpers are shared: home() places the device at a fixed point and opens the main
 * screen, orderRow finds a list row by its order code, and drag and frames feed touch events and
 * draw the window so list and pager gestures take effect. The h2000dp qualifier gives a very tall
 * screen, so each loaded row can be found among the list's child views.
 */
package com.ixneria.hapshopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneria.hapshopping.activity.GrabActivity;
import com.ixneria.hapshopping.activity.HandleOrderActivity;
import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.activity.NavigateActivity;
import com.ixneria.hapshopping.activity.OrderCompletedActivity;
import com.ixneria.hapshopping.activity.OrderInFoActivity;
import com.ixneria.hapshopping.dialog.ShowDetailDialog;
import com.ixneria.hapshopping.fragmengt.DGetGoodsFragment;
import com.ixneria.hapshopping.fragmengt.DSendGoodsFragment;
import com.ixneria.hapshopping.fragmengt.SendGoodsIngFragment;
import com.ixneria.hapshopping.store.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order work: the grab list, the three handling tabs and the order details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderTest extends AppRun {
    /**
     * Package names of two map apps. The details test installs them to check the navigation
     * intents.
     */
    static final String BAIDU = "com.baidu.BaiduMap", GAODE = "com.autonavi.minimap";

    // ---- helpers shared with RouteTest and FinishedOrdersTest ----

    /** The main screen of the logged-in seeded courier, standing at the first store. */
    static MainActivity home() {
        // simulateLocation delivers this fix to the app. The point is the first store's position,
        // which the grab list shows as a distance of 0.0km.
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(30.2815);
        at.setLongitude(120.1412);
        at.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at);
        loggedIn();
        return next(launch().get(), MainActivity.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void toast(String text) {
        // Waits for exactly this text, then resets the toast record so a later call cannot match
        // an old toast with the same text.
        settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The shown row of the order with this supply_id, waiting until the list shows it. */
    static View orderRow(ListView list, String supplyId) {
        // Rows are matched by the shown order code, built from the backend's real_orderid for that
        // supply id.
        String code = "订单编号:" + Backend.order(supplyId).real_orderid;
        View[] row = new View[1];
        settle(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // The last matching child wins. The check repeats until a row is found, so the
                // list may still be loading when this is called.
                if (text(list.getChildAt(i), R.id.te_code).equals(code)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** A finger drag over the view by (dx, dy), released there. */
    static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre, moves in four equal steps 10 ms apart, and lifts
        // at the end point 50 ms after the start. For dy = -300 the moves reach 75, 150, 225 and
        // 300 pixels above the centre.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Drawing frames afterwards lets flings, page scrolls and refresh animations run on.
        frames(v.getRootView());
    }

    /** Half a second of display frames: the clock moves on and the window is drawn, as a screen would. */
    static void frames(View root) {
        // A 1x1 bitmap is enough because only the drawing calls matter; each of the 30 steps moves
        // the clock 16 ms, 480 ms in all.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(screen);
        }
    }

    static void naviType(int type) {
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        // The test expects this value to be read when the location row is clicked: 1 opens the
        // first map app directly, and 0 shows a popup to choose one.
        store.putInt("naviType", type);
        store.commit();
    }

    /** The topmost window, e.g. a popup just shown. */
    static View popup() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view in the window list is taken as the topmost.
        return windows.get(windows.size() - 1);
    }

    static View page(HandleOrderActivity handle, Class<?> type) {
        for (Fragment f : handle.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Throws rather than returning null, so a missing tab fails with its class in the message.
        throw new AssertionError("no " + type);
    }

    static ListView tab(HandleOrderActivity handle, Class<?> type) {
        return page(handle, type).findViewById(R.id.can_content_view);
    }

    static GrabActivity openGrab(MainActivity main) {
        main.findViewById(R.id.re_daiqiangdan).performClick();
        return next(main, GrabActivity.class);
    }

    static HandleOrderActivity openHandle(MainActivity main) {
        main.findViewById(R.id.re_handle).performClick();
        return next(main, HandleOrderActivity.class);
    }

    // ---- 1. grab ----

    @Test
    public void grabListShowsWaitingOrdersAndGrabMovesOneToPickUp() {
        MainActivity main = home();
        GrabActivity grab = openGrab(main);
        ListView list = grab.findViewById(R.id.can_content_view);
        View row = orderRow(list, "1001");
        // Three waiting orders are seeded. The row shows pick-up and drop-off addresses, payment,
        // times, customer, amount, note, fee line and distance from the courier.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("杭州市西湖区文三路100号", text(row, R.id.address_qu));
        assertEquals("杭州市西湖区学院路77号", text(row, R.id.address_song));
        assertEquals("在线支付", text(row, R.id.te_pay_method));
        assertEquals("鲜果时光(文三路店)", text(row, R.id.store_name));
        assertEquals("下单时间:2024-05-20 10:05", text(row, R.id.te_create_time));
        assertEquals("期望送达:2024-05-20 11:05", text(row, R.id.qiwangtime));
        assertEquals("王女士 13611110001", text(row, R.id.people_name) + " " + text(row, R.id.phone));
        assertEquals("应收金额:0.00", text(row, R.id.yingshou));
        assertEquals("客户备注:放门卫处", text(row, R.id.beizhu));
        assertEquals("配送距离0.5公里,配送费5.00元", text(row, R.id.des));
        assertEquals("距离我0.0km", text(row, R.id.distance));

        // The phone view starts a tel: intent, and seeLocation starts NavigateActivity with the
        // courier's latitude and the target longitude. A row click opens details with the supply
        // id and type 1.
        row.findViewById(R.id.phone).performClick();
        assertEquals("tel:13611110001", shadowOf(grab).getNextStartedActivity().getDataString());
        row.findViewById(R.id.seeLocation).performClick();
        Intent route = shadowOf(grab).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(30.2815, route.getDoubleExtra("from_lat", 0), 1e-9);
        assertEquals(120.139, route.getDoubleExtra("aim_lnt", 0), 1e-9);
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent info = shadowOf(grab).getNextStartedActivity();
        assertEquals("1001", info.getStringExtra("supply_id"));
        assertEquals(1, info.getIntExtra("type", 0));

        // A successful grab drops the row at once, leaving 2. The order becomes GRABBED and
        // appears on the pick-up tab of the handle screen.
        row.findViewById(R.id.btn_sure).performClick();
        toast("抢单成功");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Deliver.GRABBED, Backend.order("1001").state);
        orderRow(tab(openHandle(main), DGetGoodsFragment.class), "1001");
    }

    // ---- 2. order handling ----

    @Test
    public void tabsMoveAnOrderFromPickUpToFinished() {
        MainActivity main = home();
        HandleOrderActivity handle = openHandle(main);
        // The tab strip is the first child of the tabs view, and each of its children is one tab's
        // label. The selected label is coloured with colorMain.
        ViewGroup strip = (ViewGroup) ((ViewGroup) handle.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = handle.findViewById(R.id.pager);
        int mainColor = handle.getResources().getColor(R.color.colorMain);
        assertEquals("待取货", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("待配送", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("配送中", ((TextView) strip.getChildAt(2)).getText().toString());
        assertEquals(mainColor, ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        ListView pick = tab(handle, DGetGoodsFragment.class);
        assertEquals(View.VISIBLE, orderRow(pick, "1005").findViewById(R.id.xitong).getVisibility());
        // Picking up 1004 leaves 1 row on the first tab and moves the order to PICKED.
        orderRow(pick, "1004").findViewById(R.id.btn_sure).performClick();
        toast("取货成功");
        assertEquals(1, pick.getAdapter().getCount());
        assertEquals(Deliver.PICKED, Backend.order("1004").state);

        // Dragging left by half the pager's width turns to the second tab. Below, clicking the
        // third label turns straight to the third tab.
        drag(pager, -pager.getWidth() / 2f, 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(mainColor, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
        ListView send = tab(handle, DSendGoodsFragment.class);
        assertEquals("订单来源于李四配送员", text(orderRow(send, "1006"), R.id.zhuandan));
        orderRow(send, "1004").findViewById(R.id.btn_sure).performClick();
        toast("配送成功");
        assertEquals(Deliver.SENDING, Backend.order("1004").state);

        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(mainColor, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
        ListView sending = tab(handle, SendGoodsIngFragment.class);
        orderRow(sending, "1004").findViewById(R.id.btn_sure).performClick();
        toast("配送成功");
        assertEquals(Deliver.FINISHED, Backend.order("1004").state);

        // A fresh main screen reloads its counts: finished goes from 11 to 12, and the statistics
        // count becomes 7. The order is then listed among the completed ones.
        MainActivity after = home();
        View screen = after.getWindow().getDecorView();
        settle(() -> text(screen, R.id.finish_count).equals("12") && text(screen, R.id.deliver_count).equals("3"));
        after.findViewById(R.id.li_count).performClick();
        settle(() -> text(screen, R.id.te_qiangdan).equals("7单"));
        after.findViewById(R.id.re_completed).performClick();
        orderRow(next(after, OrderCompletedActivity.class).findViewById(R.id.can_content_view), "1004");
    }

    /** A tab resumed while another was shown loads when the courier turns to it. */
    @Test
    public void pickUpTabLoadsWhenShownAfterTheScreenCameBackOnAnotherTab() {
        MainActivity main = home();
        main.findViewById(R.id.re_handle).performClick();
        // The handle screen is built from the started intent, so the test holds its controller and
        // can recreate it.
        settle(() -> peekStarted(main) != null);
        ActivityController<HandleOrderActivity> screen = Robolectric.buildActivity(HandleOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        orderRow(tab(screen.get(), DGetGoodsFragment.class), "1004");
        ((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        screen.recreate(); // e.g. the device turned while the second tab was shown
        HandleOrderActivity handle = screen.get();
        ((ViewGroup) ((ViewGroup) handle.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        orderRow(tab(handle, DGetGoodsFragment.class), "1004");
    }

    // ---- 3. order details ----

    @Test
    public void detailsShowTheOrderAndTheButtonWalksItToTheEnd() {
        // The note is set on the backend before any screen loads, so the details show it.
        Backend.order("1003").note = "请敲门";
        MainActivity main = home();
        GrabActivity grab = openGrab(main);
        ListView list = grab.findViewById(R.id.can_content_view);
        View row = orderRow(list, "1003");
        list.performItemClick(row, list.indexOfChild(row), 0);
        OrderInFoActivity info = next(grab, OrderInFoActivity.class);
        View screen = info.getWindow().getDecorView();
        settle(() -> text(screen, R.id.name).equals("刘女士"));
        assertEquals("13611110003 杭州市拱墅区湖墅南路88号 请敲门", text(screen, R.id.phone) + " "
                + text(screen, R.id.address) + " " + text(screen, R.id.te_note));
        assertEquals("数量:1件 ¥38.00 支付方式:在线支付", text(screen, R.id.allcount) + " " + text(screen, R.id.price)
                + " " + text(screen, R.id.paytype));
        assertEquals("配送距离2.4公里,配送费6.00元", text(screen, R.id.des));
        assertEquals("202405201003 2024-05-20 10:30 2024-05-20 11:30 抢单", text(screen, R.id.real_orderid) + " "
                + text(screen, R.id.xdtime) + " " + text(screen, R.id.qwtime) + " " + text(screen, R.id.ordertype));
        ViewGroup cues = info.findViewById(R.id.li_add);
        assertEquals("生鲜 请冷藏配送", text(cues.getChildAt(0), R.id.name) + " " + text(cues.getChildAt(0), R.id.text));
        assertEquals("鲜果时光(文三路店) 0571-88886666 杭州市西湖区文三路100号", text(screen, R.id.dpname) + " "
                + text(screen, R.id.dpphone) + " " + text(screen, R.id.dpaddress));
        ListView goods = info.findViewById(R.id.listview);
        // With one goods row, the goods list's height is expected to be 40.
        assertEquals(40, goods.getLayoutParams().height);
        settle(() -> goods.getChildCount() == 1);
        // Clicking the goods row opens a detail dialog with the goods name, quantity and amount.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        View detail = ((ShowDetailDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        assertEquals("鲜活鲈鱼 1 32.00", text(detail, R.id.code) + " " + text(detail, R.id.task_type) + " "
                + text(detail, R.id.result));

        // The same button walks the order through all four states. Before each click its label is
        // the next step, and the toast is that label with the success suffix.
        TextView button = info.findViewById(R.id.btn_sure);
        String[] steps = {"抢单", "取货", "配送", "送达"};
        String[] states = {Deliver.GRABBED, Deliver.PICKED, Deliver.SENDING, Deliver.FINISHED};
        for (int i = 0; i < 4; i++) {
            assertEquals(steps[i], button.getText().toString());
            button.performClick();
            toast(steps[i] + "成功");
            assertEquals(states[i], Backend.order("1003").state);
        }
        // After the last step the bottom bar is gone, and the delivery time shows the backend's
        // end_time for the order.
        assertEquals(View.GONE, info.findViewById(R.id.re_bottom).getVisibility());
        settle(() -> text(screen, R.id.sdtime).equals(Backend.order("1003").end_time));

        // With both map packages installed, naviType 1 opens the first app directly with its
        // direction URI to the order's latitude and longitude.
        install(BAIDU, GAODE);
        naviType(1);
        info.findViewById(R.id.re_location).performClick();
        Intent baidu = shadowOf(info).getNextStartedActivity();
        assertEquals(BAIDU, baidu.getPackage());
        assertTrue(baidu.getDataString().startsWith("bdapp://map/direction?destination=latlng:30.288,120.165|name:"));
        // naviType 0 shows a popup listing both apps. Choosing the second starts its route URI
        // with the same destination.
        naviType(0);
        info.findViewById(R.id.re_location).performClick();
        ViewGroup maps = popup().findViewById(R.id.li_choosemap);
        assertEquals("百度地图 高德地图", text(maps.getChildAt(0), R.id.name) + " " + text(maps.getChildAt(1), R.id.name));
        maps.getChildAt(1).performClick();
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString()
                .startsWith("androidamap://route?sourceApplication=softname&dlat=30.288&dlon=120.165&"));
    }

    @Test
    public void detailsWithoutASupplyRecordShowTheOrder() {
        GrabActivity grab = openGrab(home());
        ListView list = grab.findViewById(R.id.can_content_view);
        View row = orderRow(list, "1003");
        // This detail reply has no supply record: it has an empty goods list and only a few order
        // fields, and the screen still fills the order number, count and price.
        Backend.answerNext("new_detail", 200, "{\"errorCode\":0,\"errorMsg\":\"success\",\"result\":{\"goods\":[],"
                + "\"order\":{\"real_orderid\":\"202405201003\",\"pay_type\":\"在线支付\",\"price\":\"38.00\",\"num\":\"1\"}}}");
        list.performItemClick(row, list.indexOfChild(row), 0);
        OrderInFoActivity info = next(grab, OrderInFoActivity.class);
        View screen = info.getWindow().getDecorView();
        settle(() -> text(screen, R.id.real_orderid).equals("202405201003"));
        assertEquals("数量:1件 ¥38.00", text(screen, R.id.allcount) + " " + text(screen, R.id.price));
    }

    // ---- the rules these rest on ----

    @Test
    public void grabOfATakenOrderFailsRefreshReloadsAndTheLastGrabShowsEmpty() {
        GrabActivity grab = openGrab(home());
        ListView list = grab.findViewById(R.id.can_content_view);
        View taken = orderRow(list, "1002");
        // The order is taken by another courier after the list has loaded. The grab fails and the
        // list keeps 3 rows until a pull down reloads 2.
        Backend.order("1002").state = Deliver.GRABBED;
        Backend.order("1002").courier = "13900000000";
        taken.findViewById(R.id.btn_sure).performClick();
        toast("抢单失败");
        assertEquals(3, list.getAdapter().getCount());
        drag(grab.findViewById(R.id.refresh), 0, 300);
        toast("刷新成功");
        assertEquals(2, list.getAdapter().getCount());
        // Grabbing the remaining two empties the list and shows re_nodata, and the last grabbed
        // order now belongs to the seeded courier.
        for (String id : new String[]{"1001", "1003"}) {
            orderRow(list, id).findViewById(R.id.btn_sure).performClick();
            toast("抢单成功");
            frames(list);
        }
        assertEquals(View.VISIBLE, grab.findViewById(R.id.re_nodata).getVisibility());
        assertEquals("13800000000", Backend.order("1003").courier);
    }

    @Test
    public void everyTabShowsItsEmptyText() {
        // Marking every order of the seeded courier finished leaves all three handling tabs empty.
        for (Deliver.Order o : Backend.orders()) {
            if (PHONE.equals(o.courier)) o.state = Deliver.FINISHED;
        }
        HandleOrderActivity handle = openHandle(home());
        ViewGroup strip = (ViewGroup) ((ViewGroup) handle.findViewById(R.id.tabs)).getChildAt(0);
        String[] empty = {"您目前还没有待取货的订单！", "您目前还没有待配送的订单！", "您目前还没有配送中的订单！"};
        Class<?>[] tabs = {DGetGoodsFragment.class, DSendGoodsFragment.class, SendGoodsIngFragment.class};
        // Each tab is clicked before its empty view is checked, and the check waits until that
        // tab's empty view shows.
        for (int i = 0; i < 3; i++) {
            strip.getChildAt(i).performClick();
            View nodata = page(handle, tabs[i]).findViewById(R.id.re_nodata);
            settle(() -> nodata.getVisibility() == View.VISIBLE);
            assertEquals(empty[i], text(nodata, R.id.des));
        }
    }

    @Test
    public void aStepOutOfTurnFailsAndAFinishedOrderHasNoButton() {
        MainActivity main = home();
        HandleOrderActivity handle = openHandle(main);
        ListView pick = tab(handle, DGetGoodsFragment.class);
        View row = orderRow(pick, "1004");
        pick.performItemClick(row, pick.indexOfChild(row), 0);
        OrderInFoActivity info = next(handle, OrderInFoActivity.class);
        settle(() -> text(info.getWindow().getDecorView(), R.id.name).equals("赵先生"));
        // Moving 1004 to SENDING behind the open screen makes the pick-up step out of turn. The
        // backend refuses, the toast reports failure, and the button keeps its label.
        Backend.order("1004").state = Deliver.SENDING;
        info.findViewById(R.id.btn_sure).performClick();
        toast("取货失败");
        assertEquals("取货", text(info.getWindow().getDecorView(), R.id.btn_sure));

        // A finished order opened from the completed list shows no bottom bar and shows its
        // delivery time.
        main.findViewById(R.id.re_completed).performClick();
        OrderCompletedActivity done = next(main, OrderCompletedActivity.class);
        ListView list = done.findViewById(R.id.can_content_view);
        row = orderRow(list, "1016");
        list.performItemClick(row, list.indexOfChild(row), 0);
        OrderInFoActivity finished = next(done, OrderInFoActivity.class);
        assertEquals(View.GONE, finished.findViewById(R.id.re_bottom).getVisibility());
        settle(() -> text(finished.getWindow().getDecorView(), R.id.sdtime).equals("2024-05-20 09:00"));
    }
}
