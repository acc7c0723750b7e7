/*
 * Exercises the driver's route list: opening it from the options menu, changing the start and end
 * dates through the date picker, and tapping rows to open, start or refuse a route. myRoutes loads
 * the active route first only while r1 has status 2, the status the in-progress route carries in
 * these tests, then waits for the expected row count. current() reads whatever fragment is in the
 * container at that moment, because starting or opening a route replaces it.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.controllers.Navigation.fragments.ActiveRouteFragment;
import com.velnonia.td_driver.controllers.Navigation.fragments.MyRoutesFragment;
import com.velnonia.td_driver.utils.DatePickerFragment;
import com.velnonia.td_driver.utils.Utilities;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class MyRoutesTest extends AppTestSupport {

    private NavigationActivity navigation;

    private View myRoutes(int rows) throws Exception {
        navigation = signedIn();
        // If r1 has been moved off status 2, no route is in progress and the active route screen
        // is not loaded before the list is opened.
        if (standIn.find("routes", "r1").getInt("status") == 2) {
            ActiveRouteTest.loadedRoute(this, navigation);
        }
        navigation.onOptionsItemSelected(new RoboMenuItem(R.id.nav_myRoutes));
        waitFor(() -> current() instanceof MyRoutesFragment && current().getView() != null);
        View screen = current().getView();
        waitFor(() -> count(screen) == rows);
        return screen;
    }

    private Fragment current() {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns 0 while no adapter is set, so the count can be checked inside a condition before the
     * list has loaded.
     */
    private static int count(View screen) {
        RecyclerView.Adapter adapter = ((RecyclerView) screen.findViewById(R.id.recycler_myRouteList_vw)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private View route(View screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.recycler_myRouteList_vw), position);
    }

    /** Picks a date a number of days from today on one of the range's buttons. */
    private void pickDate(View screen, int buttonId, int days) throws Exception {
        click(screen, buttonId);
        // Calendar.add rolls over month and year ends. Calendar.MONTH is zero-based like the month
        // onDateSet takes, so the fields pass straight through. onDateSet is called directly
        // rather than through the picker's own view.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerFragment picker = dialog(navigation, "datePicker");
        picker.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(Utilities.toDateUS(day.getTime()), text(screen, buttonId));
    }

    @Test
    public void listsTheDriversRoutesInTheRangeAndReloadsOnANewDate() throws Exception {
        // Both dates default to today, and today's range holds two routes: the one in progress and
        // one pending.
        View screen = myRoutes(2);
        assertEquals(Utilities.getUSCurrentDate(), text(screen, R.id.startDate_btn));
        assertEquals(Utilities.getUSCurrentDate(), text(screen, R.id.endDate_btn));
        assertEquals(Utilities.getUSCurrentDate(), text(route(screen, 0), R.id.rowRoute_date_tv));
        assertEquals("In progress", text(route(screen, 0), R.id.rowRoute_status_tv));
        assertEquals("Pending", text(route(screen, 1), R.id.rowRoute_status_tv));

        // Moving the end to tomorrow gives 3 routes, and moving the start back three days gives 4.
        // An end two days back leaves a range from three to two days ago that holds none (0).
        pickDate(screen, R.id.endDate_btn, 1);
        waitFor(() -> count(screen) == 3);
        pickDate(screen, R.id.startDate_btn, -3);
        waitFor(() -> count(screen) == 4);
        pickDate(screen, R.id.endDate_btn, -2);
        waitFor(() -> count(screen) == 0);
    }

    @Test
    public void aRouteIsStartedWhenNoneIsInProgress() throws Exception {
        // Status 3 on r1 leaves no route in progress, so tapping the second row asks whether to
        // activate r2.
        standIn.find("routes", "r1").put("status", 3);
        View screen = myRoutes(2);

        route(screen, 1).performClick();
        View ask = dialog(navigation, "Activate route").getView();
        click(ask, R.id.dialog_fragment_my_routes_ok);

        waitFor(() -> standIn.find("routes", "r2").getInt("status") == 2);
        waitFor(() -> current() instanceof ActiveRouteFragment && current().getView() != null);
        assertEquals("Route started sucessfully", ShadowToast.getTextOfLatestToast());
        // The item count label reads 2 once the active route screen has loaded r2's items.
        waitFor(() -> "2".equals(text(current().getView(), R.id.active_route_itemsCount_tv)));
        assertEquals("r2", app.getActiveRoute().getId());
    }

    @Test
    public void theRouteInProgressOpensAtOnce() throws Exception {
        View screen = myRoutes(2);
        route(screen, 0).performClick();
        waitFor(() -> current() instanceof ActiveRouteFragment);
        assertNull(navigation.getFragmentManager().findFragmentByTag("Activate route"));
    }

    @Test
    public void anotherRouteInProgressIsToldAndTheDatesStillReloadTheList() throws Exception {
        View screen = myRoutes(2);
        route(screen, 1).performClick();
        assertEquals("There is another route active", text(dialog(navigation, "Message").getView(), R.id.dialogInformation_text));
        // The refusal leaves both statuses as they were: r1 still 2 and r2 still 1.
        assertEquals(2, standIn.find("routes", "r1").getInt("status"));
        assertEquals(1, standIn.find("routes", "r2").getInt("status"));

        // A start one day back gives three routes, and the list screen stays in place despite the
        // refusal dialog.
        pickDate(screen, R.id.startDate_btn, -1);
        waitFor(() -> count(screen) == 3);
        assertTrue(current() instanceof MyRoutesFragment);
    }
}
