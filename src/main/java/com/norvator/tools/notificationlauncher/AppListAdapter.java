/*
 * Builds the list behind the exclusion screen and writes the user's checkbox choices back to
 * ApplicationRepository. The constructor puts the stored apps first, then every other installed
 * package, and either sorts the list on a SortPackagesTask or adds it as it is. getView hands each
 * row to an AppRowLoader, which fills in the icon and label off the UI thread.
 * ExcludeCheckListener edits the checked and excluded sets as boxes change. saveChanges cancels
 * pending tasks and then saves the result.
 */
package com.norvator.tools.notificationlauncher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvator.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AppListAdapter extends ArrayAdapter{
	final ExcludeActivity activity;
	/**
	 * Starts as the stored apps; ExcludeCheckListener adds apps checked in this session but never
	 * removes one, so unchecked apps stay here and are marked only by excludedPackages.
	 */
	Set checkedPackages;
	Set originalChecked; // Initial contents of checkedPackages
	/**
	 * Apps currently unchecked; a row shows checked only if its app is in checkedPackages and not
	 * in this set.
	 */
	Set excludedPackages;
	private SortPackagesTask sortTask = null;
	/**
	 * Set once the items are in the adapter, either directly here or by SortPackagesTask;
	 * saveChanges writes nothing while it is false.
	 */
	boolean sorted = false;
	
	private HashMap pendingIconTasks = new HashMap(); // AppRowLoader for each row; used to cancel pending loads when a new view is drawn for that row.
	
	public AppListAdapter(ExcludeActivity context, int sortOrder) {
		super(context, R.id.excludelistview);
		this.activity = context;
		
		Logger.log("ExcludeActivity", "Starting creation of Adapter");

		List packs = ApplicationRepository.getSortedApps(context, false);
		// Stored apps start checked; both sets are separate copies, so edits to checkedPackages
		// leave originalChecked unchanged.
		this.checkedPackages = new HashSet(packs);
		this.originalChecked = new HashSet(packs);
		this.excludedPackages = ApplicationRepository.getExcludedApps(context, false);
		
		// Stored apps come first; installed packages are appended after them.
		List installed = new ArrayList(packs);

		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			Logger.log("ExcludeActivity", "Starting retrieving list of packages");
			List<PackageInfo> pInfo = pm.getInstalledPackages(0);
			Logger.log("ExcludeActivity", "Finished retrieving list of packages");
			ApplicationData appInfo;
			if (pInfo != null) {
				Logger.log("ExcludeActivity", "Starting adding retrieved packages");
				for(PackageInfo info : pInfo){
					if (info.packageName != null) {
						appInfo = ApplicationData.getInstance(context, info.packageName);
						// Skips packages already among the stored apps (Set.contains uses equals),
						// so no app appears twice.
						if (!this.checkedPackages.contains(appInfo)) {
							installed.add(appInfo);
						}
					}
				}
				Logger.log("ExcludeActivity", "Finished adding retrieved packages");
			}
		}
		
		Logger.log("ExcludeActivity", "Starting sorting of packages");
		// Order 0 sorts by label on a background task, which adds the items and sets sorted later;
		// any other value adds the packages in retrieval order at once.
		switch (sortOrder) {
			case 0:
				
				this.sortTask = new SortPackagesTask(this);
				this.sortTask.execute(installed);
				break;
			case 1:
				
				this.addAll(installed);
				this.sorted = true;
				break;
			default:
				
				this.addAll(installed);
				this.sorted = true;
				break;
		}
		Logger.log("ExcludeActivity", "Finished sorting of packages");
		Logger.log("ExcludeActivity", "Finished creation of Adapter");
	}
	
	/**
	 * Cancelling first means a sort or row load that finishes later skips its onPostExecute work
	 * and no longer touches the adapter.
	 */
	public synchronized void saveChanges() {
		if (this.sortTask != null) {
			this.sortTask.cancel();
		}
		for (AppRowLoader apprl : (Collection<AppRowLoader>)this.pendingIconTasks.values()) {
			if (apprl != null) {
				apprl.cancel();
			}
		}
		// If sorting has not finished, nothing is saved, so choices made before the list was ready
		// are dropped.
		if (sorted) {
			for (ApplicationData app :  (Set<ApplicationData>)this.checkedPackages) {
				// For an app checked in this session, its exclusion is cleared if it has one;
				// otherwise the app is recorded as a known app.
				if (!this.originalChecked.contains(app)) {
					if (this.excludedPackages.contains(app)) {
						this.excludedPackages.remove(app);
					}
					else {
						ApplicationRepository.addKnownApp(this.activity, app.getPackageName());
					}
				}
			}
            // The whole excluded set is written each time, including apps unchecked in this
            // session, which ExcludeCheckListener added directly.
            ApplicationRepository.setExcludedApps(this.activity, this.excludedPackages);
		}
	}
	
	/**
	 * Recycled rows may still have a loader from their previous position; it is cancelled so its
	 * late result cannot overwrite this row.
	 */
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		
		ApplicationData appInfo =(ApplicationData) getItem(position);
		if (convertView == null) {
		/* Create a new view */
			 LayoutInflater inflater =
				(LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 convertView = inflater.inflate(R.layout.excludelistitemview, parent, false);
		}
		else {
			AppRowLoader apprl = (AppRowLoader)this.pendingIconTasks.get(convertView);
			if (apprl != null) {
				apprl.cancel();
			}
		}
		((ImageView)convertView.findViewById(R.id.appiconexcludelist)).setImageDrawable(null);
		((TextView)convertView.findViewById(R.id.appnameexcludelist)).setText("");
		((TextView)convertView.findViewById(R.id.packnameexcludelist)).setText(appInfo.getPackageName());
		CheckBox box = ((CheckBox)convertView.findViewById(R.id.checkboxexcludelist));
		// The listener is cleared before setChecked(false), or the reset would fire the previous
		// row's ExcludeCheckListener and mark that app as excluded.
		box.setOnCheckedChangeListener(null);
		box.setEnabled(false);
		box.setChecked(false);
		
		// The row is keyed by its view, so each recycled view keeps only its latest loader.
		AppRowLoader apprl = new AppRowLoader(this, appInfo, convertView, parent);
		this.pendingIconTasks.put(convertView, apprl);
		apprl.execute();
		return convertView;
	}
}
