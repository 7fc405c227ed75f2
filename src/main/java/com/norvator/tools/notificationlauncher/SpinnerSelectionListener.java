/*
 * Reacts to the sort-order spinner on the exclusion screen. It stores the chosen position on the
 * activity and in the preferences, then rebuilds the list under the activity's lock.
 */
package com.norvator.tools.notificationlauncher;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.norvator.util.Logger;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final ExcludeActivity activity;
	
	SpinnerSelectionListener(ExcludeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		synchronized(this.activity.lock){
			Logger.log("ExcludeActivity", "spinneronItemSelected started");
			// The spinner position is used directly as the sort order; AppListAdapter sorts by
			// label for 0 and keeps the retrieval order otherwise.
			this.activity.sortOrder = position;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("com.norvator.tools.notificationlauncher.spinnerselection", position);
			ed.apply();
			// Rebuilding runs after sortOrder is set, so the new list uses the chosen order.
			this.activity.initiateListView();
			
			Logger.log("ExcludeActivity", "spinneronItemSelected finished");
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

}
