package com.ixneria.hapshopping;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneria.hapshopping.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would and prints the screen it shows (not a test; surefire's patterns skip it):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.phone=.. -Dstart.password=..]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRun {

    @Test
    public void start() throws Exception {
        Activity screen = follow(launch().get());
        String phone = System.getProperty("start.phone");
        if (phone != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.account)).setText(phone);
            ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.btn_sure).performClick();
            settleFor(2000);
            if (peekStarted(screen) != null) screen = follow(screen);
        }
        settleFor(2000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /** The activity that the given one started, built and resumed. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        settle(() -> peekStarted(from) != null);
        String name = peekStarted(from).getComponent().getClassName();
        return next(from, Class.forName(name).asSubclass(Activity.class));
    }

    /** Prints the text of every shown TextView (an empty field's hint in brackets). */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
