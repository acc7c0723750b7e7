package com.velnonia.td_driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnonia.td_driver.controllers.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

/**
 * Starts the app here: the backend stand-in on 127.0.0.1, then LoginActivity under Robolectric,
 * the app's host. With -Demail=... it signs in and shows the screen that follows. Not part of the
 * test suite; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn standIn = BackendStandIn.start(Integer.getInteger("port", 0));
        System.setProperty("td_driver.service_api_host", standIn.url());
        System.setProperty("td_driver.dispatch_api_host", standIn.url());
        System.setProperty("td_driver.directions_host", standIn.url());
        System.out.println("Backend stand-in on " + standIn.url());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login);
        String email = System.getProperty("email");
        if (email != null) {
            ((TextView) login.findViewById(R.id.login_email_et)).setText(email);
            login.findViewById(R.id.login_signIn_btn).performClick();
            // Up to 100 rounds of 50 ms (about 5 s). The loop stops early once an activity is
            // started or the login screen is finishing. Idling the main looper runs the callbacks
            // that the sign-in posts.
            for (int i = 0; i < 100 && shadowOf(login).peekNextStartedActivity() == null && !login.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // peek leaves the intent queued. It is null when sign-in failed or timed out, and then
            // only the login screen is printed.
            Intent next = shadowOf(login).peekNextStartedActivity();
            if (next != null) {
                // The intent itself is passed in, so its extras reach the activity it names.
                Activity navigation = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // A fixed 40 rounds (about 2 s) with no early exit, giving the next screen time to
                // load before it is printed.
                for (int i = 0; i < 40; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                show(navigation);
            }
        }
        standIn.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too, so they print as well. The hint is added in
            // brackets when set, so an empty field still shows what it is for.
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
