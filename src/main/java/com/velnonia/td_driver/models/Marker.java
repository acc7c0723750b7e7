/*
 * Plain holder for what a map marker needs: the entity type, its position, an int image reference
 * and a description text.
 */
package com.velnonia.td_driver.models;

import com.google.android.gms.maps.model.LatLng;

public class Marker {
    String entity_type;
    LatLng latLng;
    /**
     * Stored as an int and passed through unchanged; this class never interprets it.
     */
    int markerImage;
    String description;

    /**
     * Leaves every field unset, so references are null and markerImage is 0 until the setters are
     * called.
     */
    public Marker() {
    }

    public Marker(String entity_type, LatLng latLng, int markerImage, String description) {
        this.entity_type = entity_type;
        this.latLng = latLng;
        this.markerImage = markerImage;
        this.description = description;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getMarkerImage() {
        return markerImage;
    }

    public void setMarkerImage(int markerImage) {
        this.markerImage = markerImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
