/*
 * Carries one web-service result to the caller's WebServiceResponse callback. Callers check
 * getDidWebServiceWorked first, then read responseError on failure or the field they asked for on
 * success, as LoginActivity does with getUser.
 */
package com.velnonia.td_driver.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Result of one web-service call: whether it worked, the server's error text and whatever the
 * call returned.
 */
public class ObjectContainer {
    /**
     * Defaults to false, so a container on which nothing was set reads as a failed call.
     */
    private boolean didWebServiceWorked;
    /**
     * The server's error text, shown to the user as is when the call failed.
     */
    private String responseError;
    private User user;
    private ArrayList<User> userList;
    private ArrayList<Route> routeList;
    private ArrayList<Message> messageList;
    private RouteIncident routeIncident;
    /**
     * Map coordinates as LatLng. Like every result field, it is null unless the call that built
     * this container set it.
     */
    private ArrayList<LatLng> wayPointList;

    public boolean getDidWebServiceWorked() {
        return didWebServiceWorked;
    }

    public void setDidWebServiceWorked(boolean didWebServiceWorked) {
        this.didWebServiceWorked = didWebServiceWorked;
    }

    public String getResponseError() {
        return responseError;
    }

    public void setResponseError(String responseError) {
        this.responseError = responseError;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<User> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    public ArrayList<Route> getRouteList() {
        return routeList;
    }

    public void setRouteList(ArrayList<Route> routeList) {
        this.routeList = routeList;
    }

    public ArrayList<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<Message> messageList) {
        this.messageList = messageList;
    }

    public RouteIncident getRouteIncident() {
        return routeIncident;
    }

    public void setRouteIncident(RouteIncident routeIncident) {
        this.routeIncident = routeIncident;
    }

    public ArrayList<LatLng> getWayPointList() {
        return wayPointList;
    }

    public void setWayPointList(ArrayList<LatLng> wayPointList) {
        this.wayPointList = wayPointList;
    }
}
