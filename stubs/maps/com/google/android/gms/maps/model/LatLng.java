/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * cannot run here. Only the members td_driver calls; see README.md.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Values are stored unchanged, while Google Maps clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
