/*
 * Parses one route stop from JSON and turns the nested entity object into a Facility, Yard or
 * ServiceOrder according to entity_type. Scalar keys are read one per try block, so a missing key
 * leaves only that field at its default. The constructor is package-private, so items are created
 * by code in the models package, such as Route.
 */
package com.velnonia.td_driver.models;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteItem {
    int sort_index;
    String entity_type;
    /**
     * Boxed, so an absent active key leaves null rather than false.
     */
    Boolean active;
    String route_key;
    String entity_key;
    String id;
    Entity entity;
    /**
     * The item's own coordinates, separate from any location its entity carries; each defaults to
     * 0.0 when its key is missing.
     */
    double latitude;
    double longitude;

    /**
     * These three strings are the only entity_type values that produce an entity; any other value
     * leaves entity null.
     */
    public static final String ENTITY_YARD = "yard";
    public static final String ENTITY_FACILITY = "facility";
    public static final String ENTITY_SERVICE_ORDER = "serviceorder";

    RouteItem(JSONObject route_item_jo) {

        try {
            sort_index = route_item_jo.getInt("sort_index");
        } catch (JSONException e) {
        }
        try {
            entity_type = route_item_jo.getString("entity_type");
        } catch (JSONException e) {
        }
        try {
            active = route_item_jo.getBoolean("active");
        } catch (JSONException e) {
        }
        try {
            route_key = route_item_jo.getString("route_key");
        } catch (JSONException e) {
        }
        try {
            entity_key = route_item_jo.getString("entity_key");
        } catch (JSONException e) {
        }
        try {
            id = route_item_jo.getString("id");
        } catch (JSONException e) {
        }
        try{

            latitude = route_item_jo.getDouble("latitude");
        }catch (JSONException e)
        {}
        try{

            longitude = route_item_jo.getDouble("longitude");
        }catch (JSONException e)
        {}
        try {
            // The entity key is read after entity_type, which the switch depends on; if the entity
            // key is missing, the catch leaves entity null whatever the type.
            JSONObject entity_jo = route_item_jo.getJSONObject("entity");
            // entity_type must have been parsed: a switch on a null String throws
            // NullPointerException, which the JSONException handler below does not catch.
            switch (entity_type) {
                case ENTITY_FACILITY:
                    this.entity = new Facility(entity_jo);
                    break;
                case ENTITY_YARD:
                    this.entity = new Yard(entity_jo);
                    break;
                case ENTITY_SERVICE_ORDER:
                    this.entity = new ServiceOrder(entity_jo);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
        }


    }

    public int getSort_index() {
        return sort_index;
    }

    public void setSort_index(int sort_index) {
        this.sort_index = sort_index;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getRoute_key() {
        return route_key;
    }

    public void setRoute_key(String route_key) {
        this.route_key = route_key;
    }

    public String getEntity_key() {
        return entity_key;
    }

    public void setEntity_key(String entity_key) {
        this.entity_key = entity_key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
