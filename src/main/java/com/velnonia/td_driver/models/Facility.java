/*
 * Builds a facility from a JSON object and exposes it through the Entity contract, so it can sit
 * in a route beside other entity kinds. The constructor reads each key in its own try block, so a
 * missing or mistyped key leaves only that field null and does not stop the rest from being
 * parsed. The coordinates become a LatLng, and the latitude, longitude and address fallback all
 * read from it.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.config.App;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Facility extends Entity {
    String facility_address;
    String facility_zipcode;
    String facility_city;
    String facility_state;
    LatLng location;
    String facility_name;

    public Facility(JSONObject facility_jo) {
        try {
            facility_address = facility_jo.getString("facility_address");
        } catch (JSONException e) {
        }
        try {
            facility_zipcode = facility_jo.getString("facility_zipcode");
        } catch (JSONException e) {
        }
        try {
            facility_city = facility_jo.getString("facility_city");
        } catch (JSONException e) {
        }
        try {
            facility_state = facility_jo.getString("facility_state");
        } catch (JSONException e) {
        }
        // Both coordinates must parse before the LatLng is built; if either is missing, location
        // stays null instead of holding a half-filled point.
        try {
            double lat = facility_jo.getDouble("latitude");
            double lng = facility_jo.getDouble("longitude");
            setLocation(lat, lng);
        } catch (JSONException e) {
        }
        try {
            facility_name = facility_jo.getString("facility_name");
        } catch (JSONException e) {
        }
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * Overload used by the constructor; it wraps the pair in a new LatLng and replaces any earlier
     * location.
     */
    public void setLocation(double latitude, double longitude) {
        this.location = new LatLng(latitude, longitude);
    }

    public String getFacility_address() {
        return facility_address;
    }

    public void setFacility_address(String facility_address) {
        this.facility_address = facility_address;
    }

    public String getFacility_zipcode() {
        return facility_zipcode;
    }

    public void setFacility_zipcode(String facility_zipcode) {
        this.facility_zipcode = facility_zipcode;
    }

    public String getFacility_city() {
        return facility_city;
    }

    public void setFacility_city(String facility_city) {
        this.facility_city = facility_city;
    }

    public String getFacility_state() {
        return facility_state;
    }

    public void setFacility_state(String facility_state) {
        this.facility_state = facility_state;
    }

    public String getFacility_name() {
        return facility_name;
    }

    public void setFacility_name(String facility_name) {
        this.facility_name = facility_name;
    }


    //***************************************************************************Abstraction

    @Override
    public LatLng getLocation() {
        return this.location;
    }

    /**
     * Reads through location, so coordinates must have been parsed or set first; the same holds
     * for getLongitude and the coordinate fallback in getAddress.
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
        // Joins the four parts with comma separators; a part that was never read appears as the
        // text null.
        String address = this.facility_address + ", " + this.facility_city +
                ", " + this.facility_state + ", " + this.facility_zipcode;
        // The join equals three bare separators only when all four parts are empty strings; the
        // text then falls back to coordinates, e.g. latitude 10.5 and longitude -20.25 give "10.5:
        // -20.25".
        if (address.equals(", , , ")) {
            address = this.getLatitude() + ": " + this.getLongitude();
        }

        return address;
    }

    @Override
    public String getType() {
        return "Facility";
    }

    @Override
    public String getDescription(App app) {
        // Ignores app and uses the facility name alone.
        return "Facility " + facility_name;
    }

    @Override
    public String getIconName() {
        return "facility";
    }

    @Override
    public boolean isServiceOrder() {
        return false;
    }

}
