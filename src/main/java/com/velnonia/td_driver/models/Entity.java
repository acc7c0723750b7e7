/*
 * Abstract base for things that have a map location and can describe themselves; RouteItem picks
 * Facility, Yard or ServiceOrder as the subtype based on its entity type.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.config.App;
import com.google.android.gms.maps.model.LatLng;

public abstract class Entity {

    public abstract LatLng getLocation();
    public abstract double getLatitude();
    public abstract double getLongitude();
    public abstract String getAddress();
    public abstract String getType();
    public abstract String getDescription(App app);
    public abstract String getIconName();
    public abstract boolean isServiceOrder();
}
