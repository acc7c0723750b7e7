package com.velnonia.td_driver.models;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leg of a directions path, kept as start and end points only.
 */
public class Way_Step {
    private LatLng start_location;
    private LatLng end_location;

    public Way_Step(JSONObject jsonObject) {
        try {
            // Each endpoint parses on its own; a missing "lat" or "lng" leaves only that endpoint
            // null.
            JSONObject I_sl =  jsonObject.getJSONObject("start_location");
            double latitude =  I_sl.getDouble("lat");
            double longitude = I_sl.getDouble("lng");
            this.start_location = new LatLng(latitude,longitude);
        } catch (JSONException e) {
        }
        try {
            JSONObject I_el =  jsonObject.getJSONObject("end_location");
            double latitude =  I_el.getDouble("lat");
            double longitude = I_el.getDouble("lng");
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
