/*
 * Robolectric tests of the settings screen and the login ticket. The navigation choice needs an
 * installed map app, and once picked it is kept and shown when settings reopen. Logout clears the
 * ticket in UserStore, in SMApp.ticket and in DBSelectInfo, so the next launch asks for login.
 * restart() copies the saved ticket into SMApp.ticket, and a launch then reuses that ticket until
 * Backend.reset makes the backend forget it.
 */
package com.ixneria.hapshopping;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneria.hapshopping.activity.ChooseMapActivity;
import com.ixneria.hapshopping.activity.LoginActivity;
import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.activity.SetUpActivity;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.fragmengt.UserCenterFragment;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.ixneria.hapshopping.store.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {
    private static SetUpActivity openSettings(MainActivity main) {
        // Settings are reached through the user-center tab and its shezhi entry.
        HomeTest.tab(main, R.id.li_wode, UserCenterFragment.class);
        HomeTest.view(main, UserCenterFragment.class, R.id.shezhi).performClick();
        return next(main, SetUpActivity.class);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A new process reads the saved ticket, as SMApp.onCreate does. */
    private static void restart() {
        // Falls back to "" when no ticket is saved, which the logout test relies on.
        SMApp.ticket = new UserStore(RuntimeEnvironment.getApplication()).getString("ticket", "");
    }

    @Test
    public void navigationChoiceNeedsAMapAppAndIsKept() {
        MainActivity main = HomeTest.openMain();
        SetUpActivity setUp = openSettings(main);
        // The default before any choice.
        assertEquals("询问", text(setUp.findViewById(R.id.te_type)));
        setUp.findViewById(R.id.re_choose).performClick();
        // With no map app installed, a toast is shown and nothing is started.
        assertEquals("请安装高德地图或百度地图！", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted(setUp));

        install("com.baidu.BaiduMap");
        setUp.findViewById(R.id.re_choose).performClick();
        ChooseMapActivity choose = next(setUp, ChooseMapActivity.class);
        // Only Baidu is installed, so only its row shows; img_xunwen marks the current ask choice
        // and hides once Baidu is picked.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.re_baidu).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.re_gaode).getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.img_xunwen).getVisibility());
        choose.findViewById(R.id.re_baidu).performClick();
        assertEquals(View.GONE, choose.findViewById(R.id.img_xunwen).getVisibility());
        // Reopening settings shows the kept choice.
        assertEquals("百度地图", text(openSettings(main).findViewById(R.id.te_type)));
    }

    @Test
    public void logoutClearsTicketClosesMainAndRestartAsksLogin() {
        MainActivity main = HomeTest.openMain();
        SetUpActivity setUp = openSettings(main);
        setUp.findViewById(R.id.btn_sure).performClick();
        InteractiveDialog dialog = (InteractiveDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录?", text(dialog.findViewById(R.id.dialog_description)));
        dialog.findViewById(R.id.dialog_ok).performClick();
        next(setUp, LoginActivity.class);
        // Main finishes after the login screen starts, so the test waits for it.
        settle(main::isFinishing);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("", new UserStore(app).getString("ticket", null));
        assertEquals("", SMApp.ticket);
        // The database copy is cleared too: not running, empty ticket.
        assertEquals("0", new DBSelectInfo(app).selectIsRunning());
        assertEquals("", new DBSelectInfo(app).selectTicket());
        restart();
        // With the empty ticket read back, the launch lands on login.
        next(launch().get(), LoginActivity.class);
    }

    @Test
    public void ticketFromLoginIsReusedUntilTheBackendForgetsIt() {
        LoginActivity login = next(launch().get(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_sure).performClick();
        next(login, MainActivity.class);
        String saved = new UserStore(RuntimeEnvironment.getApplication()).getString("ticket", "");

        restart();
        next(launch().get(), MainActivity.class);
        // The launch after restart sends the ticket saved at login.
        assertEquals(saved, Backend.lastParams("Login").get("ticket"));

        // After the reset the saved ticket is unknown, so the launch ends on login.
        Backend.reset();
        restart();
        next(launch().get(), LoginActivity.class);
    }
}
