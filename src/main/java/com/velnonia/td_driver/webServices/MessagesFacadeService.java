/*
 * Fetches and saves messages through the service API with Volley, and reports results
 * asynchronously to one WebServiceResponse callback. The two public getters only choose a query
 * filter, by receiver or by sender key, and hand it to getMessages, which parses the returned
 * records into Message objects. createMessage wraps a parameter map in a payload and POSTs it with
 * headers from Utilities. Each instance creates its own request queue, and callers read results
 * from the ObjectContainer passed to the callback, since no method returns data.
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
import com.velnonia.td_driver.models.Message;
import com.velnonia.td_driver.models.ObjectContainer;
import com.velnonia.td_driver.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFacadeService {

	/**
	 * Single listener for the requests this instance starts; a success, a parse failure or a
	 * network error is delivered to it as an ObjectContainer.
	 */
	private WebServiceResponse webServiceResponse;
	/**
	 * Created once in the constructor; the requests from this object are added here.
	 */
	private RequestQueue queue;
	/**
	 * Kept for showing error toasts and for building the request headers.
	 */
	private Context context;
	
	/**
	 * All three fields are set here, so requests can be started as soon as the object exists.
	 */
	public MessagesFacadeService(final Context context,final  WebServiceResponse webServiceResponse) {
		this.context = context;
		this.webServiceResponse = webServiceResponse;
		queue = Volley.newRequestQueue(context);

	}
	
	/**
	 * Example: user_key "k1" gives the filter "&receiver_user_key=k1"; the key is appended as
	 * given, without URL encoding.
	 */
	public void getMessagesSentToUser(String user_key){
		String filters = "&receiver_user_key=" + user_key ;
		getMessages(filters);
	}
	
	/**
	 * Works like the receiver lookup but filters on the sender, giving "&sender_user_key=k1" for
	 * key "k1".
	 */
	public void getMessagesUserSentTo(String user_key){
		String filters = "&sender_user_key=" + user_key ;
		getMessages(filters);
	}
	
	/**
	 * filters must begin with "&" because the base URL already has a query string ending in the
	 * key parameter.
	 */
	private void getMessages(String filters){
		String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/message/get?key=YOUR_API_KEY" + filters;

		 JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                 new Response.Listener<JSONObject>() {
		 	
		 	
			 @Override
			 public void onResponse(JSONObject response) {
					System.out.print("Response success");

				 // A null response starts no callback, so the listener hears nothing in that case.
				 if (response!=null) {
					 
					 try {
						 // Expects {"response":{"records":[...]}}; a missing key or a wrong type
						 // throws JSONException and is reported as a failure below.
						 JSONObject jsonObjectResponse = response.getJSONObject("response");
						 JSONArray jsonArray = jsonObjectResponse.getJSONArray("records");

						 ArrayList<Message> messageList = new ArrayList<Message>();
						 // Records become Message objects in server order; an empty records array
						 // yields an empty list with didWebServiceWorked set to true.
						 for (int i=0; i < jsonArray.length() ;i++) {
						 
							JSONObject jsonMessage = (JSONObject) jsonArray.get(i);
							Message message = new Message(jsonMessage);
							messageList.add(message);
						 }
						 ObjectContainer objectContainer = new ObjectContainer();
						 objectContainer.setDidWebServiceWorked(true);
						 objectContainer.setMessageList(messageList);
						 webServiceResponse.webServiceResponseFinished(objectContainer);
						 
					 } catch (JSONException e) {
						 // A parse error discards the partly built list and sends a generic
						 // failure instead.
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
					// Volley delivers this on the main thread by default, which is where the toast
					// must be shown; the callback still receives a failure container afterwards.
					Toast.makeText(context, "Response error", Toast.LENGTH_SHORT).show();

					ObjectContainer objectContainer = new ObjectContainer();
					objectContainer.setDidWebServiceWorked(false);
					objectContainer.setResponseError("Response error");
					webServiceResponse.webServiceResponseFinished(objectContainer);

				}
		});
		
		// The initial timeout is 10000 ms; the retry count and backoff multiplier use Volley's
		// defaults.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	
		queue.add(jsonObjectRequest);	
	}
	
	
	/**
	 * The entries of messageParams become the inner payload object, which is sent as
	 * {"payload":{...}}.
	 */
	public void createMessage(HashMap<String, String> messageParams){
		
		String url = Constants.serviceApiHost() + "/_ah/api/service_api/v1.0/message/save?key=YOUR_API_KEY";
		
		JSONObject payload = Utilities.getPayloadFromStringHasMap(messageParams);
		
		JSONObject jsonSend = new JSONObject();
		// If the put fails, the trace is printed and the request is still sent with the body as it
		// stands.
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

						 ObjectContainer objectContainer = new ObjectContainer();
						 // A missing "status" key throws JSONException and goes to the catch; only
						 // the exact string "FAIL" takes the error branch, and any other status
						 // counts as success.
						 String status = (String)response.get("status");
						 if (status.equals("FAIL")) {
							 // On FAIL the server's "response" value is read as the error text,
							 // and the error is the only field set on the container.
							 String error =(String) response.get("response");
							 objectContainer.setResponseError(error);
							 
						 }else{
							// The success branch still requires "response" to be a JSON object;
							// otherwise getJSONObject throws and the catch reports a failure.
							JSONObject jsonObjectResponse = response.getJSONObject("response");
							
							objectContainer.setDidWebServiceWorked(true);
							 objectContainer.setResponseError(null);

						 }
						 
						 
						 
						 // Both the FAIL branch and the success branch reach the callback; a
						 // JSONException reaches it from the catch below.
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
				
				// Volley asks for headers when it sends the request, so they are built fresh from
				// Utilities at that point.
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
	
}
