/*
 * Shows the activity_add_apps layout and does nothing else; returning false from
 * onCreateOptionsMenu keeps any options menu from being displayed.
 */
package com.norvator.tools.notificationlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class AddAppsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_apps);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
