/*
 * Builds a directions request from the coordinates of a route's stops and turns the answer into
 * one list of map points for the caller's WebServiceResponse. The first stop is the origin, the
 * last is the destination, and the stops between become waypoints in list order. The reply's first
 * route is walked leg by leg and step by step, taking the first step's start and then each step's
 * end, so the points follow the road. With fewer than two stops it answers at once with an empty
 * path marked as worked, and sends no request.
 */
package com.velnonia.td_driver.webServices;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velnonia.td_driver.config.Constants;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.Entity;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.models.RouteItem;
import com.velnonia.td_driver.models.Way_Step;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls that are not about one entity: the driving path through a route's stops from the
 * directions service.
 */
public class CommonFacadeService {

    private Context context;
    private RequestQueue queue;
    private WebServiceResponse webServiceResponse;

    public CommonFacadeService(Context context, WebServiceResponse webServiceResponse) {
        this.context = context;
        this.webServiceResponse = webServiceResponse;
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Asks for the path from the first item to the last through the others, in list order. The
     * points come back in wayPointList; fewer than two items make an empty path.
     */
    public void calculateWayPointsForRouteItems(ArrayList<RouteItem> routeItems) {
        // Here the callback runs before this method returns, whereas on the network path it comes
        // later from the queue.
        if (routeItems.size() < 2) {
            finished(new ArrayList<LatLng>());
            return;
        }

        String waypoints = "";
        // Only the stops between the ends become waypoints: with four items the loop visits
        // indexes 1 and 2 and builds "lat1,lng1%7Clat2,lng2"; with two items it does not run and
        // waypoints stays empty.
        for (int i = 1; i < routeItems.size() - 1; i++) {
            // "%7C" is the "|" that separates waypoints.
            waypoints += (i > 1 ? "%7C" : "") + coordinates(routeItems.get(i));
        }
        // With no middle stops, the URL still ends in "&waypoints=" with no value.
        String url = Constants.directionsHost() + "/maps/api/directions/json?key=YOUR_API_KEY"
                + "&origin=" + coordinates(routeItems.get(0))
                + "&destination=" + coordinates(routeItems.get(routeItems.size() - 1))
                + "&waypoints=" + waypoints;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each leg joins two consecutive stops; its steps follow the road.
                            ArrayList<LatLng> wayPointList = new ArrayList<>();
                            // Only the first of the returned routes is read.
                            JSONArray legs = response.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
                            for (int i = 0; i < legs.length(); i++) {
                                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                                for (int j = 0; j < steps.length(); j++) {
                                    Way_Step step = new Way_Step(steps.getJSONObject(j));
                                    // Only the very first step adds its start point, because each
                                    // later step starts where the one before ended; two legs of
                                    // two and three steps give 1 + 5 = 6 points.
                                    if (wayPointList.isEmpty()) {
                                        wayPointList.add(step.getStart_location());
                                    }
                                    wayPointList.add(step.getEnd_location());
                                }
                            }
                            finished(wayPointList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
                    }
                });

        // Ten seconds per attempt with Volley's default retries, unlike the single long try used
        // for uploads.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Gives "latitude,longitude" of the item's entity, the form used for the origin, the
     * destination and each waypoint.
     */
    private static String coordinates(RouteItem routeItem) {
        Entity entity = routeItem.getEntity();
        return entity.getLatitude() + "," + entity.getLongitude();
    }

    /**
     * Both the empty case and a parsed answer pass through here, so they reach the caller in the
     * same form.
     */
    private void finished(ArrayList<LatLng> wayPointList) {
        ObjectContainer objectContainer = new ObjectContainer();
        objectContainer.setDidWebServiceWorked(true);
        objectContainer.setWayPointList(wayPointList);
        webServiceResponse.webServiceResponseFinished(objectContainer);
    }
}
