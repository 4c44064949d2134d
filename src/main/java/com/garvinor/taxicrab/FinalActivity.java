/*
 * Shows a driver's rating summary for the code passed in the CODE extra. onCreate sets the layout
 * and then asks Engine for ratings keyed by this device's Installation id. The reply callback
 * fills the rating bar, the ride count label and the tag list in updateUI, and may open a dialog
 * about repeat rides. Errors appear as a long toast, and the menu or up button returns to
 * FirstActivity.
 */
package com.garvinor.taxicrab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FinalActivity extends BaseActivity {
	private String code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		// Without extras, code stays null and is still passed to the request.
		if (extras != null) {
			this.setCode(extras.getString("CODE"));
		}
		
		// The layout is set before the request so that updateUI's findViewById calls find the
		// views when the reply arrives.
		setContentView(R.layout.activity_final);
		 Engine.requestRatingsForDriver(Installation.id(getApplicationContext()), this.getCode(), new ReviewsResponse() {
			@Override
			public void onResponse(float averageScore, int totalRides,
					List<String> tags, List<Long> timeStampsWhenIRode) {
				
				updateUI(averageScore, totalRides, tags, timeStampsWhenIRode);
				
			}

			@Override
			public void onError(String error) {
				Toast.makeText(FinalActivity.this, error, Toast.LENGTH_LONG).show();
			}
	     });
		
	}
	
	private void updateUI(float averageScore, int totalRides, List<String> tags, List<Long> timeStampsWhenIRode) {
		RatingBar ratingView = (RatingBar) findViewById(R.id.ratingBar2);
		ratingView.setRating(averageScore);
		
		TextView averageRatingLabel = (TextView) findViewById(R.id.averageRatingLabel);
		averageRatingLabel.setText("Average rating (" + totalRides + " rides)");
		
		ArrayAdapter<String> adaptor = new ArrayAdapter<String>(this, R.layout.tag_row_single, android.R.id.text1, tags);
		ListView listView2 = (ListView) findViewById(R.id.listView2);
		listView2.setAdapter(adaptor);
		
		// More than two rides opens the dialog, so three timestamps show it and two do not.
		// isFinishing keeps it from opening on an activity that is closing by the time the reply
		// returns.
		if(timeStampsWhenIRode.size() > 2 && !isFinishing()) {
			Long timestamp = timeStampsWhenIRode.get(0);
		
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
			// set title
			alertDialogBuilder.setTitle("Deja vu");
			
			// Timestamps are read as seconds and scaled to milliseconds for Date. The first list
			// entry is reported as the first ride.
			Date date = new Date(timestamp*1000L);
			
			String dateStr = DateFormat.getDateInstance().format(date);
			// set dialog message
			alertDialogBuilder
				.setMessage(String.format("Hey, you took a taxi with this driver %d times, first time was on %s", timeStampsWhenIRode.size(), dateStr))
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {      
					}
				  });
	 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
	 
				// show it
				alertDialog.show();
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_final, menu);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// CLEAR_TOP brings back an existing FirstActivity and closes the screens above it.
		if (item.getItemId() == R.id.menu_restart || item.getItemId() == android.R.id.home) {
	        	Intent restart = new Intent(this, FirstActivity.class);
	        	restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        	startActivity(restart);
	        	
	        }
        // True is returned for every item, whether handled or not.
        return true;
    }
}
