package com.velnonia.td_driver.config;

import com.velnonia.td_driver.R;

import java.util.HashMap;

/**
 * Fixed values: the map icons of service orders by purpose of service, and the backend hosts.
 */
public class Constants {

    /**
     * Purpose of service code to marker icon, for orders in any state but unassigned.
     */
    public static final HashMap<Integer, Integer> ASSIGNED_SERVICE_ORDER_ICON_DICT = new HashMap<>();
    /**
     * Purpose of service code to marker icon, for unassigned orders (state 1).
     */
    public static final HashMap<Integer, Integer> UNASSIGNED_SERVICE_ORDER_ICON_DICT = new HashMap<>();

    static {
        // Keys are the purpose of service codes of App, 1 to 4. Any other code gets null from
        // get().
        ASSIGNED_SERVICE_ORDER_ICON_DICT.put(1, R.drawable.order_purpose1);
        ASSIGNED_SERVICE_ORDER_ICON_DICT.put(2, R.drawable.order_purpose2);
        ASSIGNED_SERVICE_ORDER_ICON_DICT.put(3, R.drawable.order_purpose3);
        ASSIGNED_SERVICE_ORDER_ICON_DICT.put(4, R.drawable.order_purpose4);

        UNASSIGNED_SERVICE_ORDER_ICON_DICT.put(1, R.drawable.order_purpose1_unassigned);
        UNASSIGNED_SERVICE_ORDER_ICON_DICT.put(2, R.drawable.order_purpose2_unassigned);
        UNASSIGNED_SERVICE_ORDER_ICON_DICT.put(3, R.drawable.order_purpose3_unassigned);
        UNASSIGNED_SERVICE_ORDER_ICON_DICT.put(4, R.drawable.order_purpose4_unassigned);
    }

    /**
     * Hosts of the web services. Each is a setting: the system property named here replaces the
     * default, as runs against the stand-in in stubs/ do.
     */
    public static String serviceApiHost() {
        // System.getProperty returns the default when the property is unset. The property is read
        // on every call, so a value set later applies to the next request.
        return System.getProperty("td_driver.service_api_host", "https://backend.example");
    }

    public static String dispatchApiHost() {
        return System.getProperty("td_driver.dispatch_api_host", "https://dispatch-backend.example");
    }

    public static String directionsHost() {
        // Only the host is set here. Callers build the rest of each address.
        return System.getProperty("td_driver.directions_host", "https://maps.googleapis.com");
    }
}
