/*
 * Stand-in for Flurry's analytics SDK, which no registry serves: it sends nothing and only logs each
 * session's start and end under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "end " + context.getClass().getSimpleName());
	}
}
