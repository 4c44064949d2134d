/*
 * Sends rating requests to a fixed HTTP base address through one shared asynchronous client and
 * turns the JSON replies into callback calls. requestRatingsForDriver and postReviewForDriver each
 * build a JsonHttpResponseHandler that passes success to the caller's ReviewsResponse or
 * AddResponse and sends failures to its onError. Relative paths go through get or post, which put
 * BASE_URL in front, so callers never supply a host.
 */
package com.garvinor.taxicrab;

import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Engine {
	
	/**
	 * Paths are appended with no separator added, so the trailing slash here is what divides host
	 * from path.
	 */
	private static final String BASE_URL = "http://ratings-api.example/";
	private static final String HOSTNAME = "ratings-api.example";
	/**
	 * A single client instance serves every request made by this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static boolean doesUrlcontainHostname(String url) {
		return url.contains(HOSTNAME);
	}

	public static URL imageURLFromPath(String sUrl) {
		URL url = null;
		// Null or blank paths give null rather than a URL for the bare base address.
		if(sUrl == null || sUrl.trim().isEmpty()) {
			return null;
		}
		
		// A malformed result also leaves url null, so callers must handle a null return.
		try {
			url = new URL(BASE_URL + sUrl);
		} catch (MalformedURLException e) {
		}
		return url;
	}
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	    client.get(getAbsoluteUrl(url), params, responseHandler);
	  }

	  public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
	    client.post(getAbsoluteUrl(url), params, responseHandler);
	  }

	  private static String getAbsoluteUrl(String relativeUrl) {
	    return BASE_URL + relativeUrl;
	  }
	  
	  
	  /**
	   * The device id and code become path segments, giving get/<deviceid>/<code>; only the code
	   * is URI-encoded, and params stays empty.
	   */
	  public static void requestRatingsForDriver(String deviceid, String code, final ReviewsResponse responseHandler) {
		  RequestParams params = new RequestParams();
		  
		  JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
		      @Override
		      public void onStart() {
		          // called before request is started
		    	  Log.d("engine", "Start");
		      }

		      @Override
		      public void onSuccess(JSONObject response) {
		          // JSON Object
		    	  int count = 0;
		    	  float average = 0;
		    	  ArrayList<String> tags = new ArrayList<String>();
		    	  ArrayList<Long> timestamps = new ArrayList<Long>();
		    	  
		    	  try {
					count = response.getInt("count");
					average = (float) response.getDouble("average");
					JSONArray tagsSet = response.getJSONArray("tags");
					// Each tags entry is a two-element array of name and count, so ["Spitter", 3]
					// becomes "Spitter (3)".
					for(int i=0; i < tagsSet.length(); i++) {
						JSONArray item = (JSONArray) tagsSet.get(i);
						String tag = (String) item.get(0);
						Integer occurs = (Integer) item.get(1);
						String tagStr = tag + " (" + occurs.toString() + ")";
						tags.add(tagStr);
					}
					
					JSONArray timestampsSet = response.getJSONArray("timestamps");
					for(int i=0; i < timestampsSet.length(); i++) {
						Long timeStamp = timestampsSet.getLong(i);
						timestamps.add(timeStamp);
					}
					
				} catch (JSONException | ClassCastException e) {
					// A missing key or an element of unexpected type aborts the whole reply: the
					// caller gets onError and never onResponse.
					e.printStackTrace();
					responseHandler.onError(e.getMessage());
					return;
				}
		    	  
		    	  responseHandler.onResponse(average, count, tags, timestamps);
		      }

		      @Override
		      public void onFinish() {
		          // called when response completed, both success and failure
		    	  Log.d("engine", "Finish");
		      }
		      
		      @Override
		      public void onFailure(Throwable t, String content) {
		    	  responseHandler.onError(content);
		      }
		      
		  };
		  
		  get("get" + "/" + deviceid + "/" + Uri.encode(code), params, jsonHandler);
	  }
	  

	/**
	 * Stars are sent as a decimal string, so 3.5f becomes "3.5", and tags go as one comma-joined
	 * field. Any JSON object reply counts as success, and its content is not read.
	 */
	public static void postReviewForDriver(String user, String code, float stars, Set<String> tags, final AddResponse responseHandler) {
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("rating", String.valueOf(stars));
		params.put("tags", commas(tags));
		params.put("user", user);
		
		JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
		      @Override
		      public void onStart() {
		          // called before request is started
		    	  Log.d("engine", "Start");
		      }

		      @Override
		      public void onSuccess(JSONObject response) {
		          // JSON Object
		    	  responseHandler.onResponse(true);
		      }

		      @Override
		      public void onFinish() {
		          // called when response completed, both success and failure
		    	  Log.d("engine", "Finish");
		      }
		      
		      @Override
		      public void onFailure(Throwable t, String content) {
		    	  responseHandler.onError(content);
		      }
		      
		  };
		  
		  post("add", params, jsonHandler);
		
	}
	
	/**
	 * Adds a comma after each element and then drops the last character: {"a","b"} builds "a,b,"
	 * and returns "a,b", while an empty set returns "". Element order follows the set's iteration
	 * order.
	 */
	public static String commas(Set<String> setOfStrings) {
		StringBuilder result = new StringBuilder();

		for (String string : setOfStrings) { //Set, collection of unique elements
			result.append(string);
			result.append(",");
		}

		return result.length() > 0 ? result.substring(0, result.length() - 1) : "";

	}
}
