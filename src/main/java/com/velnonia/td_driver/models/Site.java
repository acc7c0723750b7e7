/*
 * Address parts and coordinates of a service order's site, parsed from JSON one key per try block,
 * so a missing key leaves only that field null. The fields are package-private, and ServiceOrder
 * reads them directly to build its address and location.
 */
package com.velnonia.td_driver.models;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Site {
    String site_address;
    String site_zipcode;
    String site_city;
    String site_state;
    LatLng location;

    public Site(JSONObject site_jo) {
        try {
            site_address = site_jo.getString("site_address");
        } catch (JSONException e) {
        }
        try {
            site_zipcode = site_jo.getString("site_zipcode");
        } catch (JSONException e) {
        }
        try {
            site_city = site_jo.getString("site_city");
        } catch (JSONException e) {
        }
        try {
            site_state = site_jo.getString("site_state");
        } catch (JSONException e) {
        }
        // Both latitude and longitude must parse before location is set; if either is missing,
        // location stays null.
        try {
            double lat = site_jo.getDouble("latitude");
            double lng = site_jo.getDouble("longitude");
            setLocation(lat, lng);
        } catch (JSONException e) {
        }
    }

    public String getSite_address() {
        return site_address;
    }

    public void setSite_address(String site_address) {
        this.site_address = site_address;
    }

    public String getSite_zipcode() {
        return site_zipcode;
    }

    public void setSite_zipcode(String site_zipcode) {
        this.site_zipcode = site_zipcode;
    }

    public String getSite_city() {
        return site_city;
    }

    public void setSite_city(String site_city) {
        this.site_city = site_city;
    }

    public String getSite_state() {
        return site_state;
    }

    public void setSite_state(String site_state) {
        this.site_state = site_state;
    }

    /**
     * Requires location to be set; no getter here returns the LatLng itself, and ServiceOrder
     * reads it through the field.
     */
    public double getLatitude() {
        return this.location.latitude;
    }

    public double getLongitude() {
        return this.location.longitude;
    }


    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * Replaces location with a new LatLng built from the pair.
     */
    public void setLocation(double latitude, double longitude) {
        this.location = new LatLng(latitude, longitude);
    }
}
