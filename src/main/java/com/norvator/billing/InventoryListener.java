/*
 * Handles the inventory query that SetupListener starts. Under the manager's lock it clears the
 * busy flag, then reports failure with a null inventory if the client was disposed or the query
 * failed. Otherwise it stores the inventory and reports it.
 */
package com.norvator.billing;

import com.norvator.common.billing.iab.BillingResult;
import com.norvator.common.billing.iab.Inventory;
import com.norvator.common.billing.iab.OnInventoryListener;

class InventoryListener implements OnInventoryListener {

    final InAppBillingManager manager;

    InventoryListener(InAppBillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        synchronized (manager.lock) {
            manager.setupInProgress = false;

            if (manager.billingClient == null) {
                manager.setupSuccess = false;
                manager.listener.onInventoryResult(false, null);

            } else if (result.isFailure()) {
                manager.logError("Failed to query inventory: " + result);

                manager.setupSuccess = false;

                manager.listener.onInventoryResult(false, null);

            } else {
                // Stored before the callback, so the callback can read manager.inventory.
                manager.inventory = inventory;

                manager.listener.onInventoryResult(true, manager.inventory);
            }
        }
    }
}
