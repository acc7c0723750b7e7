/*
 * Holds the start and end points of one step parsed from JSON: the nested start_location and
 * end_location objects each give their lat and lng keys to a LatLng.
 */
package com.velnonia.td_driver.models;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Way_Step {
    private LatLng start_location;
    private LatLng end_location;

    public Way_Step(JSONObject jsonObject) {
        // Each end is parsed in its own try block, so a missing object or coordinate leaves only
        // that endpoint null while the other may still be set.
        try {
            JSONObject start_location_jo =  jsonObject.getJSONObject("start_location");
            double latitude =  start_location_jo.getDouble("lat");
            double longitude = start_location_jo.getDouble("lng");
            this.start_location = new LatLng(latitude,longitude);
        } catch (JSONException e) {
        }
        try {
            JSONObject end_location_jo =  jsonObject.getJSONObject("end_location");
            double latitude =  end_location_jo.getDouble("lat");
            double longitude = end_location_jo.getDouble("lng");
            this.end_location = new LatLng(latitude,longitude);
        } catch (JSONException e) {
        }
    }

    public LatLng getStart_location() {
        return start_location;
    }

    public void setStart_location(LatLng start_location) {
        this.start_location = start_location;
    }

    public LatLng getEnd_location() {
        return end_location;
    }

    public void setEnd_location(LatLng end_location) {
        this.end_location = end_location;
    }
}
