package com.garvinor.taxicrab;

/**
 * Receives the response from adding a rating
 * 
 */

public class AddResponse {

	public void onResponse(boolean result) {
	}

	public void onError(String error) {
	}
}
