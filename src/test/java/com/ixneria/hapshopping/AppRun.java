package com.ixneria.hapshopping;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixneria.hapshopping.activity.LauncherActivity;
import com.ixneria.hapshopping.store.UserStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test host: the stand-in backend, granted permissions, and a main looper run until requests settle. */
public abstract class AppRun {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void resetBackend() {
        Backend.reset();
        // A new process: activities that earlier tests left open get no more events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while so that pending answers arrive. */
    public static void settleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        settle(() -> System.currentTimeMillis() > end);
    }

    /** The activity that the given one started next, waiting for it to be started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        settle(() -> peekStarted(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent peekStarted(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Saves a valid ticket as a login would, so a start lands on the main screen. */
    public static void loggedIn() {
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        store.putString("ticket", Backend.ticket(PHONE));
        store.commit();
        SMApp.ticket = store.getString("ticket", "");
    }

    /** The next started service of this class (earlier started ones are passed over), or null. */
    public static Intent startedService(Class<?> type) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** Installs apps (e.g. map apps) as the package manager would know them. */
    public static void install(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Starts the app as the launcher does. */
    public static ActivityController<LauncherActivity> launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup();
    }
}
