/*
 * Covers the three actions on a service order of the active route: complete, fail and report a
 * problem. act opens an order's options from its row, takes an action and returns the action's
 * dialog. The signed-in activity and the route screen are created on its first call and reused for
 * the rest of the test. A saved action moves the order to state 5, 4 or 3 and stores JPEG
 * attachments tagged for that action. A save that succeeds while its dialog is open finishes the
 * activity and starts a new NavigationActivity. A failed save, a cancel, or a cancel during
 * sending leaves the activity running.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.controllers.dialogs.ServiceOrderOptions_Dialog;
import com.velnonia.td_driver.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderActionsTest extends AppTestSupport {

    private NavigationActivity navigation;
    private View screen;

    /** Opens the order's options from its row and takes the action, returning the action's dialog. */
    private <T extends DialogFragment> T act(int position, int actionId, String tag) throws Exception {
        if (navigation == null) {
            navigation = signedIn();
            screen = ActiveRouteTest.loadedRoute(this, navigation);
        }
        row((RecyclerView) screen.findViewById(R.id.recycler_routeItems), position).performClick();
        ServiceOrderOptions_Dialog options = dialog(navigation, "Options");
        click(options.getView(), actionId);
        T action = dialog(navigation, tag);
        waitFor(() -> options.getDialog() == null);
        return action;
    }

    /**
     * Collects the attachments of one entity and tag, asserting on the way that each match is a
     * JPEG with non-empty data; an empty list means none were stored.
     */
    private List<JSONObject> attachments(String entity_key, String tag) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = standIn.data().getJSONArray("attachments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject attachment = all.getJSONObject(i);
            if (attachment.getString("entity_key").equals(entity_key) && attachment.getString("tag").equals(tag)) {
                assertEquals("image/jpeg", attachment.getString("mime_type"));
                assertTrue(attachment.getString("data").length() > 0);
                found.add(attachment);
            }
        }
        return found;
    }

    private void assertNavigationRestarted() {
        assertTrue(navigation.isFinishing());
        // The next started activity must be NavigationActivity itself, so the screen restarts in
        // place.
        assertEquals(NavigationActivity.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completeNeedsThePictureThenSavesNotesPicturesAndSignature() throws Exception {
        // The delivery right before the facility needs a picture of the weight ticket.
        DialogFragment complete = act(2, R.id.activeRouteDialog_completeOrder, "Complete service order");
        View view = complete.getView();
        // The Before Facility warning shows as soon as the dialog opens. It is dismissed and the
        // test waits until it is gone, so the next lookup finds a new one.
        DialogFragment warning = dialog(navigation, "Before Facility");
        warning.dismiss();
        waitFor(() -> navigation.getFragmentManager().findFragmentByTag("Before Facility") == null);

        // Without a picture, completing brings the warning back and so1 stays in state 2.
        click(view, R.id.dialogComplete_completeBtn);
        assertNotNull(dialog(navigation, "Before Facility"));
        assertEquals(2, standIn.serviceOrder("so1").getInt("state"));

        pickPicture(navigation, view, R.id.dialogComplete_imageBtn, R.id.dialogComplete_imageListContainer);
        ((EditText) view.findViewById(R.id.dialogComplete_notes_et)).setText("Left by the gate");
        View signature = view.findViewById(R.id.dialogComplete_signature);
        // A touch down at (10, 10) and a move to (60, 40) ten milliseconds later draw one stroke
        // on the signature view.
        long now = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        click(view, R.id.dialogComplete_completeBtn);

        JSONObject order = standIn.serviceOrder("so1");
        waitFor(() -> order.getInt("state") == 5 && attachments("so1", "complete").size() == 2);
        assertEquals("Left by the gate", order.getString("finalized_notes"));
        // finalized_datetime begins with today's US date followed by a space, before the time.
        assertTrue(order.getString("finalized_datetime").startsWith(Utilities.getUSCurrentDate() + " "));
        assertNavigationRestarted();

        // A fresh NavigationActivity reloads the route, and row 2 now describes so1 as Completed.
        View reloaded = ActiveRouteTest.loadedRoute(this, Robolectric.buildActivity(NavigationActivity.class).setup().get());
        assertEquals("Service order - Delivery - 20 yd - Completed",
                text(row((RecyclerView) reloaded.findViewById(R.id.recycler_routeItems), 2), R.id.rowRouteItem_description_tv));
    }

    @Test
    public void failSavesTheReasonAndThePicturesAsIncident() throws Exception {
        DialogFragment fail = act(1, R.id.activeRouteDialog_failOrder, "Fail order");
        View view = fail.getView();
        Spinner reasons = (Spinner) view.findViewById(R.id.dialogFailServiceOrder_failureReason_sp);
        // There are four failure reasons; position 1 is stored as failure_reason 2.
        assertEquals(4, reasons.getCount());
        reasons.setSelection(1);
        ((EditText) view.findViewById(R.id.dialogFailServiceOrder_notes_tv)).setText("Nobody home");
        pickPicture(navigation, view, R.id.dialogFailServiceOrder_uploadImg_ib, R.id.dialogFailServiceOrder_imageListContainer);
        click(view, R.id.dialogFailServiceOrder_fail_btn);

        JSONObject order = standIn.serviceOrder("so2");
        waitFor(() -> order.getInt("state") == 4 && attachments("so2", "incident").size() == 1);
        assertEquals(2, order.getInt("failure_reason"));
        assertEquals("Nobody home", order.getString("finalized_notes"));
        assertNavigationRestarted();
    }

    @Test
    public void reportProblemSavesTheProblemAndItsPictures() throws Exception {
        DialogFragment report = act(4, R.id.activeRouteDialog_reportProblem, "Report problem");
        View view = report.getView();
        ((EditText) view.findViewById(R.id.dialogReportProblem_notes_tv)).setText("Container is blocked by a car");
        pickPicture(navigation, view, R.id.dialogReportProblem_uploadImg_ib, R.id.dialogReportProblem_imageListContainer);
        click(view, R.id.dialogReportProblem_fail_btn);

        JSONObject order = standIn.serviceOrder("so3");
        // The problem is saved as state 3 on so3, with a nested service_order_problem object
        // naming driver u1.
        waitFor(() -> order.getInt("state") == 3 && attachments("so3", "problem").size() == 1);
        JSONObject problem = order.getJSONObject("service_order_problem");
        assertEquals("Container is blocked by a car", problem.getString("description"));
        assertEquals("u1", problem.getString("driver_key"));
        assertNavigationRestarted();
    }

    @Test
    public void completeThatFailsKeepsTheDialogAndWhatWasEntered() throws Exception {
        DialogFragment complete = act(4, R.id.activeRouteDialog_completeOrder, "Complete service order");
        View view = complete.getView();
        ((EditText) view.findViewById(R.id.dialogComplete_notes_et)).setText("Left by the gate");
        // With standIn stopped the save fails; the dialog stays open with its notes and the
        // activity is not finished.
        standIn.stop();
        click(view, R.id.dialogComplete_completeBtn);

        waitForToast("Service order fail to complete");
        assertTrue(complete.getDialog().isShowing());
        assertEquals("Left by the gate", text(view, R.id.dialogComplete_notes_et));
        assertFalse(navigation.isFinishing());
    }

    @Test
    public void actionCancelledWhileSendingIsSavedButLeavesTheScreen() throws Exception {
        // Each row holds the list position, the option button, the send button and the cancel
        // button. The rows are matched by index with the tags, the orders and the states each send
        // should reach.
        int[][] actions = {
                {1, R.id.activeRouteDialog_failOrder, R.id.dialogFailServiceOrder_fail_btn, R.id.dialogFailServiceOrder_cancel_btn},
                {4, R.id.activeRouteDialog_reportProblem, R.id.dialogReportProblem_fail_btn, R.id.dialogReportProblem_cancel_btn}};
        String[] tags = {"Fail order", "Report problem"};
        String[] orders = {"so2", "so3"};
        int[] states = {4, 3};
        for (int i = 0; i < actions.length; i++) {
            DialogFragment action = act(actions[i][0], actions[i][1], tags[i]);
            click(action.getView(), actions[i][2]);
            click(action.getView(), actions[i][3]);
            // On a device the dialog is gone before any answer can come.
            navigation.getFragmentManager().executePendingTransactions();
            JSONObject order = standIn.serviceOrder(orders[i]);
            // The state is copied to a local because the lambda needs an effectively final value
            // and i changes.
            int state = states[i];
            waitFor(() -> order.getInt("state") == state);
        }
        // After a pause the main looper is drained so late answers are handled; both saves went
        // through, but the closed dialogs must not restart the activity.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(navigation.isFinishing());
    }

    @Test
    public void cancelClosesEachActionWithNothingSent() throws Exception {
        int[][] actions = {
                {R.id.activeRouteDialog_completeOrder, R.id.dialogComplete_cancelBtn},
                {R.id.activeRouteDialog_failOrder, R.id.dialogFailServiceOrder_cancel_btn},
                {R.id.activeRouteDialog_reportProblem, R.id.dialogReportProblem_cancel_btn}};
        String[] tags = {"Complete service order", "Fail order", "Report problem"};
        for (int i = 0; i < actions.length; i++) {
            // Every action is opened on row 4, order so3, and then cancelled at once.
            DialogFragment action = act(4, actions[i][0], tags[i]);
            click(action.getView(), actions[i][1]);
            waitFor(() -> action.getDialog() == null);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // so3 keeps state 1 and no attachments exist, so none of the three actions sent anything.
        assertEquals(1, standIn.serviceOrder("so3").getInt("state"));
        assertEquals(0, standIn.data().getJSONArray("attachments").length());
        assertFalse(navigation.isFinishing());
    }
}
