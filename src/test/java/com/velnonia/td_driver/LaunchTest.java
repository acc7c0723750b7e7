/*
 * Checks that the app's launcher activity opens on the sign-in screen, with that activity found
 * through the package manager rather than named by class.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherActivityOpensTheLoginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity in this package answers MAIN with the LAUNCHER category, so a
        // second entry point fails this check.
        assertEquals(1, found.size());

        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // before the views are looked up.
        Activity activity = Robolectric.buildActivity(start).setup().get();

        assertNotNull(activity.findViewById(R.id.login_email_et));
        assertEquals("Sign in", ((Button) activity.findViewById(R.id.login_signIn_btn)).getText().toString());
    }
}
