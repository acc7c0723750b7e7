/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * cannot run here. Only the members td_driver calls; see README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera looks and how close. */
public final class CameraUpdate {
    /**
     * These are public so tests can read them, while the Maps SDK exposes neither.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
