/*
 * Shows the driver's routes between two dates and lets the driver start or reopen one of them.
 * onCreateView sets both date buttons to today's date and asks the route service for the list.
 * Each successful response rebuilds the adapter, and picking a new date in onClick sends the same
 * request again through the shared routeService. Tapping a route first asks the server for the
 * driver's active route. With none, a confirmation dialog leads to setRouteAsActive and then
 * goToActiveRoute; with the same route it opens the active screen directly; with a different route
 * it only shows a message.
 */
package com.velnonia.td_driver.controllers.Navigation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.controllers.Adapters.RouteAdapter;
import com.velnonia.td_driver.controllers.dialogs.Information_DialogFragment;
import com.velnonia.td_driver.controllers.dialogs.MyRoutes_DialogFragment;
import com.velnonia.td_driver.interfaces.DialogCallback;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.DatePickerFragment;
import com.velnonia.td_driver.utils.Utilities;
import com.velnonia.td_driver.webServices.RouteFacadeService;

import java.util.ArrayList;

public class MyRoutesFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recycler_myRoutesList_vw;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private View view;
    private Context context;

    private App app;
    /**
     * Taken from App in onCreateView. Its user key is sent with every list request and with the
     * active-route lookup.
     */
    private User driver;


    /**
     * The text of these two buttons is the date range sent with each list request, so the buttons
     * also hold state; onDateSet writes the picked date back before reloading.
     */
    private Button startDateButton;
    private Button endDateButton;


    public MyRoutesFragment() {
        // Required empty public constructor
    }


    @Override

    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_my_routes, container, false);
        context = view.getContext();

        // The cast requires the application class to be App. The driver read here must already be
        // set, because its user key is read below without a check.
        app = (App) getActivity().getApplicationContext();
        driver = app.getDriver();


        startDateButton = (Button) view.findViewById(R.id.startDate_btn);
        // Start and end begin with the same value, so the first request asks for a one-day range.
        startDateButton.setText(Utilities.getUSCurrentDate());
        startDateButton.setOnClickListener(this);

        endDateButton = (Button) view.findViewById(R.id.endDate_btn);
        endDateButton.setText(Utilities.getUSCurrentDate());
        endDateButton.setOnClickListener(this);

        recycler_myRoutesList_vw = (RecyclerView) view.findViewById(R.id.recycler_myRouteList_vw);

        layoutManager = new LinearLayoutManager(view.getContext());
        recycler_myRoutesList_vw.setLayoutManager(layoutManager);
        // Tells RecyclerView that its own size does not change when the adapter's contents change,
        // so it can skip re-measuring itself.
        recycler_myRoutesList_vw.setHasFixedSize(true);

        // This callback stays in use after onCreateView returns. Each date change sends another
        // request through the same service, and every successful response arrives here and
        // replaces the adapter with one built over the new list.
        routeService = new RouteFacadeService(container.getContext(), new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                // A failed call keeps the list shown; the service has already said so.
                if (!objectContainer.getDidWebServiceWorked()) {
                    return;
                }
                final ArrayList<Route> routeList = objectContainer.getRouteList();

                    // The click listener captures this response's list, so the positions the
                    // RecyclerView reports index into the same list the adapter is showing.
                    adapter = new RouteAdapter(view.getContext(), routeList, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getChildAdapterPosition turns the tapped row view into its adapter
                            // index; because the adapter was built from routeList, that index
                            // picks the matching route.
                            final Route selectedRoute = routeList.get(recycler_myRoutesList_vw.getChildAdapterPosition(v));

                            // Before acting on the selected route, the server is asked whether the
                            // driver already has an active route. The lookup has its own
                            // service, so the date pickers keep reloading the list.
                            RouteFacadeService activeRouteService = new RouteFacadeService(context, new WebServiceResponse() {
                                @Override
                                public void webServiceResponseFinished(ObjectContainer objectContainer) {
                                    if (!objectContainer.getDidWebServiceWorked()) {
                                        return;
                                    }
                                    // A new local that shadows the outer routeList, so the list on
                                    // screen is left unchanged.
                                    ArrayList<Route> routeList = objectContainer.getRouteList();
                                    Route activeRoute = null;
                                    // Only the first entry counts as the active route, and it is
                                    // stored in App before any dialog or navigation. An empty list
                                    // leaves activeRoute null and does not touch App.
                                    if (routeList.size() > 0) {
                                        activeRoute = routeList.get(0);
                                        app.setActiveRoute(activeRoute);
                                    }

                                    // With no active route, the driver must confirm in the dialog,
                                    // and only a positive response calls setRouteAsActive.
                                    if (activeRoute == null) {
                                        MyRoutes_DialogFragment dialogMyRoutes = new MyRoutes_DialogFragment(context,
                                                selectedRoute.getId(), new DialogCallback() {
                                            @Override
                                            public void response(boolean succes) {
                                                if (succes) {
                                                    setRouteAsActive(selectedRoute);
                                                }
                                            }
                                        });


                                        dialogMyRoutes.show(getActivity().getFragmentManager(), "Activate route");

                                    } else {
                                        // Ids are compared with equals, so the same route from two
                                        // separate responses matches even though the objects
                                        // differ.
                                        if (activeRoute.getId().equals(selectedRoute.getId())) {
                                            goToActiveRoute();
                                        } else {
                                            String message = "There is another route active";
                                            Information_DialogFragment information_dialogFragment = new Information_DialogFragment(context, message);
                                            information_dialogFragment.show(getActivity().getFragmentManager(), "Message");
                                        }

                                    }

                                }
                            });

                            // The request is sent only after its callback is set up. The answer is
                            // handled in the callback above, not after this line.
                            activeRouteService.getActiveRouteForDriver(driver.getUser_key());
                            // Check if there's any active route
                            // At the end if there's a route lets put that route on the active route container and let set the fragment manager
                            // If there's any other route active, get that route and display information inside an alert telling your that there's another route active

                        }
                    });

                    recycler_myRoutesList_vw.setAdapter(adapter);
            }
        });

        // Initial load, using the texts of the two buttons as the start and end dates.
        routeService.getRoutesForDriver(driver.getUser_key(), startDateButton.getText().toString(), endDateButton.getText().toString());

        return view;
    }

    /**
     * Asks the server to change the route's status to in progress. Success is judged by a null
     * response error, not by the did-work flag: null shows a toast and opens the active-route
     * screen, and any error text is shown in an information dialog.
     */
    private void setRouteAsActive(Route route) {
        RouteFacadeService routeService = new RouteFacadeService(getContext(), new WebServiceResponse() {
            @Override
            public void webServiceResponseFinished(ObjectContainer objectContainer) {
                if (objectContainer.getResponseError() == null) {
                    Toast.makeText(getContext(), "Route started sucessfully", Toast.LENGTH_LONG).show();
                    goToActiveRoute();
                } else {
                    String message = objectContainer.getResponseError();
                    Information_DialogFragment informationDialogFragment = new Information_DialogFragment(view.getContext(), message);
                    informationDialogFragment.show(getActivity().getFragmentManager(), "Information");
                }
            }
        });

        routeService.changeRouteStatusToInProgress(route.getId());
    }

    /**
     * Replaces everything in fragment_container with a new ActiveRouteFragment. Nothing is added
     * to the back stack, so this fragment is not kept.
     */
    private void goToActiveRoute() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new ActiveRouteFragment()).commit();
    }

    /**
     * Shared by the list request and both date pickers, which reload the list through it.
     */
    RouteFacadeService routeService;

    /**
     * Each date button opens a picker set to the button's current text. When a date is picked, the
     * button text is rewritten and the list is reloaded with the full range.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startDate_btn) {
            DatePickerFragment newFragment = new DatePickerFragment(getActivity(), startDateButton.getText().toString()) {
                @Override
                public void onDateSet(android.widget.DatePicker view, int year, int month,
                                      int day) {
                    super.onDateSet(view, year, month, day);

                    // DatePicker months start at zero, hence month + 1: picking March arrives as
                    // month 2 and is written as fixPadding(3). The month comes first, in
                    // month/day/year order.
                    String startDate = Utilities.fixPadding(month + 1) + "/" +
                            Utilities.fixPadding(day) + "/" +
                            Utilities.fixPadding(year);
                    startDateButton.setText(startDate);
                    // Reads both buttons, so the unchanged end date is sent along with the new
                    // start date.
                    routeService.getRoutesForDriver(driver.getUser_key(),
                            startDateButton.getText().toString(), endDateButton.getText().toString());

                }
            };
            newFragment.show(getActivity().getFragmentManager(), "datePicker");

        } else if (v.getId() == R.id.endDate_btn) {
            DatePickerFragment newFragment = new DatePickerFragment(getActivity(), endDateButton.getText().toString()) {
                @Override
                public void onDateSet(android.widget.DatePicker view, int year, int month,
                                      int day) {
                    super.onDateSet(view, year, month, day);

                    // Same conversion as for the start date. For example, picking December arrives
                    // as month 11 and is written as fixPadding(12).
                    String endDate = Utilities.fixPadding(month + 1) + "/" +
                            Utilities.fixPadding(day) + "/" +
                            Utilities.fixPadding(year);
                    endDateButton.setText(endDate);
                    // The unchanged start date is sent along with the new end date.
                    routeService.getRoutesForDriver(driver.getUser_key(),
                            startDateButton.getText().toString(), endDateButton.getText().toString());

                }

            };
            newFragment.show(getActivity().getFragmentManager(), "datePicker");

        }
    }
}
