/*
 * Sends one file to the dispatch API as a Base64 string inside a payload object, and hands the
 * outcome to the WebServiceResponse given at construction. Each call builds a POST with the shared
 * JSON Accept header and queues it on this object's own Volley queue, so the answer arrives later
 * through the listeners on the main thread. A reply with status "FAIL" carries its error text in
 * response; any other status counts as success only if response holds an object. A transport error
 * or an unreadable reply becomes the generic "Response error".
 */
package com.velnonia.td_driver.webServices;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velnonia.td_driver.config.Constants;
import com.velnonia.td_driver.interfaces.WebServiceResponse;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.utils.Utilities;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads files (pictures, signatures) and files them under an entity: a service order or a route
 * incident.
 */
public class AttachmetsFacadeService {

    private Context context;
    private RequestQueue queue;
    private WebServiceResponse webServiceResponse;

    public AttachmetsFacadeService(Context context, WebServiceResponse webServiceResponse) {
        this.context = context;
        this.webServiceResponse = webServiceResponse;
        // Each service object owns its own queue, created once here and used by every upload it
        // sends.
        queue = Volley.newRequestQueue(context);
    }

    /**
     * The tag says why the file was sent ("complete", "incident", "problem"); data is the file in
     * Base64.
     */
    public void addAttachmentToEntity(String entity_key, String tag, String mime_type, String data) {

        String url = Constants.dispatchApiHost() + "/_ah/api/dispatch_api/v1.0/attachment/add?key=YOUR_API_KEY";

        JSONObject payload = new JSONObject();
        try {
            payload.put("entity_key", entity_key);
            payload.put("tag", tag);
            payload.put("mime_type", mime_type);
            payload.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body nests the four fields under a single "payload" key: {"payload": {entity_key,
        // tag, mime_type, data}}.
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                ObjectContainer objectContainer = new ObjectContainer();
                                // If status is missing, get throws JSONException, and the caller
                                // receives failed()'s error instead of a result.
                                if (((String) response.get("status")).equals("FAIL")) {
                                    objectContainer.setResponseError((String) response.get("response"));
                                } else {
                                    // The value is not kept, but reading it as an object makes a
                                    // success reply with no object in response throw, which then
                                    // routes it to failed().
                                    response.getJSONObject("response");
                                    objectContainer.setDidWebServiceWorked(true);
                                }
                                webServiceResponse.webServiceResponseFinished(objectContainer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast tells the driver, and failed() still tells the caller, so the
                        // caller's wait always ends on a transport error.
                        Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
                        failed();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Utilities supplies only the JSON Accept header, the same one every service
                // sends.
                return new Utilities(context).getHeaders();
            }
        };

        // Uploads are large, so the first attempt gets longer than the other calls and is not
        // retried, which could file the same picture twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        queue.add(jsonObjectRequest);
    }

    /** A reply that could not be read, or none at all, reaches the caller as a failure. */
    private void failed() {
        ObjectContainer objectContainer = new ObjectContainer();
        // This is the same text the toast shows, so the caller sees one error message for both
        // kinds of failure.
        objectContainer.setResponseError("Response error");
        webServiceResponse.webServiceResponseFinished(objectContainer);
    }
}
