/*
 * Reads, updates and tracks driver routes through the service API with Volley, and sends results
 * to one WebServiceResponse callback. Three public finders only build a query filter and pass it
 * to getRoutes, which parses records into Route objects. Three status setters pick a numeric
 * status and pass it to changeRouteStatus, and addLastKnownLocationToRoute posts a coordinate to
 * the position history endpoint. All requests carry headers from Utilities, use a 10000 ms initial
 * timeout and go to the queue created in the constructor; results arrive asynchronously and only
 * through the callback.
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
import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.utils.Utilities;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFacadeService {

	/**
	 * Used for error toasts and for building request headers.
	 */
	private Context context;
	/**
	 * Receives one ObjectContainer for each finished request, whether it succeeded, failed to
	 * parse or hit a network error.
	 */
	private WebServiceResponse  webServiceResponse;
	/**
	 * One queue per instance; the methods here add their requests to it.
	 */
	private RequestQueue queue;
	
	public RouteFacadeService (final Context context,final  WebServiceResponse webServiceResponse){
		this.context = context;
		this.webServiceResponse = webServiceResponse;
		queue = Volley.newRequestQueue(context);

	}
	
	/**
	 * Example: key "r1" gives "&route_key=r1"; the key is appended without URL encoding.
	 */
	public void getRouteByKey(String route_key){
		String filter = "&route_key=" + route_key ;
		getRoutes(filter);
	}
	
	// status 2 is the in-progress route status
	public void getActiveRouteForDriver(String driver_key){
		// Example: driver "d1" gives "&driver_key=d1&status=2", so the server filters on both
		// driver and status.
		String filters = "&driver_key=" + driver_key  + "&status=2";
		getRoutes(filters);
	}
	
	/**
	 * Dates pass through exactly as the caller formatted them; driver "d1" with dates "a" and "b"
	 * gives "&driver_key=d1&start_date=a&end_date=b".
	 */
	public void getRoutesForDriver(String driver_key,String startDate,String endDate){
		String filters = "&driver_key=" + driver_key + "&start_date=" + startDate + "&end_date="+ endDate;
		getRoutes(filters);
	}
	
	/**
	 * filters must begin with "&" because the base URL already carries a query string.
	 */
	private void getRoutes(String filters){
		
		String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/route/get?key=YOUR_API_KEY" + filters;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.print("Response success");

				// A null response triggers no callback.
				if (response != null) {
					try {

						// Requires {"response":{"records":[...]}}; a missing key or a type
						// mismatch throws and is reported as a failure.
						JSONObject jsonObjectResponse = response.getJSONObject("response");
						JSONArray jsonArray = jsonObjectResponse.getJSONArray("records");

						ArrayList<Route> routeList = new ArrayList<Route>();
						// Records are converted in server order; an empty array gives an empty
						// route list that is still marked as worked.
						for (int i=0; i<jsonArray.length();i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							Route route = new Route(jsonObject);
							routeList.add(route);
						}
						ObjectContainer objectContainer = new ObjectContainer();
						objectContainer.setDidWebServiceWorked(true);
						objectContainer.setRouteList(routeList);
						webServiceResponse.webServiceResponseFinished(objectContainer);

					} catch (JSONException e) {
						// A parse error drops the partial list and sends a generic failure.
						e.printStackTrace();
						ObjectContainer objectContainer = new ObjectContainer();
						objectContainer.setDidWebServiceWorked(false);
						objectContainer.setResponseError("Response error");
						webServiceResponse.webServiceResponseFinished(objectContainer);

					}

				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.print("Response error" + error);
				// The toast is shown first, and then the callback still receives a failure
				// container.
				Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();

				ObjectContainer objectContainer = new ObjectContainer();
				objectContainer.setDidWebServiceWorked(false);
				objectContainer.setResponseError("Response error");
				webServiceResponse.webServiceResponseFinished(objectContainer);

			}
		}) { 
			// Volley asks for headers at send time, so a new Utilities builds them for this
			// request.
			@Override
			 public Map<String, String> getHeaders() throws AuthFailureError {
				
				Utilities utilities = new Utilities(context);
				return utilities.getHeaders();
					
				}
	};

	// 10000 ms initial timeout; the retry count and backoff come from Volley's defaults.
	jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
			10000,
			DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	queue.add(jsonObjectRequest);		

	}
	
	/**
	 * Sends status 4 through changeRouteStatus; the result comes back through the callback, not as
	 * a return value.
	 */
	public void changeRouteStatusToFailed(String route_key){
		int new_status = 4;
		changeRouteStatus(route_key, new_status);
	}
	
	/**
	 * Sends status 2, the same value that getActiveRouteForDriver filters on.
	 */
	public void changeRouteStatusToInProgress(String route_key){
		int new_status = 2;
		changeRouteStatus(route_key, new_status);
	}
	
	/**
	 * Sends status 3 through changeRouteStatus.
	 */
	public void changeRouteStatusToCompleted(String route_key){
		int new_status = 3;
		changeRouteStatus(route_key, new_status);
	}

	
	/**
	 * The body is {"payload":{"route_key":key,"new_status":n}} with new_status as a JSON number,
	 * for example 4 from changeRouteStatusToFailed.
	 */
	private void changeRouteStatus(String route_key,int new_status){
		String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/route/change_status?key=YOUR_API_KEY";
		
		JSONObject payload = new JSONObject();
		try {
			payload.put("route_key", route_key);
			payload.put("new_status", new_status);
		} catch (JSONException e) {
			// A failed put only prints the trace; the request is still built and sent with
			// whatever the payload holds.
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
							 // A missing "status" throws and is reported through the catch; only
							 // the exact string "FAIL" is treated as a server error, and any other
							 // value counts as success.
							 String status = (String)response.get("status");
							 if (status.equals("FAIL")) {
								 // On FAIL the "response" value is taken as the error text, and it
								 // is the only field set.
								 String error =(String) response.get("response");
								 objectContainer.setResponseError(error);
								 
							 }else{
								// Success still needs "response" to be a JSON object; otherwise
								// the catch reports a generic failure.
								JSONObject jsonObjectResponse = response.getJSONObject("response");
								
								objectContainer.setDidWebServiceWorked(true);
								 objectContainer.setResponseError(null);

							 }
							 
							 
							 
							 // Both branches of a parsed reply reach the callback here.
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
		}) {
			@Override
			 public Map<String, String> getHeaders() throws AuthFailureError {
				
				Utilities utilities = new Utilities(context);
				return utilities.getHeaders();
					
				}
		};
		
		
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
					10000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
			queue.add(jsonObjectRequest);		
	
	}
	
	/**
	 * Coordinates are sent as strings made by concatenating the doubles, so latitude 19.4326
	 * becomes "19.4326", inside {"payload":{"route_key","latitude","longitude"}}.
	 */
	public void addLastKnownLocationToRoute(String route_key,LatLng location){
		String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/route_position_history/save?key=YOUR_API_KEY";
		
		JSONObject payload = new JSONObject();
		try {
			payload.put("route_key",route_key);
			payload.put("latitude", location.latitude+"");
			payload.put("longitude", location.longitude+"");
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
						// Same handling as changeRouteStatus: "FAIL" sets only the error text, and
						// anything else marks success once "response" is confirmed to be an
						// object.
						String status = (String)response.get("status");
						if (status.equals("FAIL")) {
							String error =(String) response.get("response");
							objectContainer.setResponseError(error);

						}else{
							JSONObject jsonObjectResponse = response.getJSONObject("response");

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
				// A network or HTTP error shows a toast and reports a failure; apart from the
				// retry policy below, this code does not resend the position.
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


		// Same 10000 ms initial timeout and default retries as the other route requests.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsonObjectRequest);		

	}

}
