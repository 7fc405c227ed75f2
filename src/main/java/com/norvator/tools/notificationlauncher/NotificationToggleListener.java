/*
 * Saves the notification on/off switch to the default preferences. Checking it asks
 * MyIntentService to enable, and unchecking asks it to disable.
 */
package com.norvator.tools.notificationlauncher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final StartActivity activity;
	NotificationToggleListener(StartActivity startActivity) {
		super();
		this.activity = startActivity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
		SharedPreferences.Editor ed = prefs.edit();
		if (isChecked) {
			MyIntentService.requestEnable(this.activity.getBaseContext());
		}
		else {
			MyIntentService.requestDisable(this.activity.getBaseContext());
		}

		// The flag is stored after the service request, with the same value as the switch.
		ed.putBoolean("NotificationLauncher.enabled", isChecked);
		ed.apply();
	}
	
}
