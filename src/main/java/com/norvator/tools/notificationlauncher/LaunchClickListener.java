/*
 * Launches the activity's selected app on click, using the app's launch intent.
 */
package com.norvator.tools.notificationlauncher;

import android.content.Intent;
import android.view.View;

import com.norvator.util.Logger;

class LaunchClickListener implements View.OnClickListener {
	final LaunchActivity activity;
	LaunchClickListener(LaunchActivity launchActivity) {
		super();
		this.activity = launchActivity;
	}
	@Override
	public void onClick(View v) {
		Logger.log("LaunchActivity", "Launching " + this.activity.selectedApp.getLabel(this.activity));
    	Intent intent = this.activity.selectedApp.getLaunchIntent(this.activity);
		this.activity.startActivity(intent);
	}
}
