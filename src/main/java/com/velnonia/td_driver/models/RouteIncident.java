/*
 * Holds one reported route incident, built either from explicit values or from a JSON object. The
 * JSON constructor maps id to key and report_datetime to date, reading each key in its own try
 * block, so a missing key leaves only that field at its default. Unlike the other model parsers
 * here, it prints the stack trace of each JSONException instead of dropping it silently.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.utils.Utilities;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteIncident {
    String key;
    int status;
    Date date;
    int incident_type;
    String incident_notes;

    /**
     * Stores the five values as given, with no checks.
     */
    public RouteIncident(String key, int status, Date date, int incident_type, String incident_notes) {
        this.key = key;
        this.status = status;
        this.date = date;
        this.incident_type = incident_type;
        this.incident_notes = incident_notes;
    }
    public RouteIncident(JSONObject routeIncident) {

        try {
            // The JSON id becomes key, which getKey returns.
            this.key = routeIncident.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // status and incident_type are plain ints, so a missing key leaves 0.
            this.status = routeIncident.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Reads report_datetime, not a key named date, and passes the text to Utilities.toDate
            // unchanged.
            this.date = Utilities.toDate(routeIncident.getString("report_datetime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.incident_type = routeIncident.getInt("incident_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.incident_notes = routeIncident.getString("incident_notes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getIncident_type() {
        return incident_type;
    }

    public void setIncident_type(int incident_type) {
        this.incident_type = incident_type;
    }

    public String getIncident_notes() {
        return incident_notes;
    }

    public void setIncident_notes(String incident_notes) {
        this.incident_notes = incident_notes;
    }
}
