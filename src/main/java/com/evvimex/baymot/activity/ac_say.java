package com.evvimex.baymot.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evvimex.baymot.R;

/**
 * Activity that only shows the say layout.
 */
public class ac_say extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout; no view is wired, so the screen has no behavior beyond what
		// the layout itself defines.
		setContentView(R.layout.layout_say);
	}

}
