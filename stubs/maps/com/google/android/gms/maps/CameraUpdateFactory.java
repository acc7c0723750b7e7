/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * cannot run here. Only the members td_driver calls; see README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Works without a map, where the Maps SDK throws if it is not yet initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
