/*
 * Turns a JSON message object into a Message, including its sender and receiver users and any
 * nested child messages. Each key is read inside its own try block that catches Exception, so a
 * missing key, a failing User constructor or a failing date conversion leaves just that field
 * null. The childs array is parsed recursively: each element goes through this same constructor,
 * so replies nest as deep as the JSON does.
 */
package com.velnonia.td_driver.models;

import com.velnonia.td_driver.utils.Utilities;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {


    String sender_user_key;
    String receiver_user_key;
    String message_title;
    String message_body;
    User sender_user;
    User receiver_user;
    Date created_at;
    String company_key;
    String id;
    /**
     * Null when the JSON had no childs array; otherwise one Message per element, in array order.
     */
    ArrayList<Message> childs;

    public Message(JSONObject message_jo) {
        try {
            sender_user_key = message_jo.getString("sender_user_key");
        } catch (Exception e) {
        }
        try {
            receiver_user_key = message_jo.getString("receiver_user_key");
        } catch (Exception e) {
        }
        try {
            message_title = message_jo.getString("message_title");
        } catch (Exception e) {
        }
        try {
            message_body = message_jo.getString("message_body");
        } catch (Exception e) {
        }
        try {
            // Any exception while building the nested User is swallowed, which leaves sender_user
            // null even when sender_user_key was read.
            sender_user = new User(message_jo.getJSONObject("sender_user"));
        } catch (Exception e) {
        }
        try {
            receiver_user = new User(message_jo.getJSONObject("receiver_user"));
        } catch (Exception e) {
        }
        try {
            // Every T becomes a space before Utilities.toDate receives the text, so an ISO-style
            // date-time separator turns into the space form.
            created_at = Utilities.toDate(message_jo.getString("created_at").replace("T", " "));
        } catch (Exception e) {
        }
        try {
            company_key = message_jo.getString("company_key");
        } catch (Exception e) {
        }
        try {
            id = message_jo.getString("id");
        } catch (Exception e) {
        }
        // childs stays null when the key is absent and becomes an empty list when the array is
        // empty, so callers can tell the two cases apart.
        try {
            JSONArray childs_ja = message_jo.getJSONArray("childs");
            childs = new ArrayList<>();
            for (int index = 0; index < childs_ja.length(); index++) {
                JSONObject child_jo = (JSONObject) childs_ja.get(index);
                // Recursive call: each child parses its own childs array in the same way.
                Message child = new Message(child_jo);
                childs.add(child);
            }
        } catch (JSONException e) {
        }
    }

    public String getSender_user_key() {
        return sender_user_key;
    }

    public void setSender_user_key(String sender_user_key) {
        this.sender_user_key = sender_user_key;
    }

    public String getReceiver_user_key() {
        return receiver_user_key;
    }

    public void setReceiver_user_key(String receiver_user_key) {
        this.receiver_user_key = receiver_user_key;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public User getSender_user() {
        return sender_user;
    }

    public void setSender_user(User sender_user) {
        this.sender_user = sender_user;
    }

    public User getReceiver_user() {
        return receiver_user;
    }

    public void setReceiver_user(User receiver_user) {
        this.receiver_user = receiver_user;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public String getCompany_key() {
        return company_key;
    }

    public void setCompany_key(String company_key) {
        this.company_key = company_key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Message> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<Message> childs) {
        this.childs = childs;
    }
}
