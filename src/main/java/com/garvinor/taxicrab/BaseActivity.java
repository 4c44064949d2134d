/*
 * Base for screens that opens a Flurry analytics session in onStart and closes it again in onStop.
 */
package com.garvinor.taxicrab;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;

public abstract class BaseActivity extends SherlockActivity {

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
