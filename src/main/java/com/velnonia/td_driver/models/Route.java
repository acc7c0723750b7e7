/*
 * Turns a route JSON object into a Route with its ordered stops and reported incidents. Scalar
 * keys are read one per try block, so a missing or mistyped key leaves only that field at its
 * default of null, false or 0. The route_items array becomes RouteItem objects, each of which
 * resolves its own entity, and route_incidents becomes RouteIncident objects; both lists keep the
 * JSON order. Two accessor pairs, getRouteItems and getRoute_items, read and write the same list.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.utils.Utilities;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route {
    private boolean active;
    private String company_key;
    private Date date;
    private String driver_key;
    private String id;
    private String notes;
    private int status;
    private String vehicle_key;
    private ArrayList<RouteItem> route_items;
    private ArrayList<RouteIncident> route_incidents;

    /**
     * Leaves every field at its default; both lists are null until the setters fill them.
     */
    public Route() {
    }

    public Route(JSONObject route_jo) {
        try {
            active = route_jo.getBoolean("active");
        } catch (JSONException e) {
        }
        try {
            company_key = route_jo.getString("company_key");
        } catch (JSONException e) {
        }
        try {
            // Only a missing or non-string date key is caught here; the text goes to
            // Utilities.toDate as read, without the T replacement that Message applies.
            date = Utilities.toDate(route_jo.getString("date"));
        } catch (JSONException e) {
        }
        try {
            driver_key = route_jo.getString("driver_key");
        } catch (JSONException e) {
        }
        try {
            id = route_jo.getString("id");
        } catch (JSONException e) {
        }
        try {
            notes = route_jo.getString("notes");
        } catch (JSONException e) {
        }
        try {
            // status defaults to 0 when the key is missing, so 0 cannot be told apart from an
            // absent status.
            status = route_jo.getInt("status");
        } catch (JSONException e) {
        }
        try {
            vehicle_key = route_jo.getString("vehicle_key");
        } catch (JSONException e) {
        }
        //route_items
        try {
            // route_items stays null when the key is absent and becomes an empty list when the
            // array is empty.
            JSONArray route_items_ja = route_jo.getJSONArray("route_items");
            route_items = new ArrayList<>();
            for (int index = 0; index < route_items_ja.length(); index++) {
                JSONObject route_item_jo = (JSONObject) route_items_ja.get(index);
                // RouteItem parses its own fields and entity; this loop only keeps the JSON order.
                RouteItem route_item = new RouteItem(route_item_jo);
                route_items.add(route_item);

            }
        } catch (JSONException e) {
        }
        //route_incidents
        try {
            // Same rule as route_items: null when the key is absent, empty when the array is
            // empty, and one RouteIncident per element in order.
            JSONArray route_incidents_ja = route_jo.getJSONArray("route_incidents");
            route_incidents = new ArrayList<>();
            for (int index = 0; index < route_incidents_ja.length(); index++) {
                JSONObject route_incident_jo = (JSONObject) route_incidents_ja.get(index);
                RouteIncident route_incident = new RouteIncident(route_incident_jo);
                route_incidents.add(route_incident);

            }
        } catch (JSONException e) {
        }

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCompany_key() {
        return company_key;
    }

    public void setCompany_key(String company_key) {
        this.company_key = company_key;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDriver_key() {
        return driver_key;
    }

    public void setDriver_key(String driver_key) {
        this.driver_key = driver_key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVehicle_key() {
        return vehicle_key;
    }

    public void setVehicle_key(String vehicle_key) {
        this.vehicle_key = vehicle_key;
    }

    /**
     * Alias of getRoute_items; both pairs share the single route_items field, so a set through
     * either one is seen by both.
     */
    public ArrayList<RouteItem> getRouteItems() {
        return route_items;
    }

    public void setRouteItems(ArrayList<RouteItem> route_items) {
        this.route_items = route_items;
    }

    public ArrayList<RouteItem> getRoute_items() {
        return route_items;
    }

    public void setRoute_items(ArrayList<RouteItem> route_items) {
        this.route_items = route_items;
    }

    public ArrayList<RouteIncident> getRoute_incidents() {
        return route_incidents;
    }

    public void setRoute_incidents(ArrayList<RouteIncident> route_incidents) {
        this.route_incidents = route_incidents;
    }
}
