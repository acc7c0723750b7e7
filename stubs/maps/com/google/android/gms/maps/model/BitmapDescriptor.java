/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device and
 * cannot run here. Only the members td_driver calls; see README.md.
 */
package com.google.android.gms.maps.model;

/** An icon, kept as the drawable resource it was made from. */
public final class BitmapDescriptor {
    public final int resourceId;

    /**
     * The real class exposes no resource id.
     */
    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
