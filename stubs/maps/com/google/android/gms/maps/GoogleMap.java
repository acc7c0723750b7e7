/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * cannot run here. Only the members td_driver calls; see README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the camera and everything added to it, so what the app draws can be read back. */
public class GoogleMap {

    private CameraUpdate camera;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Returns nothing, where the Maps SDK returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }
}
