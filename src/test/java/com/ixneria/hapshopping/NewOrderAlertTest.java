/*
 * Tests how new-order counts are polled. UpdateCountService sends a count broadcast on each poll,
 * the main screen updates its waiting counter and alerts when more orders wait than at the last
 * poll, and Service1 restarts polling until logout. Robolectric does not run started services by
 * itself, so onMainScreen builds each service from the intent the app started and runs its start
 * command, with looper time moved on in between. poll() and updates() read the count broadcasts
 * back from the shadow application.
 */
package com.ixneria.hapshopping;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.activity.SetUpActivity;
import com.ixneria.hapshopping.service.Service1;
import com.ixneria.hapshopping.service.UpdateCountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewOrderAlertTest extends AppRun {
    /**
     * Shadow of the application, used to read sent broadcasts and started services.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private ServiceController<UpdateCountService> poller;
    private ServiceController<Service1> daemon;

    /** Logged in on the main screen, running the two services it starts as the platform would. */
    private void onMainScreen() {
        loggedIn();
        main = next(launch().get(), MainActivity.class);
        // The poller is started first, then 3 seconds of main-looper time pass, and only then is
        // the daemon found and started.
        poller = Robolectric.buildService(UpdateCountService.class, waitForService(UpdateCountService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        daemon = Robolectric.buildService(Service1.class, waitForService(Service1.class)).create().startCommand(0, 1);
    }

    private Intent waitForService(Class<?> type) {
        // A one-element array, so the lambda can keep the intent it finds.
        Intent[] found = new Intent[1];
        settle(() -> (found[0] = startedService(type)) != null);
        return found[0];
    }

    /** Lets one poll interval pass and returns the count broadcast that it sent. */
    private Intent poll() {
        int sent = updates().size();
        // Ten seconds of looper time make one poll. The new broadcast sits at index sent, the
        // first one after the old count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle(() -> updates().size() > sent);
        return updates().get(sent);
    }

    private List<Intent> updates() {
        List<Intent> all = app.getBroadcastIntents();
        // Only broadcasts with the count action are kept, so the index arithmetic in poll()
        // ignores all other broadcasts.
        all.removeIf(i -> !SMApp.ACTION_UpDateFirst.equals(i.getAction()));
        return all;
    }

    @Test
    public void newWaitingOrderReachesMainScreenWithAlert() {
        onMainScreen();
        Backend.addWaitingOrder();
        poll();
        // The expected waiting count is counted from the backend's WAITING orders rather than
        // written as a number.
        long waiting = Backend.orders().stream().filter(o -> Deliver.WAITING.equals(o.state)).count();
        assertEquals("" + waiting, ((TextView) main.findViewById(R.id.gray_count)).getText().toString());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("您有新的订单了! ", ((TextView) alert.findViewById(R.id.dialog_content)).getText().toString());
        // Broadcasts are cleared first, so the close-sound broadcast from the positive button is
        // at index 0.
        app.clearBroadcastIntents();
        alert.findViewById(R.id.btn_positive).performClick();
        assertEquals(SMApp.ACTION_ClOSE_MP3, app.getBroadcastIntents().get(0).getAction());

        // Another new order while the alert is showing leaves it showing, and a back key down and
        // up then closes it.
        Backend.addWaitingOrder();
        poll();
        assertTrue(alert.isShowing());
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(alert.isShowing());
    }

    @Test
    public void alertOnlyWhenMoreOrdersToGrabThanAtLastPoll() {
        onMainScreen();
        // isOpen is true on the first poll, false on a poll with an unchanged count, and true
        // again after one more order waits.
        assertTrue(poll().getBooleanExtra("isOpen", false));
        assertFalse(poll().getBooleanExtra("isOpen", true));
        Backend.addWaitingOrder();
        assertTrue(poll().getBooleanExtra("isOpen", false));
    }

    @Test
    public void daemonRestartsPollingUntilLogout() {
        onMainScreen();
        // After the poller is destroyed and the started list cleared, the daemon starts
        // UpdateCountService again within 10 seconds. A new poller is then built by hand with
        // start id 2.
        poller.destroy();
        app.clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(startedService(UpdateCountService.class));
        poller = Robolectric.buildService(UpdateCountService.class).create().startCommand(0, 2);

        main.findViewById(R.id.li_wode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.shezhi).performClick();
        SetUpActivity setUp = next(main, SetUpActivity.class);
        setUp.findViewById(R.id.btn_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // After logout, 30 seconds of looper time send no new_index request and restart no
        // service, and both services have stopped themselves.
        int polls = Backend.requestCount("new_index");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settleFor(500);
        assertEquals(polls, Backend.requestCount("new_index"));
        assertNull(startedService(UpdateCountService.class));
        assertTrue(shadowOf(poller.get()).isStoppedBySelf());
        assertTrue(shadowOf(daemon.get()).isStoppedBySelf());
    }
}
