/*
 * Covers route incidents and route completion on the active route screen. A reported incident is
 * stored with a picture attachment. An incident with status 1 for the route brings up the
 * in-progress dialog, from which it is resolved (status 3) or the route is failed (route status
 * 4). Completing a route sets its status to 3, and the warning text depends on whether any service
 * order is still pending. The failure tests stop standIn or rename stored ids so the save or
 * lookup fails, then check that the dialog and what was entered remain.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.utils.DatePickerFragment;
import com.velnonia.td_driver.utils.TimePickerFragment;
import com.velnonia.td_driver.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;


public class RouteIncidentTest extends AppTestSupport {

    /**
     * Reads the text of the dialog tagged Information, where the screen reports for example "No
     * active route".
     */
    private String information(NavigationActivity navigation) throws Exception {
        return text(dialog(navigation, "Information").getView(), R.id.dialogInformation_text);
    }

    /**
     * Adds an incident with status 1 for route r1 and driver u1 before sign-in, so the screen
     * opens with the in-progress dialog; its type 3 is shown as "Accident".
     */
    private void incidentInProgress() throws Exception {
        standIn.data().getJSONArray("route_incidents").put(new JSONObject().put("id", "inc-9").put("route_key", "r1")
                .put("driver_key", "u1").put("status", 1).put("incident_type", 3).put("incident_notes", "Rear-ended")
                .put("report_datetime", "2026-12-13 08:00:00"));
    }

    @Test
    public void reportedIncidentIsSavedThenShownInProgressAndResolved() throws Exception {
        // The GPS provider is enabled before sign-in; the location listener count checked at the
        // end of the test depends on it.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NavigationActivity navigation = signedIn();
        View screen = ActiveRouteTest.loadedRoute(this, navigation);
        click(screen, R.id.activeRoute_addIncident);
        View report = dialog(navigation, "Report incident").getView();
        // The report opens with today's date in US form and the current time as HH:mm.
        assertEquals(Utilities.getUSCurrentDate(), text(report, R.id.dialogReportIncident_date));
        assertTrue(text(report, R.id.dialogReportIncident_time).matches("\\d\\d:\\d\\d"));

        // The picker month is zero-based, so 2026, 11, 14 with 9:05 is stored as "12/14/2026
        // 09:05".
        click(report, R.id.dialogReportIncident_date);
        ((DatePickerFragment) dialog(navigation, "datePicker")).onDateSet(null, 2026, 11, 14);
        click(report, R.id.dialogReportIncident_time);
        ((TimePickerFragment) dialog(navigation, "timePicker")).onTimeSet(null, 9, 5);
        ((Spinner) report.findViewById(R.id.dialogReportIncident_incidentType)).setSelection(1);
        ((EditText) report.findViewById(R.id.dialogReportIncident_notes)).setText("Tire pressure warning");

        pickPicture(navigation, report, R.id.dialogReportIncident_image, R.id.dialogReportIncident_imageListContainer);
        click(report, R.id.dialogReportIncident_ok);

        JSONArray incidents = standIn.data().getJSONArray("route_incidents");
        JSONArray attachments = standIn.data().getJSONArray("attachments");
        // One incident is already in route_incidents, so a length of 2 means the new one was
        // added, and it is read at index 1.
        waitFor(() -> incidents.length() == 2 && attachments.length() == 1);
        JSONObject incident = incidents.getJSONObject(1);
        assertEquals(1, incident.getInt("status"));
        // Spinner position 1 is stored as incident_type 2, which the in-progress dialog shows as
        // "Mechanical failure".
        assertEquals(2, incident.getInt("incident_type"));
        assertEquals("r1", incident.getString("route_key"));
        assertEquals("u1", incident.getString("driver_key"));
        assertEquals("Tire pressure warning", incident.getString("incident_notes"));
        assertEquals("12/14/2026 09:05", incident.getString("report_datetime"));
        assertEquals(incident.getString("id"), attachments.getJSONObject(0).getString("entity_key"));
        assertEquals("incident", attachments.getJSONObject(0).getString("tag"));

        // The reload finds the incident in progress and shows its type.
        DialogFragment inProgress = dialog(navigation, "Information");
        assertEquals("Mechanical failure", text(inProgress.getView(), R.id.dialogIncidentInProgress_incidentType_tv));
        click(inProgress.getView(), R.id.dialogIncidentInProgress_resolve_btn);
        waitFor(() -> incident.getInt("status") == 3);
        // The reload shows the route again, and replaces the location listener rather than adding one.
        waitFor(() -> ActiveRouteTest.map(this, screen).getMarkers().size() == 6);
        assertEquals("r1", app.getActiveRoute().getId());
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void incidentThatCannotBeSavedKeepsTheReportOpen() throws Exception {
        NavigationActivity navigation = signedIn();
        click(ActiveRouteTest.loadedRoute(this, navigation), R.id.activeRoute_addIncident);
        DialogFragment report = dialog(navigation, "Report incident");
        ((EditText) report.getView().findViewById(R.id.dialogReportIncident_notes)).setText("Flat tire");
        // Stopping standIn makes the save fail; the report must then stay open and keep its notes.
        standIn.stop();
        click(report.getView(), R.id.dialogReportIncident_ok);
        waitForToast("Error on save incident");
        assertTrue(report.getDialog().isShowing());
        assertEquals("Flat tire", text(report.getView(), R.id.dialogReportIncident_notes));
    }

    @Test
    public void incidentInProgressThatTheServerRefusesStaysOpen() throws Exception {
        incidentInProgress();
        NavigationActivity navigation = signedIn();
        DialogFragment inProgress = dialog(navigation, "Information");

        // Renaming the stored incident and route ids makes both lookups fail. Each toast names the
        // id the dialog still holds, and the dialog stays open after both errors.
        standIn.find("route_incidents", "inc-9").put("id", "inc-gone");
        click(inProgress.getView(), R.id.dialogIncidentInProgress_resolve_btn);
        waitForToast("There is no route incident inc-9");
        standIn.find("routes", "r1").put("id", "r-gone");
        click(inProgress.getView(), R.id.dialogIncidentInProgress_failRoute_btn);
        waitForToast("There is no route r1");
        assertTrue(inProgress.getDialog().isShowing());
    }

    @Test
    public void incidentInProgressCanFailTheRoute() throws Exception {
        incidentInProgress();
        NavigationActivity navigation = signedIn();

        DialogFragment inProgress = dialog(navigation, "Information");
        assertEquals("Accident", text(inProgress.getView(), R.id.dialogIncidentInProgress_incidentType_tv));
        click(inProgress.getView(), R.id.dialogIncidentInProgress_failRoute_btn);

        waitFor(() -> standIn.find("routes", "r1").getInt("status") == 4);
        // After the route fails, a new fragment takes the Information tag, and it reports that
        // there is no active route.
        waitFor(() -> navigation.getFragmentManager().findFragmentByTag("Information") != inProgress);
        assertEquals("No active route", information(navigation));
    }

    @Test
    public void completingARouteWithPendingOrdersWarnsThenCompletes() throws Exception {
        NavigationActivity navigation = signedIn();
        View screen = ActiveRouteTest.loadedRoute(this, navigation);
        click(screen, R.id.activeRoute_complete);
        View complete = dialog(navigation, "Complete route").getView();
        // This text appears while some service order is still pending; the last test shows the
        // plain question asked when none is.
        assertEquals("This route has pending service orders. Are you sure you want to complete it?",
                text(complete, R.id.dialogCompleteRoute_alertText_tv));

        click(complete, R.id.dialogCompleteRoute_ok_btn);
        waitFor(() -> standIn.find("routes", "r1").getInt("status") == 3);
        assertEquals("No active route", information(navigation));
        assertNull(app.getActiveRoute());
        // Completion clears the active route and removes every marker from the map.
        assertTrue(ActiveRouteTest.map(this, screen).getMarkers().isEmpty());
    }

    @Test
    public void completingARouteThatFailsSaysWhyAndKeepsTheRoute() throws Exception {
        NavigationActivity navigation = signedIn();
        click(ActiveRouteTest.loadedRoute(this, navigation), R.id.activeRoute_complete);
        View complete = dialog(navigation, "Complete route").getView();
        standIn.stop();
        click(complete, R.id.dialogCompleteRoute_ok_btn);
        // On a device the dialog is gone before any answer can come.
        navigation.getFragmentManager().executePendingTransactions();
        assertEquals("Response error", information(navigation));
        assertEquals("r1", app.getActiveRoute().getId());
    }

    @Test
    public void aDialogOpenWhenTheScreenIsRebuiltCloses() throws Exception {
        NavigationActivity navigation = signedIn();
        click(ActiveRouteTest.loadedRoute(this, navigation), R.id.activeRoute_complete);
        dialog(navigation, "Complete route");
        // The activity is recreated; once the route has loaded on the new instance, no Complete
        // route dialog is left over.
        navigationController.recreate();
        NavigationActivity rebuilt = navigationController.get();
        ActiveRouteTest.loadedRoute(this, rebuilt);
        assertNull(rebuilt.getFragmentManager().findFragmentByTag("Complete route"));
    }

    @Test
    public void routeWithEveryOrderDoneAsksPlainlyAndCancelSendsNothing() throws Exception {
        // With states 5, 5 and 4 on the three orders none counts as pending, so the dialog asks
        // the plain question.
        for (String order : new String[]{"so1", "so2"}) {
            standIn.serviceOrder(order).put("state", 5);
        }
        standIn.serviceOrder("so3").put("state", 4);
        NavigationActivity navigation = signedIn();
        click(ActiveRouteTest.loadedRoute(this, navigation), R.id.activeRoute_complete);
        DialogFragment complete = dialog(navigation, "Complete route");
        assertEquals("Do you want to complete the route?", text(complete.getView(), R.id.dialogCompleteRoute_alertText_tv));

        click(complete.getView(), R.id.dialogCompleteRoute_cancel_btn);
        waitFor(() -> complete.getDialog() == null);
        // After a pause the main looper is drained, so any late request is handled before checking
        // that r1 still has status 2.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, standIn.find("routes", "r1").getInt("status"));
    }
}
