/*
 * Starts the premium purchase flow in the launch activity on click.
 */
package com.norvator.tools.notificationlauncher;

import android.view.View;

import com.norvator.util.Logger;

class PurchaseClickListener implements View.OnClickListener {
	final LaunchActivity activity;
	PurchaseClickListener(LaunchActivity launchActivity) {
		super();
		this.activity = launchActivity;
	}
	
	@Override
	public void onClick(View v) {
		Logger.log("LaunchActivity", "Starting purchase");
		this.activity.purchasePremium();
	}
}
