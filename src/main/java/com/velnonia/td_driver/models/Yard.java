/*
 * Builds a yard stop from JSON and answers the Entity questions that route lists such as
 * RouteItemAdapter ask. It gives the fixed type "Yard", the icon "yard", a description from its
 * name and an address joined from four fields. It is never a service order.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.config.App;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company yard where a route starts or ends; parsed like Facility, from "yard_*" keys.
 */
public class Yard extends Entity {
    String yard_address;
    String yard_zipcode;
    String yard_city;
    String yard_state;
    LatLng location;
    String yard_name;

    public Yard(JSONObject yard_jo) {
        try {
            yard_address = yard_jo.getString("yard_address");
        } catch (JSONException e) {
        }
        try {
            yard_zipcode = yard_jo.getString("yard_zipcode");
        } catch (JSONException e) {
        }
        try {
            yard_city = yard_jo.getString("yard_city");
        } catch (JSONException e) {
        }
        try {
            yard_state = yard_jo.getString("yard_state");
        } catch (JSONException e) {
        }
        try {
            // Unlike the other fields, the coordinates come from the plain "latitude" and
            // "longitude" keys. If either is missing, location stays null.
            location = new LatLng(yard_jo.getDouble("latitude"), yard_jo.getDouble("longitude"));
        } catch (JSONException e) {
        }
        try {
            yard_name = yard_jo.getString("yard_name");
        } catch (JSONException e) {
        }
    }

    //***************************************************************************Abstraction

    @Override
    public LatLng getLocation() {
        return this.location;
    }

    /**
     * Reads through location, so it needs a yard whose JSON had both coordinates.
     */
    @Override
    public double getLatitude() {
        return location.latitude;
    }

    @Override
    public double getLongitude() {
        return location.longitude;
    }

    @Override
    public String getAddress() {
        // Joined in the order street, city, state, zip code, with a comma and a space between each
        // part.
        return this.yard_address + ", " + this.yard_city + ", " + this.yard_state + ", " + this.yard_zipcode;
    }

    @Override
    public String getType() {
        return "Yard";
    }

    @Override
    public String getDescription(App app) {
        return "Yard " + yard_name;
    }

    @Override
    public String getIconName() {
        return "yard";
    }

    @Override
    public boolean isServiceOrder() {
        return false;
    }
}
