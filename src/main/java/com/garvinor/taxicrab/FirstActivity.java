/*
 * Start screen that reads a driver's code from a text field and opens the rating screen with it,
 * or shows a toast when the field is empty.
 */
package com.garvinor.taxicrab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class FirstActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
	}

	public void rate(View view) {
		String code = ((EditText) findViewById(R.id.code)).getText().toString();
		// Only a zero-length code is refused, so a code made only of spaces still passes.
		if (code.isEmpty()) {
			Toast.makeText(this, "Please enter the driver's code!", Toast.LENGTH_SHORT).show();
		} else {
			Intent rating = new Intent(this, RatingActivity.class);
			rating.putExtra("CODE", code);
			startActivity(rating);
		}
	}
}
