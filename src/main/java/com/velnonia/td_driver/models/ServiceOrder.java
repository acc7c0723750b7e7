/*
 * Parses a service order from JSON, including its Site, and presents it through the Entity
 * contract so it can be a route stop. Location and address come from the site's package-private
 * fields, so these methods require site and its location to be set. The purpose, asset size and
 * state ints are codes that getDescription and getIconName turn into text.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.utils.Utilities;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrder extends Entity {
    String key;
    Site site;
    int asset_size;
    int purpose_of_service;
    String assets;
    String instructions;
    String notes;
    Date service_date;
    int state;

    public ServiceOrder(JSONObject so_jo) {
        try {
            // The JSON id is stored as key.
            key = so_jo.getString("id");
        } catch (JSONException e) {
        }
        try {
            // site stays null if the site key is missing or is not an object.
            site = new Site(so_jo.getJSONObject("site"));
        } catch (JSONException e) {
        }
        // The int codes asset_size, purpose_of_service and state default to 0 when their keys are
        // missing.
        try {
            asset_size = so_jo.getInt("asset_size");
        } catch (JSONException e) {
        }
        try {
            purpose_of_service = so_jo.getInt("purpose_of_service");
        } catch (JSONException e) {
        }
        try {
            assets = so_jo.getString("assets");
        } catch (JSONException e) {
        }
        try {
            instructions = so_jo.getString("instructions");
        } catch (JSONException e) {
        }
        try {
            notes = so_jo.getString("notes");
        } catch (JSONException e) {
        }
        try {
            service_date = Utilities.toDate(so_jo.getString("service_date"));
        } catch (JSONException e) {
        }
        try {
            state = so_jo.getInt("state");
        } catch (JSONException e) {
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public int getAsset_size() {
        return asset_size;
    }

    public void setAsset_size(int asset_size) {
        this.asset_size = asset_size;
    }

    public int getPurpose_of_service() {
        return purpose_of_service;
    }

    public void setPurpose_of_service(int purpose_of_service) {
        this.purpose_of_service = purpose_of_service;
    }

    public String getAssets() {
        return assets;
    }

    public void setAssets(String assets) {
        this.assets = assets;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getService_date() {
        return service_date;
    }

    public void setService_date(Date service_date) {
        this.service_date = service_date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * State values 4 and 5 count as final; every other value, including the default 0, does not.
     */
    public boolean isFinalState() {
        return (this.state == 5 || this.state == 4);
    }

    /**
     * Only state 3 counts as the problem state.
     */
    public boolean isInProblemState() {
        return (this.state == 3);
    }

    //***************************************************************************Abstraction

    @Override
    public LatLng getLocation() {
        // Requires site to be set; the result may still be null if the site had no coordinates.
        return this.site.location;
    }

    @Override
    public double getLatitude() {
        return this.site.location.latitude;
    }

    @Override
    public double getLongitude() {
        return this.site.location.longitude;
    }

    @Override
    public String getAddress() {
        // Same format as Facility: the four site parts joined with commas, with a missing part
        // showing as null.
        String address = this.site.site_address + ", " + this.site.site_city +
                ", " + this.site.site_state + ", " + this.site.site_zipcode;
        // When all four parts are empty, the text falls back to the site coordinates, e.g. "10.5:
        // -20.25".
        if (address.equals(", , , ")) {
            address = this.site.getLatitude() + ": " + this.site.getLongitude();
        }

        return address;
    }

    @Override
    public String getType() {
        return "Service Order";
    }

    @Override
    public String getDescription(App app) {

        // With an App, each code is looked up in its own dictionary; without one, the raw numbers
        // are shown, e.g. purpose 2, size 1 and state 3 give "Service order - 2 - 1 - 3".
        if (app != null) {
            return "Service order - " + app.getPurposeOfService_dict().get(this.purpose_of_service) +
                    " - " + app.getAssetSize_dict().get(this.asset_size) + " - " + app.getServiceOrderState_dict().get(this.state);
        } else {
            return "Service order - " + this.purpose_of_service +
                    " - " + this.asset_size + " - " + this.state;
        }
    }

    @Override
    public String getIconName() {
        // Appends the purpose code, so purpose 2 yields "order_purpose2" and a missing purpose
        // yields "order_purpose0".
        return "order_purpose" + this.purpose_of_service;
    }

    @Override
    public boolean isServiceOrder() {
        return true;
    }
}
