/*
 * Looks up users through the dispatch API and reports the results to the WebServiceResponse
 * listener given to the constructor. getUserByEmail POSTs an email wrapped in {"payload": {...}}
 * and yields one User. getUsersByCommpany issues a GET with the company key in the query string
 * and yields a list. Both queue their request on this instance's own Volley queue and return at
 * once. They deliver an ObjectContainer later from the listeners and show a Toast on network
 * errors.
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
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.Utilities;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods for processing User entities and invoking them through web-services
 *
 */

public class UserFacadeService {

    /**
     * Needed for the error Toast and for building request headers.
     */
    private Context context;
    private RequestQueue queue;
    private WebServiceResponse webServiceResponse;


    /**
     * Each instance creates its own Volley queue, and every request made through this object
     * reports to the one listener passed here.
     */
    public UserFacadeService(Context context, WebServiceResponse webServiceResponse) {
        this.context = context;
        this.webServiceResponse = webServiceResponse;
        queue = Volley.newRequestQueue(context);
    }


    /**
     * Sends {"payload": {"email": email}} to the validation endpoint. On success the container
     * carries one User built from the reply's "response" object.
     */
    public void getUserByEmail(String email) {


        String url = Constants.dispatchApiHost() + "/_ah/api/dispatch_api/v1.0/validation/get_user_by_email?key=YOUR_API_KEY";

        JSONObject payload = new JSONObject();
        try {

            payload.put("email", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }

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

                        System.out.print("Response success");
                        try {

                            if (response != null) {

                                ObjectContainer objectContainer = new ObjectContainer();
                                // A missing "status" key ends in the catch; on "FAIL" only the
                                // error text is set and no User is attached.
                                if (((String) response.get("status")).equals("FAIL")) {
                                    String error = (String) response.get("response");
                                    objectContainer.setResponseError(error);

                                } else {
                                    JSONObject result = response.getJSONObject("response");
                                    // Any JSONException raised while building the User ends in the
                                    // catch below, which passes the failure on.
                                    User user = new User(result);
                                    objectContainer.setDidWebServiceWorked(true);
                                    objectContainer.setUser(user);
                                    objectContainer.setResponseError(null);
                                }

                                // Only the parsed paths reach this point; a null response produces
                                // no callback, and the catch reports its own failure.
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
                        // Network failures and timeouts end here, and the Toast runs on the main
                        // thread where Volley delivers callbacks.
                        Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
                        ObjectContainer objectContainer = new ObjectContainer();
                        objectContainer.setDidWebServiceWorked(false);
                        objectContainer.setResponseError("Response error");
                        webServiceResponse.webServiceResponseFinished(objectContainer);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new Utilities(context).getHeaders();
            }
        };


        // The first timeout is 10000 ms; with Volley's default of one retry and a multiplier of 1,
        // the retry waits 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }
    /**
     * Fetches a company's users with a GET. company_key is appended to the query string and the
     * request has no body, so null is passed as the JSON argument.
     */
    public void getUsersByCommpany(String company_key) {

        String url = Constants.dispatchApiHost() + "/_ah/api/dispatch_api/v1.0/users/get?key=YOUR_API_KEY&company_key=" + company_key;


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.print("Response success");
                        try {
                            if (response != null) {

                                ObjectContainer objectContainer = new ObjectContainer();
                                if(((String) response.get("status")).equals("FAIL"))
                                {
                                    String error = (String) response.get("response");
                                    objectContainer.setResponseError(error);

                                }else {
                                    JSONObject result = response.getJSONObject("response");
                                    // The list sits under response.records, and a missing
                                    // "records" key throws JSONException that is reported as
                                    // "Response error".
                                    JSONArray users_json = result.getJSONArray("records");
                                    ArrayList<User> userList = new ArrayList<User>();
                                    // Users keep the server's order. An empty records array yields
                                    // an empty list and still counts as success, and two records
                                    // give a list of size 2 with records[0] first.
                                    for (int i = 0; i <users_json.length(); i++) {
                                        JSONObject user_json = (JSONObject) users_json.get(i);
                                        // If building a User throws JSONException, the catch
                                        // reports "Response error" and no partial list is
                                        // delivered.
                                        User user = new User(user_json);
                                        userList.add(user);
                                    }



                                    objectContainer.setDidWebServiceWorked(true);
                                    objectContainer.setUserList(userList);
                                    objectContainer.setResponseError(null);
                                    }

                                    // Reached from both the "FAIL" and success branches, so the
                                    // listener receives one container per parsed reply.
                                    webServiceResponse.webServiceResponseFinished(objectContainer);

                                }
                        }  catch (JSONException e) {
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
                // Headers are rebuilt from Utilities each time Volley sends this request.
                return new Utilities(context).getHeaders();
            }
        };


        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Returns immediately; results arrive only through webServiceResponse.
        queue.add(jsonObjectRequest);
    }



}
