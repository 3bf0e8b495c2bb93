/*
 * Checks the login paths that start from the launcher: the seeded courier reaching the main
 * screen, input refused before any request, the backend's message for a wrong password, a saved
 * ticket with no network, and a login reply that is not JSON. openLogin follows the launcher to
 * LoginActivity, and type fills both fields and presses the confirm button.
 */
package com.ixneria.hapshopping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.ixneria.hapshopping.activity.LauncherActivity;
import com.ixneria.hapshopping.activity.LoginActivity;
import com.ixneria.hapshopping.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppRun {

    private LoginActivity openLogin() {
        LauncherActivity launcher = launch().get();
        return next(launcher, LoginActivity.class);
    }

    private void type(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void seededCourierLogsInToMainScreen() {
        LoginActivity login = openLogin();
        type(login, PHONE, PASSWORD);
        MainActivity main = next(login, MainActivity.class);
        assertEquals(false, main.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        // A phone made only of spaces is refused as empty, so no activity is started and no
        // request is needed.
        type(login, "  ", PASSWORD);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted(login));
    }

    @Test
    public void wrongPasswordShowsBackendMessage() {
        LoginActivity login = openLogin();
        // The toast text comes from the backend reply, so the test waits for any toast before
        // comparing it.
        type(login, PHONE, "000000");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineStartWithASavedTicketOpensLogin() {
        // A saved ticket does not skip login when there is no active network. The launcher opens
        // LoginActivity and toasts the offline message.
        loggedIn();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        next(launch().get(), LoginActivity.class);
        assertEquals("网络未连接!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginReplyThatIsNotJsonLeavesTheUserOnTheLoginScreen() {
        String page = "<html><body>Service Unavailable</body></html>";
        loggedIn();
        // Two non-JSON answers are queued. The first is taken by the launcher's login with the
        // saved ticket, which falls back to the login screen. The second is taken by the typed
        // login, which toasts a failure and starts nothing.
        Backend.answerNext("Login", 200, page);
        LoginActivity login = next(launch().get(), LoginActivity.class);
        Backend.answerNext("Login", 200, page);
        type(login, PHONE, PASSWORD);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertNull(peekStarted(login));
    }
}
