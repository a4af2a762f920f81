/*
 * Wraps one Volley request queue, built from the application context, and sends a timed JSON GET
 * through it. getInstance creates the shared instance lazily and starts its queue.
 */
package com.welviren.mkx.http;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welviren.mkx.model.MbmApplication;

import org.json.JSONObject;

public class VolleyService {
	private static VolleyService instance;
	
	private final RequestQueue mQueue;
	
	public static VolleyService getInstance() {
		// Creation is not synchronized, so this lazy check relies on getInstance being called from
		// one thread.
		if(instance == null) {
			instance = new VolleyService();
			instance.mQueue.start();
		}
		return instance;
	}
	
	public VolleyService() {
		mQueue = Volley.newRequestQueue(MbmApplication.getInstance().getApplicationContext());
	}
	
	public void executeGet(String urlStr) {
		// The start time is captured here so that the response listener can print how many
		// milliseconds the round trip took.
		final long t=System.currentTimeMillis();
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET,
				"http://www.baidu.com",
				(JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("","response : " + response.toString());
						System.out.println(response.toString());
						
						long tt=System.currentTimeMillis()-t;
						System.out.println(tt);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.print(error.getMessage());
					}
				});
		
		// Sets a 60 second timeout and one retry, with a backoff multiplier of 1.0 so the retry
		// keeps the same timeout.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
		mQueue.add(jsonObjRequest);
	}
    
}
