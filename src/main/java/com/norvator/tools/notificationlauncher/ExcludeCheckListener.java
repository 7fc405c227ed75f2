package com.norvator.tools.notificationlauncher;

import android.widget.CompoundButton;

class ExcludeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AppListAdapter adapter;
	ApplicationData app;
	
	public ExcludeCheckListener(AppListAdapter adapter, ApplicationData app) {
		this.adapter = adapter;
		this.app = app;
	}
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Unchecking leaves the app in checkedPackages; only its membership in excludedPackages
		// marks it as unchecked.
		if (isChecked) {
			this.adapter.excludedPackages.remove(this.app);
			this.adapter.checkedPackages.add(this.app);
		}
		else {
			this.adapter.excludedPackages.add(this.app);
		}
	}
}
