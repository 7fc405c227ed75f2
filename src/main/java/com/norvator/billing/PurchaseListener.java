/*
 * Ends a purchase flow under the manager's lock. It clears the busy flag so another purchase can
 * start, then reports false if the client was disposed or the result failed, and true otherwise.
 */
package com.norvator.billing;

import com.norvator.common.billing.iab.BillingResult;
import com.norvator.common.billing.iab.OnPurchaseFinishedListener;
import com.norvator.common.billing.iab.Purchase;

class PurchaseListener implements OnPurchaseFinishedListener {

    final InAppBillingManager manager;

    PurchaseListener(InAppBillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        synchronized (manager.lock) {
            manager.setupInProgress = false;

            if (manager.billingClient == null) {
                // The purchase object is forwarded as received, even on failure.
                manager.listener.onPurchaseResult(false, purchase);

            } else if (result.isFailure()) {
                manager.logError("Error purchasing: " + result);

                manager.listener.onPurchaseResult(false, purchase);

            } else {
                manager.listener.onPurchaseResult(true, purchase);
            }
        }
    }
}
