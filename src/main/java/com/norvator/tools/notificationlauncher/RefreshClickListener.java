/*
 * Refreshes the start activity's notification view when a dialog button is pressed.
 */
package com.norvator.tools.notificationlauncher;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener {
	final StartActivity activity;
	
	
	RefreshClickListener(StartActivity startActivity) {
		super();
		this.activity = startActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.updateNotificationView();
	}
}
