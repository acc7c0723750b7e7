/*
 * Parses one user from a JSON object into fields that have getters but no setters, and answers
 * whether the user may drive. LoginActivity stores the parsed user in App only when isDriver is
 * true.
 */
package com.velnonia.td_driver.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the company; user_key holds the JSON "id". Only users whose role is "driver" may use
 * the app.
 */
public class User {
    /**
     * Package-private, so other classes in models can read these fields directly.
     */
    String user_key;
    String company_key;
    String email;
    String first_name;
    String last_name;
    String contact_phone_mobile;
    String role;

    public static final String ROLE_DRIVER = "driver";

    /**
     * Each field is optional; a missing key leaves it null.
     */
    public User(JSONObject user_jo) {
        // Each key is read in its own try, so a missing key leaves only that field null and the
        // keys after it are still read.
        try {
            user_key = user_jo.getString("id");
        } catch (JSONException e) {
        }
        try {
            company_key = user_jo.getString("company_key");
        } catch (JSONException e) {
        }
        try {
            email = user_jo.getString("email");
        } catch (JSONException e) {
        }
        try {
            first_name = user_jo.getString("first_name");
        } catch (JSONException e) {
        }
        try {
            last_name = user_jo.getString("last_name");
        } catch (JSONException e) {
        }
        try {
            contact_phone_mobile = user_jo.getString("contact_phone_mobile");
        } catch (JSONException e) {
        }
        try {
            role = user_jo.getString("role");
        } catch (JSONException e) {
        }
    }

    public String getUser_key() {
        return user_key;
    }

    public String getCompany_key() {
        return company_key;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getContact_phone_mobile() {
        return contact_phone_mobile;
    }

    /**
     * The comparison starts from the constant, so a null role gives false. The match is exact, so
     * "Driver" or "driver " also give false.
     */
    public boolean isDriver() {
        return ROLE_DRIVER.equals(role);
    }
}
