/*
 * Holds the process-wide state that screens reach by casting getApplicationContext() to App: the
 * signed-in driver, the route in progress, and five code-to-label maps filled once in the
 * constructor. LoginActivity sets the driver after a successful sign-in, and both the
 * close-session and sign-out paths set the driver and route back to null.
 */
package com.velnonia.td_driver.config;

import android.app.Application;

import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.models.User;

import java.util.HashMap;

/**
 * Application state shared by every screen: the signed-in driver, the route in progress and the
 * labels of the codes the server sends.
 */
public class App extends Application {

    /**
     * Null until a driver signs in. It is kept only in memory, so it is null again in a new
     * process.
     */
    private User driver;
    /**
     * The route in progress, or null. It is cleared together with driver on sign-out.
     */
    private Route activeRoute;

    /**
     * Each map turns a numeric code from the server into its label. A code missing from a map
     * gives null from get.
     */
    private HashMap<Integer, String> serviceOrderState_dict = new HashMap<>();
    private HashMap<Integer, String> purposeOfService_dict = new HashMap<>();
    private HashMap<Integer, String> assetSize_dict = new HashMap<>();
    private HashMap<Integer, String> routeIncidentTypes_dict = new HashMap<>();
    private HashMap<Integer, String> failureServiceOrder_dict = new HashMap<>();

    /**
     * Android creates the Application once per process, so these labels are in place before any
     * screen reads them.
     */
    public App() {
        // ServiceOrder and the dialogs compare the "Failed" and "Completed" labels.
        serviceOrderState_dict.put(1, "Unassigned");
        serviceOrderState_dict.put(2, "Assigned");
        serviceOrderState_dict.put(3, "Problem");
        serviceOrderState_dict.put(4, "Failed");
        serviceOrderState_dict.put(5, "Completed");

        // The photo rule of the active route looks for "Swap" and "Removal".
        purposeOfService_dict.put(1, "Delivery");
        purposeOfService_dict.put(2, "Swap");
        purposeOfService_dict.put(3, "Removal");
        purposeOfService_dict.put(4, "Dump and Return");

        assetSize_dict.put(1, "10 yd");
        assetSize_dict.put(2, "20 yd");
        assetSize_dict.put(3, "30 yd");
        assetSize_dict.put(4, "40 yd");

        routeIncidentTypes_dict.put(1, "Flat tire");
        routeIncidentTypes_dict.put(2, "Mechanical failure");
        routeIncidentTypes_dict.put(3, "Accident");
        routeIncidentTypes_dict.put(4, "Traffic delay");

        failureServiceOrder_dict.put(1, "Site blocked");
        failureServiceOrder_dict.put(2, "Customer not available");
        failureServiceOrder_dict.put(3, "Container not ready");
        failureServiceOrder_dict.put(4, "Container overloaded");
    }

    public User getDriver() {
        return driver;
    }

    public void setDriver(User driver) {
        this.driver = driver;
    }

    public Route getActiveRoute() {
        return activeRoute;
    }

    public void setActiveRoute(Route activeRoute) {
        this.activeRoute = activeRoute;
    }

    /**
     * Each map getter returns the field itself, not a copy, so a caller's put or remove changes
     * the labels every screen sees.
     */
    public HashMap<Integer, String> getServiceOrderState_dict() {
        return serviceOrderState_dict;
    }

    public HashMap<Integer, String> getPurposeOfService_dict() {
        return purposeOfService_dict;
    }

    public HashMap<Integer, String> getAssetSize_dict() {
        return assetSize_dict;
    }

    public HashMap<Integer, String> getRouteIncidentTypes_dict() {
        return routeIncidentTypes_dict;
    }

    public HashMap<Integer, String> getFailureServiceOrder_dict() {
        return failureServiceOrder_dict;
    }
}
