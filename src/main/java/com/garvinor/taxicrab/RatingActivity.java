/*
 * Lets the user give a star rating and pick descriptive tags for the driver code from the CODE
 * extra, then posts them. onCreate pairs fixed labels with subtitles into Tag rows for the list.
 * On the Done menu item the stars and checked labels are sent through Engine.postReviewForDriver,
 * and a successful reply opens FinalActivity with the same code. The up button returns to
 * FirstActivity.
 */
package com.garvinor.taxicrab;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RatingActivity extends BaseActivity {
	private String code;
	/**
	 * Kept as a field because getTags maps checked list positions back to these strings.
	 */
	private List<String> labels;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.setCode(extras.getString("CODE"));
		}
		
		setContentView(R.layout.activity_rating);
		
		labels = Arrays.asList("Ordinary Zhou", "Mr Stinky", "Spitter", "Scenic route",
		 		 "Newbie", "All dressed up", "Scissorhands", "Racecar driver", "Grandma",
		 		 "Chatterbox", "KTV star", "Casanova");
		 
		// Must match labels in length and order: row i takes label i and subtitle i, and a shorter
		// list would throw in the loop below.
		List<String> subtitles = Arrays.asList("Safely gets you from A to B", "Hold your nose, this driver smells", 
				 "Extra points for distance", "Taking you the long way round",
				 "Doesn't know where anything is", "Uniform and white gloves",
				 "Those fingernails are scary", "Wants to be in Formula One",
				 "Why is everyone overtaking us?", "Can't stop talking", "Can't stop singing",
				 "'So, do you have a boyfriend?'");
		 
		 List<Tag> tags = new ArrayList<Tag>();
		 
		 for(int i=0; i < labels.size(); i++) {
			 Tag tag = new Tag();
			 tag.setLabel(labels.get(i));
			 tag.setSubtitle(subtitles.get(i));
			 tags.add(tag);
		 }
		 
		 TagAdapter adaptor = new TagAdapter(this, 0, tags);			 
		 ListView listView1 = (ListView) findViewById(R.id.listView1);
		 listView1.setAdapter(adaptor);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_rating, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_done) {
			// A zero rating means no stars were chosen, so nothing is sent.
			if(getStars() == 0.0f) {
				Toast.makeText(this, "Please add a rating!", Toast.LENGTH_SHORT).show();
			} else {
				final RatingActivity activity = this;
				Engine.postReviewForDriver(Installation.id(getApplicationContext()), this.getCode(), getStars(), getTags(), new AddResponse() {
					@Override
					public void onResponse(boolean result) {
						gotoFinal();
					}
					
					@Override
					public void onError(String error) {
						Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
					}
				});
				
			}
		} else if (item.getItemId() == android.R.id.home) {
        	Intent restart = new Intent(this, FirstActivity.class);
        	restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
        	startActivity(restart);
        	
        } 
		
        return true;
    }

	private float getStars() {
		RatingBar ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		return ratingBar1.getRating();
	}

	private Set<String> getTags() {
		
		HashSet<String> myTags = new HashSet<String>();
		
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		SparseBooleanArray checked = listView1.getCheckedItemPositions();
		
		int size = checked.size(); // number of name-value pairs in the array
		// The array can hold positions whose value is false, so only true entries are kept; {0:
		// true, 2: false} gives just "Ordinary Zhou". Positions index labels directly because each
		// row was built from the same index.
		for (int i = 0; i < size; i++) {
		    int key = checked.keyAt(i);
		    boolean value = checked.get(key);
		    if(value) {
		    	myTags.add(labels.get(key));
		    }
		}
		
		return myTags;
	}
	
	private void gotoFinal() {
		Intent gotoLast = new Intent(this, FinalActivity.class);
		gotoLast.putExtra("CODE", this.getCode());
		startActivity(gotoLast);
	}
}
