/*
 * Completes the setup started by the InAppBillingManager constructor, under the manager's lock,
 * and sets setupFinished whatever the outcome. A failed setup, or a client disposed in the
 * meantime, is reported through onInventoryResult(false, null). Success sets setupSuccess and
 * starts the inventory query that InventoryListener answers.
 */
package com.norvator.billing;

import com.norvator.common.billing.iab.BillingException;
import com.norvator.common.billing.iab.BillingResult;
import com.norvator.common.billing.iab.OnSetupFinishedListener;

class SetupListener implements OnSetupFinishedListener {

    final InAppBillingManager manager;

    SetupListener(InAppBillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        synchronized (manager.lock) {
            // Cleared before the query starts, so a purchase may be launched while the inventory
            // is loading.
            manager.setupInProgress = false;
            manager.setupFinished = true;

            if (!result.isSuccess()) {
                manager.logError("Problem setting up in-app billing: " + result);

                manager.setupSuccess = false;

                manager.listener.onInventoryResult(false, null);

            } else {

                if (manager.billingClient == null) {
                    manager.setupSuccess = false;

                    manager.listener.onInventoryResult(false, null);

                } else {

                    manager.setupSuccess = true;

                    // Setup done: ask for the inventory next
                    try {
                        manager.billingClient.queryInventory(manager.inventoryListener);
                    } catch (BillingException e) {
                        // If queryInventory throws, no callback reaches the listener.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
