/*
 * Creates route incidents and marks them completed through the service API with Volley, and hands
 * the outcomes to one WebServiceResponse callback. createRouteIncident posts a parameter map
 * wrapped in a payload, while changeRouteIncidentStatusToCompleted picks the status and delegates
 * to changeRouteIncidentStatus. Both requests parse a successful reply into a RouteIncident and
 * attach it to the ObjectContainer. Both also take their headers from Utilities at send time and
 * use the request queue created in the constructor, and results arrive asynchronously through the
 * callback only.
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
import com.velnonia.td_driver.models.RouteIncident;
import com.velnonia.td_driver.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteIncidentFacadeService {

	/**
	 * Created once per instance; both kinds of request are added to it.
	 */
	private RequestQueue requestQueue;
	/**
	 * Needed for the error toast and for building headers.
	 */
	private Context context;
	/**
	 * Receives one container for each completed request, whether it succeeded or failed.
	 */
	private WebServiceResponse webServiceResponse;
	
	public RouteIncidentFacadeService(final Context context,final  WebServiceResponse webServiceResponse){
		this.context = context;
		this.webServiceResponse = webServiceResponse;
		this.requestQueue = Volley.newRequestQueue(context);
	}
	
	/**
	 * Utilities converts routeIncidentParams into the payload object, which is sent as
	 * {"payload":{...}}.
	 */
	public void createRouteIncident(HashMap<String, String> routeIncidentParams){
		
		 String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/route_incident/save?key=YOUR_API_KEY";
		
		JSONObject payload = Utilities.getPayloadFromStringHasMap(routeIncidentParams);
		
		JSONObject jsonSend = new JSONObject();
	        // A failed put prints the trace and the request is still sent.
	        try {
	            jsonSend.put("payload", payload);
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
		 
			 JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonSend,
	                 new Response.Listener<JSONObject>() {
			 	
			 	
				 @Override
				 public void onResponse(JSONObject response) {
						System.out.print("Response success");
					 try {
						 
						 if (response != null) {
							 // Stays null on FAIL, so the container then holds no incident.
							 RouteIncident routeIncident = null;

							 ObjectContainer objectContainer = new ObjectContainer();
							 // A missing "status" throws and is reported through the catch; only
							 // the exact string "FAIL" is treated as an error.
							 String status = (String)response.get("status");
							 if (status.equals("FAIL")) {
								 // On FAIL the "response" value is read as the error text.
								 String error =(String) response.get("response");
								 objectContainer.setResponseError(error);
								 
							 }else{
								// On success the "response" object is parsed into a RouteIncident
								// and attached together with the success flag.
								JSONObject jsonObjectResponse = response.getJSONObject("response");
								 routeIncident = new RouteIncident(jsonObjectResponse);
								 objectContainer.setRouteIncident(routeIncident);
								 objectContainer.setDidWebServiceWorked(true);
								 objectContainer.setResponseError(null);

							 }
							 
							 webServiceResponse.webServiceResponseFinished(objectContainer);
						 }
					} catch (JSONException e) {
						// A JSONException from reading the status or the response object is
						// reported as a generic failure.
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
						// Shows a generic toast, then reports a failure to the callback.
						Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
						
						ObjectContainer objectContainer = new ObjectContainer();
						objectContainer.setDidWebServiceWorked(false);
						objectContainer.setResponseError("Response error");
						webServiceResponse.webServiceResponseFinished(objectContainer);
					}
			}) {
				@Override
				 public Map<String, String> getHeaders() throws AuthFailureError {
					
					Utilities utilities = new Utilities(context);
					return utilities.getHeaders();
						
					}
			};
			// 10000 ms initial timeout with Volley's default retry count and backoff.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
					10000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			requestQueue.add(jsonObjectRequest);		
}
	


// status "3" marks the incident as completed
public void changeRouteIncidentStatusToCompleted(String routeIncident_key){
	String new_status = "3";
	changeRouteIncidentStatus(routeIncident_key, new_status);
}

/**
 * The body is {"payload":{"route_incident_key":key,"new_status":"3"}} in the completed case;
 * new_status is a JSON string here, while RouteFacadeService sends route status as a number.
 */
private void changeRouteIncidentStatus(String routeIncident_key,String new_status){
	String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/route_incident/change_status?key=YOUR_API_KEY";
	
	JSONObject payload = new JSONObject ();
	try {
		payload.put("route_incident_key", routeIncident_key);
		payload.put("new_status", new_status);
	} catch (JSONException e) {
		// A failed put only prints the trace; the request is still sent.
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
					 RouteIncident routeIncident = null;

					 ObjectContainer objectContainer = new ObjectContainer();
					 // Same rule as in createRouteIncident: a missing status goes to the catch,
					 // and "FAIL" sets only the error text.
					 String status = (String)response.get("status");
					 if (status.equals("FAIL")) {
						 String error =(String) response.get("response");
						 objectContainer.setResponseError(error);
						 
					 }else{
						JSONObject jsonObjectResponse = response.getJSONObject("response");
						 // A successful reply is parsed into a RouteIncident, so the callback
						 // receives the incident as the server returns it after the change.
						 routeIncident = new RouteIncident(jsonObjectResponse);
						 objectContainer.setRouteIncident(routeIncident);
						 objectContainer.setDidWebServiceWorked(true);
						 objectContainer.setResponseError(null);

					 }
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
				// Any network or HTTP error shows a generic toast and reaches the callback as a failure.
				Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();
				
				ObjectContainer objectContainer = new ObjectContainer();
				objectContainer.setDidWebServiceWorked(false);
				objectContainer.setResponseError("Response error");
				webServiceResponse.webServiceResponseFinished(objectContainer);
			}
	}) {
		@Override
		 public Map<String, String> getHeaders() throws AuthFailureError {
			
			// Utilities builds the headers at the moment Volley sends the request.
			Utilities utilities = new Utilities(context);
			return utilities.getHeaders();
				
			}
	};
	// 10000 ms initial timeout with Volley's default retry count and backoff.
	jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
			10000,
			DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	requestQueue.add(jsonObjectRequest);		
	}

}
