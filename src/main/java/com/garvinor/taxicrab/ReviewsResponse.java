/*
 * Empty callbacks; callers override onResponse for rating summaries and onError for failures.
 */
package com.garvinor.taxicrab;

import java.util.List;

public class ReviewsResponse {

	public void onResponse(float averageScore, int totalRides, List<String> tags, List<Long> timeStampsWhenIRode) {
	}

	public void onError(String error) {
	}

}
