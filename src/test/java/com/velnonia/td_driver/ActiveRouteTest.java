/*
 * Drives the navigation screen against the test backend, with driver u1 signed in and route r1 in
 * progress, and checks what the active route view shows and does. Tests open the screen through
 * signedIn or by building the activity themselves, then wait with loadedRoute until the six route
 * items are listed. After that they tap rows and find the dialogs that open by their tag through
 * dialog(). Each dialog is awaited closed before another with the same tag is opened, because the
 * tag lookup would otherwise return the old one. The tests cover rows, markers and path, saving
 * GPS positions, asking for fine location, the no-route case, and the options for yards,
 * facilities and service orders.
 */
package com.velnonia.td_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnonia.td_driver.controllers.Navigation.NavigationActivity;
import com.velnonia.td_driver.controllers.Navigation.fragments.ActiveRouteFragment;
import com.velnonia.td_driver.controllers.dialogs.CompleteServiceOrder_Dialog;
import com.velnonia.td_driver.controllers.dialogs.Information_DialogFragment;
import com.velnonia.td_driver.controllers.dialogs.ServiceOrderDetails_Dialog;
import com.velnonia.td_driver.controllers.dialogs.ServiceOrderOptions_Dialog;
import com.velnonia.td_driver.controllers.dialogs.YardFacilitiesOptions_Dialog;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.Utilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * Inherits a fresh backend for each test and the helpers for waiting, dialogs, rows and text.
 */
public class ActiveRouteTest extends AppTestSupport {

    /** The navigation screen once the route in progress has loaded. */
    static View loadedRoute(AppTestSupport test, NavigationActivity navigation) throws Exception {
        View screen = navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The item count text reads "6" only once the route's items have come back, so it marks
        // the end of loading.
        test.waitFor(() -> text(screen, R.id.active_route_itemsCount_tv).equals("6"));
        return screen;
    }

    /**
     * Static like loadedRoute, and taking the test for its waitFor, so it can be called without an
     * ActiveRouteTest instance.
     */
    static GoogleMap map(AppTestSupport test, View screen) throws Exception {
        // getMapAsync hands the map to a callback on the main looper; the one-slot array lets the
        // lambda store it, and waitFor idles the looper until the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        test.waitFor(() -> map[0] != null);
        return map[0];
    }

    private ServiceOrderOptions_Dialog orderOptions(NavigationActivity navigation, View screen, int position) throws Exception {
        // A service order row opens its options under the "Options" tag, the same tag that yard
        // and facility rows use.
        row((RecyclerView) screen.findViewById(R.id.recycler_routeItems), position).performClick();
        return dialog(navigation, "Options");
    }

    @Test
    public void routeInProgressLoadsSortedRowsMarkersAndPath() throws Exception {
        NavigationActivity navigation = signedIn();
        View screen = loadedRoute(this, navigation);
        // The header shows today's date in MM/DD/YYYY, the form Utilities.toDateUS gives.
        assertEquals(Utilities.getUSCurrentDate(), text(screen, R.id.active_route_date));

        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler_routeItems);
        // A row description joins the item kind and its name, as in "Yard Main yard".
        assertEquals("Yard Main yard", text(row(recycler, 0), R.id.rowRouteItem_description_tv));
        View swap = row(recycler, 1);
        assertEquals("Service Order", text(swap, R.id.rowRouteItem_type_tv));
        // A service order's description joins its purpose, size and state.
        assertEquals("Service order - Swap - 40 yd - Assigned", text(swap, R.id.rowRouteItem_description_tv));
        assertEquals("400 Market St, Springfield, IL, 62703", text(swap, R.id.rowRouteItem_address_tv));
        // Robolectric records which resource a drawable was created from, so the icon is checked
        // by id; a swap shows order_purpose2.
        assertEquals(R.drawable.order_purpose2,
                shadowOf(((ImageView) swap.findViewById(R.id.rowRouteItem_icon_iv)).getDrawable()).getCreatedFromResId());
        assertEquals("Facility North landfill", text(row(recycler, 3), R.id.rowRouteItem_description_tv));

