package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.BackendStandIn;

/**
 * Each test gets a fresh backend stand-in on a free port, with the app's hosts pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected BackendStandIn standIn;
    protected App app;
    /** The navigation screen's controller, once signedIn has built it. */
    protected ActivityController<NavigationActivity> navigationController;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port, so tests do not clash over one.
        standIn = BackendStandIn.start(0);
        // These are set before any screen is built, so every call the test makes goes to this
        // backend.
        System.setProperty("td_driver.service_api_host", standIn.url());
        System.setProperty("td_driver.dispatch_api_host", standIn.url());
        System.setProperty("td_driver.directions_host", standIn.url());
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIn() throws Exception {
        // Answers still on their way are taken in first, so none of them reaches the next test.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        standIn.stop();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait is ten seconds at most. The condition is checked right after each idle, so an
        // answer delivered by that idle is seen at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause lets Volley's network threads progress before the looper runs again.
            Thread.sleep(20);
        }
    }

    /**
     * The driver signed in, as LoginActivity leaves it, with location allowed, and the navigation
     * screen opened.
     */
    protected NavigationActivity signedIn() throws Exception {
        // Permissions are granted before the activity is built, so it finds them when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.setDriver(new User(standIn.find("users", "u1")));
        // setup() takes the activity through create, start and resume, which starts the route
        // loading.
        navigationController = Robolectric.buildActivity(NavigationActivity.class).setup();
        return navigationController.get();
    }

    /** Waits until the latest toast reads that text. */
    protected void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog shown under that tag, once it is there. */
    @SuppressWarnings("unchecked")
    protected <T extends DialogFragment> T dialog(final Activity activity, final String tag) throws Exception {
        waitFor(() -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            // A fragment can be added before its dialog shows. Waiting for isShowing means its
            // view is ready to be clicked.
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Picks a picture from the gallery through PictureSelection_Dialog; it shows as a thumbnail. */
    protected void pickPicture(Activity activity, View dialogView, int imageButtonId, int containerId) throws Exception {
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small but real PNG, so the app can decode it into a thumbnail.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(dialogView, imageButtonId);
        click(dialog(activity, "Picture selection").getView(), R.id.dialogPictureSelection_gallery_btn);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Hands the file back as if the driver had picked it in the gallery.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        LinearLayout thumbnails = (LinearLayout) dialogView.findViewById(containerId);
        waitFor(() -> thumbnails.getChildCount() == 1);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The row at that position, laid out so it can be tapped. */
    protected static View row(RecyclerView recycler, int position) {
        // A tall, exact size lays out every row. Holders exist only for rows that are laid out,
        // and a missing one fails here, naming the position.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 20000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }
}
