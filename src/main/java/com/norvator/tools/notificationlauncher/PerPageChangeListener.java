/*
 * Saves the per-page picker value to the default preferences, asks MyIntentService for a forced
 * update, and refreshes the activity's notification view.
 */
package com.norvator.tools.notificationlauncher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

class PerPageChangeListener implements NumberPicker.OnValueChangeListener {
	final StartActivity activity;
	PerPageChangeListener(StartActivity startActivity) {
		super();
		this.activity = startActivity;
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Use SharedPreferences to permanently save the result
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("NotificationLauncher.Currentperpage", newVal);
		ed.apply();
		// apply() updates the in-memory preferences at once, so the value is already stored when
		// the update is requested.
		MyIntentService.requestForceUpdate(this.activity.getBaseContext());
		this.activity.updateNotificationView();
	}
	
}
