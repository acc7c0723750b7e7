/*
 * Shows the driver's active route on a map and in a list. Once the map is ready it asks the route
 * service for the driver's active route, then fills the list, places one marker per route item and
 * draws a path through them. While a route without an open incident is shown, GPS fixes are sent
 * to the server against the route held by App. Tapping an item opens an options dialog chosen by
 * the item's type, and the incident and complete buttons open dialogs whose REFRESH answer reloads
 * everything through getActiveRoute. Every load draws on googleMap, so loading starts only after
 * the map is ready.
 */
package com.velnonia.td_driver.controllers.Navigation.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.config.Constants;
import com.velnonia.td_driver.controllers.Adapters.RouteItemAdapter;
import com.velnonia.td_driver.controllers.dialogs.CompleteRoute_Dialog;
import com.velnonia.td_driver.controllers.dialogs.IncidentInProgress_Dialog;
import com.velnonia.td_driver.controllers.dialogs.Information_DialogFragment;
import com.velnonia.td_driver.controllers.dialogs.ReportIncident_Dialog;
import com.velnonia.td_driver.controllers.dialogs.ServiceOrderOptions_Dialog;
import com.velnonia.td_driver.controllers.dialogs.YardFacilitiesOptions_Dialog;
import com.velnonia.td_driver.interfaces.DialogResponse;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.Marker;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.models.RouteIncident;
import com.velnonia.td_driver.models.RouteItem;
import com.velnonia.td_driver.models.ServiceOrder;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.CommonFacadeService;
import com.velnonia.td_driver.webServices.RouteFacadeService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class ActiveRouteFragment extends Fragment implements View.OnClickListener {

    Context context;
    App app;

    TextView routeDate_tv;
    TextView itemCount_tv;
    RecyclerView recycler_routeItems;
    RecyclerView.LayoutManager layoutManager;

    Button addIncident_btn;
    Button complete_btn;

    /**
     * The first route returned for the driver, or null when there is none. The complete-route
     * dialog receives it as it stands.
     */
    Route activeRoute;
    /**
     * The sorted item list shared by the adapter, the click handler and the map drawing. A list
     * position in the RecyclerView is used directly as an index into this list.
     */
    ArrayList<RouteItem> routeItemList;
    ArrayList<Marker> routeMarkers = new ArrayList<>();
    ArrayList<RouteIncident> routeIncidentInProgressList = new ArrayList<>();

    RouteFacadeService routeService;

    //Location var
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Set when tracking starts and cleared in onDestroy. The listener checks it on every fix, so
     * clearing it stops uploads even before the listener is removed.
     */
    boolean shouldSaveLocation = false;
    /**
     * Passed as the minimum time between GPS updates. With a minimum distance of 0, fixes arrive
     * at most about every 15 s whether or not the device moves.
     */
    int GET_LOCATION_PERIOD = 15000;                // Milliseconds

    //map var
    MapView mMapView;
    private GoogleMap googleMap;
    CommonFacadeService commonService;


    public ActiveRouteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view             = inflater.inflate(R.layout.fragment_active_route, container, false);
        this.context          = view.getContext();
        this.app              = (App)getActivity().getApplicationContext();

        routeDate_tv          = (TextView)view.findViewById(R.id.active_route_date);
        itemCount_tv          = (TextView)view.findViewById(R.id.active_route_itemsCount_tv);

        recycler_routeItems   = (RecyclerView)view.findViewById(R.id.recycler_routeItems);
        addIncident_btn       = (Button)view.findViewById(R.id.activeRoute_addIncident);
        complete_btn          = (Button)view.findViewById(R.id.activeRoute_complete);

        //listener
        this.addIncident_btn.setOnClickListener(this);
        this.complete_btn.setOnClickListener(this);

        //recycler
        layoutManager = new LinearLayoutManager(view.getContext());
        recycler_routeItems.setLayoutManager(layoutManager);
        recycler_routeItems.setHasFixedSize(true);

        //map
        mMapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls forwarded to it. onCreate and onResume are
        // called here so the map starts at once, and the overrides below pass on the later calls.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first load starts only from onMapReady, so googleMap is already set when the route
        // response clears the map and draws markers on it.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                LatLng unitedStatesLocation = new LatLng(39.174817, -101.829834);

                // Zoom level 2 gives a very wide view, which stays on screen until the route's
                // markers are drawn.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(unitedStatesLocation, 2));
                getActiveRoute();
            }
        });

        return view;
    }

    //============================================== GET ACTIVE ROUTE =====================================================//

    private void getActiveRoute() {
        // Each call creates a new service and callback, so refresh() repeats the full load.
        // The earlier markers and path are cleared before the answer is shown.
        this.routeService = new RouteFacadeService(context, new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                // A failed call keeps the screen as it was; the service has already said so.
                if (!objectContainer.getDidWebServiceWorked()) {
                    return;
                }
                googleMap.clear();
                ArrayList<Route> routeList = objectContainer.getRouteList();
                // Only the first route in the answer is used. An empty answer resets the screen,
                // turns off both buttons and tells the driver there is no active route.
                if (routeList.size() > 0) {
                    activeRoute = routeList.get(0);
                    app.setActiveRoute(activeRoute);

                    enableButtons();

                    //check if there is an incident in progress
                    if (activeRoute.getRoute_incidents().size() > 0) {
                        openIncidentInProgressDialog();
                    } else {
                        //populate active route
                        saveCurrentLocation();
                        populateRouteItems();
                    }
                } else {
                    clearScreen();
                    disableButtons();
                    openNoActiveRouteDialog();
                }
            }
        });

        User driver = this.app.getDriver();
        this.routeService.getActiveRouteForDriver(driver.getUser_key());
    }

    private void enableButtons() {
        this.addIncident_btn.setEnabled(true);
        this.complete_btn.setEnabled(true);
    }

    private void disableButtons() {
        this.addIncident_btn.setEnabled(false);
        this.complete_btn.setEnabled(false);
    }

    private void openNoActiveRouteDialog() {
        Information_DialogFragment information_dialogFragment = new Information_DialogFragment(context, "No active route");
        information_dialogFragment.show(getActivity().getFragmentManager(),"Information");
    }

    private void clearScreen() {
        // After this, app.getActiveRoute() returns null. A location listener left from an earlier
        // load then throws on getId, and its catch unregisters it.
        activeRoute = null;
        routeItemList = new ArrayList<>();
        app.setActiveRoute(null);
    }

    //============================================== ROUTE INCIDENTS =====================================================//

    private void openIncidentInProgressDialog() {
        // Only the first incident in the route's list is shown, even when the route has more than
        // one.
        RouteIncident routeIncident_inProgress = activeRoute.getRoute_incidents().get(0);
        // REFRESH is the result code that triggers a reload, both here and in the report and
        // complete dialogs.
        IncidentInProgress_Dialog incidentInProgress_dialog = new IncidentInProgress_Dialog(context.getApplicationContext(), routeIncident_inProgress, new DialogResponse() {
            @Override
            public void response(int selection) {
                if (selection == DialogResponse.REFRESH) {
                    refresh();
                }
            }
        });
        incidentInProgress_dialog.show(getActivity().getFragmentManager(), "Information");
    }

    //============================================== SAVE CURRENT LOCATION =====================================================//

    private void saveCurrentLocation() {
        //init location variables
        this.shouldSaveLocation = true;
        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A reload replaces the listener, so the one from the earlier load stops first.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The location service calls this on each fix. The fix is sent with the id of
                // App's current active route, not the fragment's field, and the server's answer is
                // ignored.
                if (shouldSaveLocation) {
                    try {
                        LatLng lastKnownLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        RouteFacadeService route_service = new RouteFacadeService(context, new WebServiceResponse() {
                            @Override
                            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                                if (objectContainer.getDidWebServiceWorked()) {
                                    //do nothing
                                }
                            }
                        });
                        route_service.addLastKnownLocationToRoute(app.getActiveRoute().getId(), lastKnownLocation);
                    } catch (Exception e) {
                        locationManager.removeUpdates(locationListener);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            // When GPS is switched off, tracking stops and the system location settings screen
            // opens. Updates do not resume on their own; a later route load registers the listener
            // again.
            @Override
            public void onProviderDisabled(String provider) {
                try {
                    locationManager.removeUpdates(locationListener);
                    Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(dialogIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //use it if permissions are needed
        try {
            // The request is made when fine or coarse permission is missing; GPS needs fine. The
            // result (code 10) is not acted on, so tracking starts only on the next route load.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // this makes it to re-ask for permissions
                requestPermissions(
                        new String[]{
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.INTERNET
                        },
                        10
                );
            } else {
                // Updates are requested only from the GPS provider. If GPS is off at this moment,
                // no listener is registered and no location is sent for this load.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GET_LOCATION_PERIOD, 0, locationListener);
                }
            }
        }
        catch (Exception e) {
            locationManager.removeUpdates(locationListener);
            e.printStackTrace();
        }
    }

    //============================================== TABLE =====================================================//

    private void populateRouteItems() {
        // The sorted list replaces the route's own list in the field. Adapter positions, click
        // indexes and markers all follow this sorted order.
        routeItemList = activeRoute.getRouteItems();

        // sort routeItemList
        routeItemList = Utilities.sortRouteItemList(routeItemList);

        //format date
        routeDate_tv.setText(Utilities.toDateUS(activeRoute.getDate()));

        //count check
        itemCount_tv.setText("" + routeItemList.size());

        RouteItemAdapter routeItemAdapter = new RouteItemAdapter(context, routeItemList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRouteItemClicked(view);
            }
        });

        recycler_routeItems.setAdapter(routeItemAdapter);

        //draw markers
        drawMarkers();
    }

    private void onRouteItemClicked(View view) {
        // Because the adapter was built from routeItemList, the adapter position of the tapped row
        // is also its index in that list.
        int position = recycler_routeItems.getChildAdapterPosition(view);
        RouteItem seletedRouteItem = routeItemList.get(position);

        //check if route item is a service order and check if the purpose of service is a swap or removal
        boolean isSwapOrRemoval = false;
        if (seletedRouteItem.getEntity_type().equals("serviceorder")) {
            ServiceOrder selectedServiceOrder = (ServiceOrder)seletedRouteItem.getEntity();
            // The purpose code is turned into its display name through App's dictionary, and that
            // name is compared with "Swap" and "Removal".
            String purposeOfService = app.getPurposeOfService_dict().get(selectedServiceOrder.getPurpose_of_service());
            if (purposeOfService.equals("Swap") || purposeOfService.equals("Removal")) {
                isSwapOrRemoval = true;
            }
        }

        //check if there are facilities after the selected item
        boolean thereAreFacilities = false;
        try {
            // Scans only the items after the tapped one. For example, with [service order, yard,
            // facility], tapping position 0 checks indexes 1 and 2 and finds the facility at 2.
            for (int i = position + 1; i < routeItemList.size(); i++) {
                RouteItem routeItem = routeItemList.get(i);
                if (routeItem.getEntity_type().equals("facility")) {
                    thereAreFacilities = true;
                    break;
                }
            }
        } catch (Exception e) {
            thereAreFacilities = false;
        }

        //check if the next routeItem is a facility
        boolean currentIsServiceOrderAndNextIsfacilitiy = false;
        if (seletedRouteItem.getEntity_type().equals("serviceorder")) {
            try {
                // On the last item, position + 1 is past the end. The exception is swallowed and
                // the flag stays false.
                RouteItem nextRouteItem = routeItemList.get(position + 1);
                if (nextRouteItem.getEntity_type().equals("facility")) {
                    currentIsServiceOrderAndNextIsfacilitiy = true;
                }
            } catch (Exception e) {

            }
        }

        //final flag to check picture requirement
        boolean forceTakePictureBeforeComplete = (isSwapOrRemoval && thereAreFacilities) || currentIsServiceOrderAndNextIsfacilitiy;

        // Yards and facilities share one options dialog, and service orders get their own. Items
        // of any other type open nothing.
        if (seletedRouteItem.getEntity_type().equals("facility") || seletedRouteItem.getEntity_type().equals("yard")) {
            openYardAndFacilitiesOptionsDialog(view, seletedRouteItem);
        }

        if (seletedRouteItem.getEntity_type().equals("serviceorder")) {
            openServiceOrderOptionsDialog(view, seletedRouteItem, forceTakePictureBeforeComplete);
        }
    }

    private void openYardAndFacilitiesOptionsDialog(View view, RouteItem seletedRouteItem) {
        YardFacilitiesOptions_Dialog yardFacilitiesOptions_dialog = new YardFacilitiesOptions_Dialog(view.getContext(), seletedRouteItem);
        yardFacilitiesOptions_dialog.show(getActivity().getFragmentManager(), "Options");
    }

    private void openServiceOrderOptionsDialog(View view, RouteItem seletedRouteItem, boolean forceTakePictureBeforeComplete) {
        ServiceOrderOptions_Dialog routeItemDialog = new ServiceOrderOptions_Dialog(view.getContext(), (ServiceOrder)seletedRouteItem.getEntity(), forceTakePictureBeforeComplete);
        routeItemDialog.show(getActivity().getFragmentManager(), "Options");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission answer is only passed to the superclass, so granting permission here does
        // not start tracking.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void drawMarkers() {
        for (int i = 0; i < routeItemList.size(); i++) {
            RouteItem routeItem = routeItemList.get(i);
            Marker marker = new Marker();
            marker.setLatLng(new LatLng(routeItem.getEntity().getLatitude(), routeItem.getEntity().getLongitude()));
            // Each marker's title is the item's sort index, so the map numbers the stops in route
            // order.
            marker.setDescription("" + routeItem.getSort_index());

            if (routeItem.getEntity_type().equals("serviceorder")) {
                ServiceOrder serviceOrder = (ServiceOrder)routeItem.getEntity();
                int purposeOfService = serviceOrder.getPurpose_of_service();

                // Service orders in state 1 take their icon from the unassigned icon table, and
                // every other state uses the assigned table. The key in both is the order's
                // purpose code. Facilities and yards use fixed green icons.
                if (serviceOrder.getState() == 1) {
                    marker.setMarkerImage(Constants.UNASSIGNED_SERVICE_ORDER_ICON_DICT.get(purposeOfService));
                } else if (serviceOrder.getState() == 2) {
                    marker.setMarkerImage(Constants.ASSIGNED_SERVICE_ORDER_ICON_DICT.get(purposeOfService));
                } else {
                    marker.setMarkerImage(Constants.ASSIGNED_SERVICE_ORDER_ICON_DICT.get(purposeOfService));
                }
            } else if (routeItem.getEntity_type().equals("facility")) {
                marker.setMarkerImage(R.drawable.facility_green);
            } else if (routeItem.getEntity_type().equals("yard")) {
                marker.setMarkerImage(R.drawable.yard_green);
            }

            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(marker.getMarkerImage()))
                    .title(marker.getDescription()).snippet("Description")
                    .position(marker.getLatLng()));
        }

        // The path is requested only after every marker has been placed, and it uses the same
        // sorted list.
        drawRouteWay();
    }

    private void drawRouteWay() {
        // The waypoints returned for the whole item list are joined into one polyline 8 screen
        // pixels wide. This happens when the service answers, after the markers are already on the
        // map.
        this.commonService = new CommonFacadeService(getContext(), new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                ArrayList<LatLng> wayPointList = objectContainer.getWayPointList();
                googleMap.addPolyline(new PolylineOptions().addAll(wayPointList).width(8));
            }
        });
        this.commonService.calculateWayPointsForRouteItems(routeItemList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remaining lifecycle overrides forward each call to the MapView, which needs all of
        // them to work properly.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Clearing the flag stops location uploads after the view is gone, and the listener is
        // unregistered so GPS stops too.
        shouldSaveLocation = false;
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this fragment as their click listener, and the switch tells them
        // apart by view id.
        switch (view.getId()) {
            case R.id.activeRoute_addIncident:
                openReportIncidentDialog(view);
                break;
            case R.id.activeRoute_complete:
                openCompleteRouteDialog();
                break;
            default:

                break;
        }
    }

    private void openReportIncidentDialog(View view) {
        // A REFRESH answer from this dialog reloads the route, so a newly reported incident leads
        // to the incident-in-progress dialog on the next load.
        ReportIncident_Dialog reportIncident_dialog = new ReportIncident_Dialog(view.getContext(), new DialogResponse() {
            @Override
            public void response(int selection) {
                if (selection == DialogResponse.REFRESH) {
                    refresh();
                }
            }
        });
        reportIncident_dialog.show(getActivity().getFragmentManager(), "Report incident");
    }

    private void openCompleteRouteDialog() {
        CompleteRoute_Dialog completeRoute_dialog = new CompleteRoute_Dialog(context.getApplicationContext(), activeRoute, new DialogResponse() {
            @Override
            public void response(int selection) {
                if (selection == DialogResponse.REFRESH) {
                    refresh();
                }
            }
        });
        completeRoute_dialog.show(getActivity().getFragmentManager(), "Complete route");
    }

    /**
     * A reload replaces the route service and, on the normal path, the location listener. The map
     * is cleared before the new answer is drawn.
     */
    private void refresh() {
        getActiveRoute();
    }

}
