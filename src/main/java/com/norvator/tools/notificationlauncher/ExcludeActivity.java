/*
 * Lists installed apps through an adapter whose order comes from a spinner index saved in default
 * preferences, and shows an ad banner unless the starting intent asks to hide it. The adapter is
 * rebuilt on every resume, and its edits are saved when it is replaced or when the activity
 * pauses. After a pause the notification service is asked to redraw. Lifecycle steps and list
 * rebuilds all hold one lock, so a rebuild and a pause cannot interleave.
 */
package com.norvator.tools.notificationlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.norvator.billing.AdViewManager;
import com.norvator.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExcludeActivity extends Activity {

	Object lock = new Object();
	private AppListAdapter adapter = null;
	private ListView listView;
	private AdViewManager adView = null;
	int sortOrder;

	/**
	 * Insertion sort by label, ignoring case. Each app goes before the first placed app whose
	 * label is greater, so equal labels keep their input order. Apps with a null label go to index
	 * 0, and placed null labels are skipped while comparing. Example: adding "b" to ["a","c"]
	 * stops at j=1 and gives ["a","b","c"]. A null input gives an empty list.
	 */
	final List sortByLabel(List aAppPacks) {
		List sorted = new ArrayList();
		if (aAppPacks != null) {
			ApplicationData curApp;
			int j;
			String curLabel, label2;
			for (Iterator i = aAppPacks.iterator(); i.hasNext();) {
				curApp = (ApplicationData) i.next();
				curLabel = curApp.getLabel(this);
				j = 0;
				if (curLabel == null) {
					sorted.add(0, curApp);
				} else {
					for (; j < sorted.size(); j++) {
						label2 = ((ApplicationData) (sorted.get(j))).getLabel(this);
						if ((label2 != null) && (curLabel.compareToIgnoreCase(label2) < 0)) {
							break;
						}
					}
					sorted.add(j, curApp);
				}
			}
		}
		return sorted;
	}

	final void initiateListView() {
		Logger.log("ExcludeActivity", "initiateListView started");
		synchronized (lock) {
			// Saves the outgoing adapter's edits before it is replaced, so a rebuild does not drop
			// pending changes.
			if (adapter != null) {
				adapter.saveChanges();
			}
			findViewById(R.id.waitforsortingmessage).setVisibility(View.GONE);
			adapter = new AppListAdapter(this, sortOrder);
			listView.setAdapter(adapter);
		}
		Logger.log("ExcludeActivity", "initiateListView finished");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 4532 is the request code given to initWithActivity in onResume, so only that result
		// reaches the ad manager.
		if (requestCode == 4532) {
			if (adView != null)
				adView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.initLogger(false, Constants.LOG_FILE_NAME);
		setContentView(R.layout.activity_exclude);
		// A true extra hides the banner and creates no AdViewManager, leaving adView null for the
		// later null checks.
		boolean excludeValue = getIntent().getBooleanExtra("com.norvator.tools.notificationlauncher.excludevalue", false);
		if (!excludeValue) {
			adView = new AdViewManager((AdView) findViewById(R.id.adViewExclude));
		} else {
			findViewById(R.id.adViewExclude).setVisibility(View.GONE);
		}
		synchronized (lock) {
			listView = (ListView) findViewById(R.id.excludelistview);

			// The saved index is both the spinner's first selection and the order passed to each
			// new adapter. It must be a valid position in the excludeactivity_shownappsorder
			// array.
			sortOrder = PreferenceManager.getDefaultSharedPreferences(this).getInt("com.norvator.tools.notificationlauncher.spinnerselection", 0);

			// creating adapter and setting it
			Spinner orderSpinner = (Spinner) findViewById(R.id.spinnerexcludeorder);
			ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.excludeactivity_shownappsorder, android.R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orderSpinner.setAdapter(spinnerAdapter);
			orderSpinner.setSelection(sortOrder);
			orderSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onDestroy() {
		synchronized (lock) {
			super.onDestroy();
		}
	}

	@Override
	public void onPause() {
		synchronized (lock) {
			if (adapter != null) {
				adapter.saveChanges();
				// Clearing the adapter means the next initiateListView does not save these edits a
				// second time.
				adapter = null;
			}
			// Queues a notification redraw so the saved changes appear there.
			MyIntentService.requestForceUpdate(this);
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		Logger.log("ExcludeActivity", "Starting onResume");
		synchronized (lock) {
			super.onResume();
			findViewById(R.id.waitforsortingmessage).setVisibility(View.GONE);
			if (adView != null)
				adView.initWithActivity(this, 4532);
			initiateListView();
		}
		Logger.log("ExcludeActivity", "Finished onResume");
	}

}