        GoogleMap map = map(this, screen);
        List<MarkerOptions> markers = map.getMarkers();
        // There is one marker per route item, in row order, each titled with its 1-based position,
        // so markers.get(0) is titled "1".
        assertEquals(6, markers.size());
        // The icons mark the yard, the facility and each order purpose, with an unassigned variant
        // for the order in row 4.
        int[] icons = {R.drawable.yard_green, R.drawable.order_purpose2, R.drawable.order_purpose1,
                R.drawable.facility_green, R.drawable.order_purpose3_unassigned, R.drawable.order_purpose4};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], markers.get(i).getIcon().resourceId);
            assertEquals("" + (i + 1), markers.get(i).getTitle());
        }

        // The polyline may not exist yet when the markers do, so the test waits for it rather than
        // reading it at once.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> path = map.getPolylines().get(0).getPoints();
        // Six points mean the directions answer held five steps: the first step's start plus each
        // step's end, as CommonFacadeService builds them.
        assertEquals(6, path.size());
        // The path starts at 39.7817, the same latitude as the yard's directions link in the
        // options test.
        assertEquals(39.7817, path.get(0).latitude, 1e-9);
        assertEquals(-89.6300, path.get(5).longitude, 1e-9);
    }

    @Test
    public void locationUpdatesAreSavedOnTheRoute() throws Exception {
        // GPS is enabled before the screen opens, so the screen can register for updates from it.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        loadedRoute(this, signedIn());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.79);
        location.setLongitude(-89.65);
        shadowOf(locationManager).simulateLocation(location);

        // This is the backend's live array, so the lambda below sees positions saved after this
        // line.
        JSONArray positions = standIn.data().getJSONArray("positions");
        waitFor(() -> positions.length() == 1);
        // Each saved position is filed under r1, the route in progress.
        assertEquals("r1", positions.getJSONObject(0).getString("route_key"));
        assertEquals(39.79, positions.getJSONObject(0).getDouble("latitude"), 1e-9);

        // Leaving the screen stops GPS.
        navigationController.destroy();
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void withOnlyCoarseLocationTheDriverIsAskedForGps() throws Exception {
        // Only coarse location is granted here, and the activity is built directly because
        // signedIn would also grant fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        app.setDriver(new User(standIn.find("users", "u1")));
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        loadedRoute(this, navigation);
        // The screen still loads, and its last permission request includes fine location.
        assertTrue(Arrays.asList(shadowOf(navigation).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void noRouteInProgressSaysSoAndDisablesTheButtons() throws Exception {
        // Changing r1's status to 3 before the screen opens leaves no route in progress, as the
        // assertions below show.
        standIn.find("routes", "r1").put("status", 3);
        NavigationActivity navigation = signedIn();

        // Instead of rows, the driver gets an Information dialog.
        Information_DialogFragment information = dialog(navigation, "Information");
        assertEquals("No active route", text(information.getView(), R.id.dialogInformation_text));
        View screen = navigation.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertFalse(screen.findViewById(R.id.activeRoute_addIncident).isEnabled());
        assertFalse(screen.findViewById(R.id.activeRoute_complete).isEnabled());
        assertNull(app.getActiveRoute());
    }

    @Test
    public void yardAndFacilityOptionsGiveDirectionsOrClose() throws Exception {
        NavigationActivity navigation = signedIn();
        View screen = loadedRoute(this, navigation);
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler_routeItems);

        // Row 0 is the yard.
        row(recycler, 0).performClick();
        YardFacilitiesOptions_Dialog yard = dialog(navigation, "Options");
        click(yard.getView(), R.id.dialogYardsFacilitiesOptions_directions_btn);
        // Directions open as a VIEW intent whose data carries the yard's coordinates.
        Intent directions = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=39.7817,-89.6501", directions.getDataString());

        // Waiting for the yard dialog to close keeps dialog() from returning it again for the
        // facility row, which uses the same tag.
        waitFor(() -> yard.getDialog() == null);
        row(recycler, 3).performClick();
        YardFacilitiesOptions_Dialog facility = dialog(navigation, "Options");
        click(facility.getView(), R.id.dialogYardsFacilitiesOptions_cancel_btn);
        waitFor(() -> facility.getDialog() == null);
        // Cancel only closes the dialog; no activity is started.
        assertNull(shadowOf(navigation).getNextStartedActivity());
    }

    @Test
    public void serviceOrderOptionsShowDetailsAndDirectionsAndHideActionsOfFinalOrders() throws Exception {
        NavigationActivity navigation = signedIn();
        View screen = loadedRoute(this, navigation);

        ServiceOrderOptions_Dialog options = orderOptions(navigation, screen, 1);
        // An assigned order shows three action buttons in the group that can be hidden.
        assertEquals(3, ((LinearLayout) options.getView().findViewById(R.id.activeRouteDialog_hideButtons)).getChildCount());
        click(options.getView(), R.id.activeRouteDialog_viewDetails);
        ServiceOrderDetails_Dialog details = dialog(navigation, "Details");
        View detailsView = details.getView();
        assertEquals("Container 40-007", text(detailsView, R.id.dialogServiceOrderDetails_orderAsset_tv));
        assertEquals("Assigned", text(detailsView, R.id.dialogServiceOrderDetails_state_tv));
        assertEquals("40 yd", text(detailsView, R.id.dialogServiceOrderDetails_size_tv));
        assertEquals("Swap", text(detailsView, R.id.dialogServiceOrderDetails_servicePurpose_tv));
        // The date shows as MM/DD/YYYY.
        assertEquals("12/13/2026", text(detailsView, R.id.dialogServiceOrderDetails_dateTime_tv));
        assertEquals("Swap behind the store", text(detailsView, R.id.dialogServiceOrderDetails_settingInstructions_tv));

        click(options.getView(), R.id.activeRouteDialog_directions);
        assertEquals("http://maps.google.com/maps?daddr=39.7905,-89.64", shadowOf(navigation).getNextStartedActivity().getDataString());

        // Row 5's dialog reuses the tag, so the first options dialog must be gone before it is
        // looked up.
        waitFor(() -> options.getDialog() == null);
        ServiceOrderOptions_Dialog completed = orderOptions(navigation, screen, 5);
        // Row 5's order is in a final state, so none of the action buttons are shown.
        assertEquals(0, ((LinearLayout) completed.getView().findViewById(R.id.activeRouteDialog_hideButtons)).getChildCount());
    }

    /** Whether completing the order at that row first asks for a picture of the weight ticket. */
    private boolean completeAsksForPicture(NavigationActivity navigation, View screen, int position) throws Exception {
        ServiceOrderOptions_Dialog options = orderOptions(navigation, screen, position);
        click(options.getView(), R.id.activeRouteDialog_completeOrder);
        CompleteServiceOrder_Dialog complete = dialog(navigation, "Complete service order");
        // An order that needs a weight ticket picture shows an Information dialog tagged "Before
        // Facility" on the activity's fragment manager.
        boolean asks = navigation.getFragmentManager().findFragmentByTag("Before Facility") != null;
        if (asks) {
            ((Information_DialogFragment) navigation.getFragmentManager().findFragmentByTag("Before Facility")).dismiss();
        }
        // Cancelling without completing lets the next row be tried on the same route.
        click(complete.getView(), R.id.dialogComplete_cancelBtn);
        // Both dialogs must be gone, because the next call looks them up by the same tags.
        waitFor(() -> complete.getDialog() == null && options.getDialog() == null);
        return asks;
    }

    @Test
    public void pictureIsRequiredBeforeAFacility() throws Exception {
        NavigationActivity navigation = signedIn();
        // Rows 1, 2 and 4 are checked; row 3 is the facility itself.
        View screen = loadedRoute(this, navigation);

        // A swap with a facility later on the route.
        assertEquals(true, completeAsksForPicture(navigation, screen, 1));
        // A delivery right before a facility.
        assertEquals(true, completeAsksForPicture(navigation, screen, 2));
        // A removal with no facility after it.
        assertEquals(false, completeAsksForPicture(navigation, screen, 4));
    }
}
