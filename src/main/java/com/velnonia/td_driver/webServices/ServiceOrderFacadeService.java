/*
 * Sends status changes for a service order to the dispatch API and reports each outcome through
 * the WebServiceResponse listener given to the constructor. Each of the three public methods
 * builds a JSON body of the form {"payload": {...}}, with the order key and a fixed new_status
 * string. It POSTs that body through this instance's own Volley queue and returns at once. The
 * reply arrives later in a listener that turns it into an ObjectContainer, and network errors also
 * show a short Toast. Headers come from Utilities, and all three requests use the same 10-second
 * retry policy.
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
 * Provides methods for processing ServiceOrder entities and invoking them through web-services
 *
 */
public class ServiceOrderFacadeService {

    /**
     * Used for the Toast on network errors and to build request headers, and the Volley queue is
     * created from it in the constructor.
     */
    private Context context;
    /**
     * Created once per instance and shared by every call on this object; requests added here run
     * asynchronously.
     */
    private RequestQueue queue;
    /**
     * Receives every result: a parsed reply, or a failure with "Response error".
     */
    private WebServiceResponse webServiceResponse;



    /**
     * Creates a fresh Volley queue, so separate instances do not share one; every request made
     * through this object reports to the single listener passed here.
     */
    public ServiceOrderFacadeService(Context context, WebServiceResponse webServiceResponse) {
        this.context = context;
        this.webServiceResponse = webServiceResponse;
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Asks the server to set the order's status to "5" along with closing notes and time. The body
     * sent is {"payload": {"service_order_key": key, "new_status": "5", "finalized_notes": notes,
     * "finalized_datetime": datetime}}. The method returns once the request is queued, and the
     * outcome comes only through webServiceResponse.
     */
    public void changeOrderStatusToCompleted(String serviceOrder_key, String notes, String datetime) {

        final String new_status = "5";


        // The same change_status endpoint is used by all three methods; only the body differs
        // between them.
        String url = Constants.dispatchApiHost() + "/_ah/api/dispatch_api/v1.0/service_order/change_status?key=YOUR_API_KEY";

        JSONObject payload = new JSONObject();

        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were added before it.
        try {
            payload.put("service_order_key", serviceOrder_key);
            payload.put("new_status", new_status);
            payload.put("finalized_notes", notes);
            payload.put("finalized_datetime", datetime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wraps the fields under a single "payload" key, the same envelope every request in this
        // class uses.
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend .put("payload", payload);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.print("Response success");
                        try {
                            // A null reply produces no callback at all; only a parsed reply or the
                            // catch below notifies the listener.
                            if (response != null) {

                                ObjectContainer objectContainer = new ObjectContainer();
                                // A reply without a "status" key throws JSONException and is
                                // reported through the catch as "Response error". On "FAIL" this
                                // branch sets only the error text taken from the reply's
                                // "response" value.
                                if(((String) response.get("status")).equals("FAIL"))
                                {
                                    String error = (String) response.get("response");
                                    objectContainer.setResponseError(error);

                                }else {
                                    // This call requires "response" to be a JSON object, so
                                    // success is reported only when it is one. For example,
                                    // {"status":"OK","response":{}} counts as success, while
                                    // {"status":"OK","response":"done"} throws and ends in the
                                    // catch.
                                    JSONObject result = response.getJSONObject("response");

                                    objectContainer.setDidWebServiceWorked(true);
                                    objectContainer.setResponseError(null);
                                }
                                webServiceResponse.webServiceResponseFinished(objectContainer);

                                }
                        }

                         catch (JSONException e) {
                            // Parsing failures get the fixed text "Response error", the same text
                            // the network error path uses, so the listener sees both cases alike.
                            e.printStackTrace();
                            ObjectContainer objectContainer = new ObjectContainer();
                            objectContainer.setDidWebServiceWorked(false);
                            objectContainer.setResponseError("Response error");
                            webServiceResponse.webServiceResponseFinished(objectContainer);

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.print("Response error");
                        // Volley delivers this callback on the main thread, which the Toast needs;
                        // timeouts after the retries below also end here.
                        Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
                        ObjectContainer objectContainer = new ObjectContainer();
                        objectContainer.setDidWebServiceWorked(false);
                        objectContainer.setResponseError("Response error");
                        webServiceResponse.webServiceResponseFinished(objectContainer);
                    }
                }
        ) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Called when Volley performs the request, so headers are built fresh from
                // Utilities for each attempt.
                return new Utilities(context).getHeaders();
            }
        };


