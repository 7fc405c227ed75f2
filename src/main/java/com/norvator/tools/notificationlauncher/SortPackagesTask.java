/*
 * Sorts the adapter's package list by label off the UI thread. While it runs, it shows a waiting
 * message, then adds the sorted items and hides the message. The synchronized cancel flag lets
 * AppListAdapter stop it so a late result does not change the adapter.
 */
package com.norvator.tools.notificationlauncher;

import android.os.AsyncTask;
import android.widget.TextView;

import java.util.List;

class SortPackagesTask extends AsyncTask<List, Void, List> {
	final AppListAdapter adapter;
	private boolean cancelled = false;
	
	SortPackagesTask(AppListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	@Override
	protected List doInBackground(List... lists) {
		List result = null;
		boolean cont;
		synchronized(this) {
			cont = !this.cancelled;
		}
		// Only the first list is sorted; with no list, or if cancelled first, the result is null.
		if (cont && lists.length > 0) {
			result = this.adapter.activity.sortByLabel(lists[0]);
		}
		return result;
	}

	public synchronized void cancel() {
		this.cancelled = true;
	}
	
	@Override
	protected synchronized void onPostExecute(List parameter) {
		if (!this.cancelled) {
			if (parameter != null) {
				this.adapter.addAll(parameter);
			}
			// sorted is set even when the result is null, which lets saveChanges write; in that
			// case the adapter holds no items.
			this.adapter.sorted = true;
			this.adapter.activity.findViewById(R.id.waitforsortingmessage).setVisibility(TextView.GONE);
		}
	}

	@Override
	protected synchronized void onPreExecute() {
		if (!this.cancelled) {
			this.adapter.activity.findViewById(R.id.waitforsortingmessage).setVisibility(TextView.VISIBLE);
		}
	}
}
