/*
 * Loads one list row's icon and label in the background, then fills the row on the UI thread. It
 * enables the checkbox and attaches an ExcludeCheckListener. Apps that are not launchable are
 * removed from the adapter. AppListAdapter cancels the loader through a synchronized flag when the
 * row view is reused or changes are saved.
 */
package com.norvator.tools.notificationlauncher;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AppRowLoader extends AsyncTask<Void, Void, Void>{
	final AppListAdapter adapter;
	private Drawable icon;
	private String appName;
	private ApplicationData app;
	private View rowView;
	private ViewGroup parent;
	private boolean cancelled = false;
	private boolean success = true;
	
	public AppRowLoader(AppListAdapter adapter, ApplicationData app, View rowView, ViewGroup parent) {
		super();
		this.adapter = adapter;
		this.rowView = rowView;
		this.parent = parent;
		this.app = app;
	}
	@Override
	protected Void doInBackground(Void... params) {
		boolean cont;
		// The flag is checked again before each slow call, so a cancelled load stops early.
		synchronized(this) {
			cont = !this.cancelled;
		}
		if (cont && this.app.isLaunchable(this.adapter.activity)) {
			synchronized(this) {
				cont = !this.cancelled;
			}
			if (cont) {
				this.icon = this.app.getIcon(this.parent.getContext());
				synchronized(this) {
					cont = !this.cancelled;
				}
				if (cont) {
					this.appName = this.app.getLabel(this.parent.getContext());
				}
			}
		}
		else {
			// Also reached when the load is cancelled before the launchable check; onPostExecute
			// tests cancelled first, so such an app is not removed.
			this.success = false;
		}
		return null;
	}

	public synchronized void cancel() {
		this.cancelled = true;
	}
	
	@Override
	protected synchronized void onPostExecute(Void parameter) {
		if (!this.cancelled) {
			
			if (this.success) {
				ImageView iconView = ((ImageView)this.
						rowView.findViewById(R.id.appiconexcludelist));
				iconView.setImageDrawable(this.icon);
				((TextView)this.rowView.findViewById(R.id.appnameexcludelist)).setText(this.appName);
				CheckBox box = ((CheckBox)this.rowView.findViewById(R.id.checkboxexcludelist));
				box.setEnabled(true);
				// Mirrors the adapter's rule: checked means in checkedPackages and not in
				// excludedPackages.
				box.setChecked(this.adapter.checkedPackages.contains(this.app)
						&& !this.adapter.excludedPackages.contains(this.app));

				box.setOnCheckedChangeListener(new ExcludeCheckListener(this.adapter, this.app));
			}
			
			else {
				// Not launchable -> remove from list!
				this.adapter.remove(this.app);
			}
		}
	}
}