        // The first timeout is 10000 ms, with Volley's default retry count and backoff multiplier.
        // With the defaults of one retry and a multiplier of 1, the first attempt waits 10 s and
        // the retry 20 s (10000 + 10000 × 1) before the error listener fires.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing is the last step; the method returns before any reply and the callbacks run
        // later.
        queue.add(jsonObjectRequest);






    }
    /**
     * Follows the same flow as changeOrderStatusToCompleted but sends new_status "4" and adds
     * failure_reason as a JSON number. For example: {"payload": {..., "new_status": "4",
     * "failure_reason": 2}}.
     */
    public void changeOrderStatusToFailed(String  serviceOrder_key, String notes, String datetime,int failure_reason) {

        final String new_status = "4";


        String url = Constants.dispatchApiHost() + "/_ah/api/dispatch_api/v1.0/service_order/change_status?key=YOUR_API_KEY";

        JSONObject payload = new JSONObject();

        try {
            payload.put("service_order_key", serviceOrder_key);
            payload.put("new_status", new_status);
            payload.put("finalized_notes", notes);
            payload.put("finalized_datetime", datetime);
            payload.put("failure_reason", failure_reason);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend .put("payload", payload);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.print("Response success");
                        try {
                            if (response != null) {

                                ObjectContainer objectContainer = new ObjectContainer();
                                // Reply handling is the same as in the completed case: "FAIL" sets
                                // only the error text, and anything else needs an object under
                                // "response" to count as success.
                                if(((String) response.get("status")).equals("FAIL"))
                                {
                                    String error = (String) response.get("response");
                                    objectContainer.setResponseError(error);

                                }else {
                                    JSONObject result = response.getJSONObject("response");

                                    objectContainer.setDidWebServiceWorked(true);
                                    objectContainer.setResponseError(null);
                                }
                                webServiceResponse.webServiceResponseFinished(objectContainer);

                            }
                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                            ObjectContainer objectContainer = new ObjectContainer();
                            objectContainer.setDidWebServiceWorked(false);
                            objectContainer.setResponseError("Response error");
                            webServiceResponse.webServiceResponseFinished(objectContainer);

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.print("Response error");
                        Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
                        ObjectContainer objectContainer = new ObjectContainer();
                        objectContainer.setDidWebServiceWorked(false);
                        objectContainer.setResponseError("Response error");
                        webServiceResponse.webServiceResponseFinished(objectContainer);
                    }
                }
        ) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return new Utilities(context).getHeaders();
            }
        };

        // Uses the same 10-second first timeout and Volley default retries as the other requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);






    }

       /**
        * Sends new_status "3" with a nested service_order_problem object instead of finalized
        * notes and time. The driver key goes only inside that nested object, next to the
        * description and problem_datetime.
        */
       public void changeOrderStatusToProblem(String driver_key,String serviceOrder_key, String problem_description, String datetime) {

        String url = Constants.dispatchApiHost() + "/_ah/api/dispatch_api/v1.0/service_order/change_status?key=YOUR_API_KEY";
        final String new_status = "3";

        // This object is placed under "service_order_problem" in the payload below, so the server
        // receives it one level deeper than the order key.
        JSONObject order_problem = new JSONObject();

        try {
            order_problem.put("description", problem_description);
            order_problem.put("problem_datetime", datetime);
            order_problem.put("driver_key", driver_key);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject payload = new JSONObject();

        try {
            payload.put("service_order_key", serviceOrder_key);
            payload.put("new_status", new_status);
            payload.put("service_order_problem", order_problem);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonSend = new JSONObject();
        try {

            jsonSend .put("payload", payload);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, url, jsonSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.print("Response success");
                        try {

                            if (response != null) {

                                ObjectContainer objectContainer = new ObjectContainer();
                                if (((String) response.get("status")).equals("FAIL")) {
                                    String error = (String) response.get("response");
                                    objectContainer.setResponseError(error);

                                } else {
                                    JSONObject result = response.getJSONObject("response");

                                    objectContainer.setDidWebServiceWorked(true);
                                    objectContainer.setResponseError(null);
                                }

                                // Reached from both the "FAIL" and success branches, so each
                                // parsed reply yields exactly one callback.
                                webServiceResponse.webServiceResponseFinished(objectContainer);

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            ObjectContainer objectContainer = new ObjectContainer();
                            objectContainer.setDidWebServiceWorked(false);
                            objectContainer.setResponseError("Response error");
                            webServiceResponse.webServiceResponseFinished(objectContainer);

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.print("Response error");
                        Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
                        ObjectContainer objectContainer = new ObjectContainer();
                        objectContainer.setDidWebServiceWorked(false);
                        objectContainer.setResponseError("Response error");
                        webServiceResponse.webServiceResponseFinished(objectContainer);
                    }
                }
        ) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return new Utilities(context).getHeaders();
            }
        };

        // Uses the same 10-second first timeout and default retries as the other two status
        // requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);






    }

}
