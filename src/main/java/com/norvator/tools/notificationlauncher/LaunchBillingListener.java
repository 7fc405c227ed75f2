/*
 * Handles billing results for the launch screen. Both callbacks hold the activity's lock while
 * they update its billing fields. When the premium purchase is found or just bought, the
 * configuration is saved and the selected app, if any, is launched. In every other inventory case
 * the handler is sent message 1.
 */
package com.norvator.tools.notificationlauncher;

import android.content.Intent;

import com.norvator.billing.BillingCallback;
import com.norvator.common.billing.iab.Inventory;
import com.norvator.common.billing.iab.Purchase;
import com.norvator.util.Logger;

class LaunchBillingListener implements BillingCallback {
	final LaunchActivity activity;
	
	LaunchBillingListener(LaunchActivity launchActivity) {
		this.activity = launchActivity;
	}
	
	@Override
	public void onInventoryResult(boolean success, Inventory inventory) {
		boolean unlicensed = false;
		synchronized(this.activity.lock) {
			Logger.log("LaunchActivity", "onSetup Callback received" );
			if (success) {
				Logger.log("LaunchActivity", "onSetup: Correctly set up");
				this.activity.billingSupported = true;
				if (inventory != null) {
					Logger.log("LaunchActivity", "Inventory is not empty");
					// Looks up the premium product by its SKU; a null result means it was not
					// purchased.
					Purchase itemPremium = inventory.getPurchase("com.norvator.tools.notificationlauncher.premium");
					if (itemPremium !=  null) {
						Logger.log("LaunchActivity", "Premium found");
					
						LaunchActivity.saveConfiguration(this.activity);
						if (this.activity.selectedApp != null) {
							Intent intent = this.activity.selectedApp.getLaunchIntent(this.activity);
							this.activity.startActivity(intent);
						}
					
					}
					else {
						unlicensed = true;
					}
				}
				else {
					// A successful setup without an inventory is treated the same as having no
					// premium purchase.
					unlicensed = true;
				}
			}
			else {
				Logger.log("LaunchActivity", "onSetup: NOT Correctly set up");
				this.activity.billingSupported = false;
				unlicensed = true;
			}
			
			if (unlicensed) {
				Logger.log("LaunchActivity", "Sending message no premium");
				// Message 1 is the code LaunchHandler handles by showing the no-premium-license
				// text; it is sent through the handler so the view is changed on the handler's
				// looper.
				this.activity.handler.obtainMessage(1).sendToTarget();
			}
		}
	}
	
	@Override
	public void onPurchaseResult(boolean success, Purchase itemPurchased) {
		synchronized(this.activity.lock) {
			Logger.log("LaunchActivity", "onPurchased callback received");
			// Cleared on every result, including failures, so another purchase can be started.
			this.activity.purchaseStarted = false;
			if (success) {
				Logger.log("LaunchActivity", "onPurchased: Correctly executed");
				if (itemPurchased != null){
					Logger.log("LaunchActivity", "Something has been purchased");
					if (itemPurchased.getSku().equals("com.norvator.tools.notificationlauncher.premium")) {
						Logger.log("LaunchActivity", "Premium purchased");
					
						LaunchActivity.saveConfiguration(this.activity);
						// A forced service update runs only here, after a new purchase; a premium
						// purchase found in the inventory does not trigger one.
						MyIntentService.requestForceUpdate(this.activity);
						if (this.activity.selectedApp != null) {
							Logger.log("LaunchActivity", "Launching " + this.activity.selectedApp.getLabel(this.activity));
							Intent intent = this.activity.selectedApp.getLaunchIntent(this.activity);
							this.activity.startActivity(intent);
						}
					}
				}			
			}
		}
	}
	
}
