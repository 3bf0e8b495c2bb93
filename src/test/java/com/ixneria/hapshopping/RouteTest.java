/*
 * Robolectric test of the route screen opened from order 1004 in the pick-up tab. The map view
 * holds one child per Marker, and marker() finds them by z-index: 0 for me, 1 for the store, 2 for
 * the customer. OrderTest.naviType picks how navigation goes: 1 and 2 start an app's URI directly,
 * while 0 shows a popup listing the installed map apps. Every navigation waits for OK in the
 * InteractiveDialog, checked by ok().
 */
package com.ixneria.hapshopping;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.Marker;
import com.ixneria.hapshopping.activity.HandleOrderActivity;
import com.ixneria.hapshopping.activity.NavigateActivity;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.fragmengt.DGetGoodsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.ixneria.hapshopping.OrderTest.BAIDU;
import static com.ixneria.hapshopping.OrderTest.GAODE;
import static com.ixneria.hapshopping.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route screen: the map stand-in's markers, the navigation dialog and the chosen map app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RouteTest extends AppRun {

    /**
     * The z-index must exist among the children: the loop has no end test and stops only by
     * returning.
     */
    private static View marker(ViewGroup map, int zIndex) {
        for (int i = 0; ; i++) {
            if (((Marker) map.getChildAt(i).getTag()).getZIndex() == zIndex) return map.getChildAt(i);
        }
    }

    /** Presses OK in the navigation dialog, which must be showing with this question. */
    private static void ok(String question) {
        // The latest dialog is taken, so it must be the one just shown by the route screen.
        InteractiveDialog dialog = (InteractiveDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.dialog_description));
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    @Test
    public void pickUpRouteAsksByItselfAndNavigatesWithTheChosenApp() {
        HandleOrderActivity handle = OrderTest.openHandle(OrderTest.home());
        ListView pick = OrderTest.tab(handle, DGetGoodsFragment.class);
        OrderTest.orderRow(pick, "1004").findViewById(R.id.seeLocation).performClick();
        NavigateActivity route = next(handle, NavigateActivity.class);
        ViewGroup map = route.findViewById(R.id.bmapView);
        // One child per marker: me, store and customer.
        assertEquals(3, map.getChildCount());
        Marker me = (Marker) marker(map, 0).getTag(), store = (Marker) marker(map, 1).getTag(),
                customer = (Marker) marker(map, 2).getTag();
        assertEquals(30.2815, me.getPosition().latitude, 1e-9);
        assertEquals(120.1412, store.getPosition().longitude, 1e-9);
        assertEquals(30.278, customer.getPosition().latitude, 1e-9);

        install(BAIDU, GAODE);
        OrderTest.naviType(1);
        // No tap comes first: after 400 ms of main-looper time the screen must have shown the
        // pick-up question by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ok("确定要导航去取货吗?");
        // Only the part before the first "&" is compared: the pick-up destination with the store's
        // address.
        assertEquals("bdapp://map/direction?destination=latlng:30.2815,120.1412|name:杭州市西湖区文三路100号",
                shadowOf(route).getNextStartedActivity().getDataString().split("&")[0]);

        OrderTest.naviType(2);
        // Tapping the customer marker asks the delivery question; with type 2 the amap URI carries
        // the customer's coordinates.
        marker(map, 2).performClick();
        ok("确定要导航去送货吗?");
        assertTrue(shadowOf(route).getNextStartedActivity().getDataString()
                .startsWith("androidamap://route?sourceApplication=softname&dlat=30.278&dlon=120.17&dname=杭州市下城区中山北路300号"));

        OrderTest.naviType(0);
        marker(map, 2).performClick();
        ok("确定要导航去送货吗?");
        // Type 0 lists both installed apps; the first child leads to the Baidu URI.
        ViewGroup maps = OrderTest.popup().findViewById(R.id.li_choosemap);
        assertEquals(2, maps.getChildCount());
        maps.getChildAt(0).performClick();
        assertTrue(shadowOf(route).getNextStartedActivity().getDataString()
                .startsWith("bdapp://map/direction?destination=latlng:30.278,120.17|name:杭州市下城区中山北路300号"));

        // The marker with z-index 0 neither shows a dialog nor starts anything.
        marker(map, 0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(route).getNextStartedActivity());
    }
}
