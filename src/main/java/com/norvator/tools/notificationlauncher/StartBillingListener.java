/*
 * Handles the start screen's billing inventory result under the activity's lock. It records
 * whether the premium purchase exists, saving the configuration when it does. Otherwise it sends
 * message 1 so StartHandler sets up the ad banner. Purchase results are ignored.
 */
package com.norvator.tools.notificationlauncher;

import com.norvator.billing.BillingCallback;
import com.norvator.common.billing.iab.Inventory;
import com.norvator.common.billing.iab.Purchase;
import com.norvator.util.Logger;

class StartBillingListener implements BillingCallback {
	final StartActivity activity;
	
	StartBillingListener(StartActivity startActivity) {
		this.activity = startActivity;
	}
	
	@Override
	public void onInventoryResult(boolean success, Inventory inventory) {
		synchronized(this.activity.lock) {
			this.activity.billingSupported = true;
			if (success && inventory != null) {
				Logger.log("StartActivity", "Inventory not empty");
				Purchase itemPremium = inventory.getPurchase("com.norvator.tools.notificationlauncher.premium");

				if (itemPremium != null){
					Logger.log("StartActivity", "Premium purchase found");
					LaunchActivity.saveConfiguration(this.activity);
					this.activity.premiumPurchased = true;
				}
				else {
					Logger.log("StartActivity", "Premium purchase not found");
					this.activity.premiumPurchased = false;
				}
			}
			else {
				Logger.log("StartActivity", "Inventory empty");
				this.activity.premiumPurchased = false;
			}

			// A failed query or a missing inventory also counts as not premium, so the banner is
			// set up in those cases too.
			if (!this.activity.premiumPurchased) {
				Logger.log("StartActivity", "Sending message not premium");
				this.activity.uiHandler.obtainMessage(1).sendToTarget();
			}
		}
	}
	@Override
	public void onPurchaseResult(boolean result, Purchase item) {
		// Purchase results are not handled here
	}
}
