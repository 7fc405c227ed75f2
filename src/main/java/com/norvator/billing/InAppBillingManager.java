/*
 * Wraps a BillingClient whose setup starts in the constructor; SetupListener then queries the
 * inventory, and InventoryListener stores it, each reporting to the BillingCallback. The
 * setupInProgress flag acts as a busy flag that launchPurchaseFlow checks and PurchaseListener
 * clears. The listeners, dispose and launchPurchaseFlow all synchronize on lock, and after dispose
 * the listeners see a null client and report failure.
 */
package com.norvator.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvator.common.billing.iab.BillingClient;
import com.norvator.common.billing.iab.BillingException;
import com.norvator.common.billing.iab.Inventory;
import com.norvator.common.billing.iab.OnInventoryListener;
import com.norvator.common.billing.iab.OnPurchaseFinishedListener;

public class InAppBillingManager {

    Object lock = new Object();

    boolean setupFinished = false;
    boolean setupSuccess = false;
    Inventory inventory = null;
    BillingCallback listener = null;
    // Set while setup, an inventory query or a purchase is running
    boolean setupInProgress = false;
    BillingClient billingClient;
    OnInventoryListener inventoryListener = new InventoryListener(this);
    OnPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
    private Context context;

    public InAppBillingManager(Context context, String base64EncodedPublicKey, BillingCallback listener) {
        this.context = context;
        this.listener = listener;

        billingClient = new BillingClient(context, base64EncodedPublicKey);

        billingClient.enableDebugLogging(true);

        // Busy from the start, so a purchase cannot begin before SetupListener clears the flag.
        setupInProgress = true;
        billingClient.startSetup(new SetupListener(this));
    }

    void logError(String message) {
    }

    /**
     * The client is nulled even when dispose throws, so later calls and callbacks treat the
     * manager as disposed.
     */
    public void dispose(Context context) {
        synchronized (lock) {
            if (billingClient != null) {
                try {
                    billingClient.dispose();
                } catch (BillingException e) {
                    e.printStackTrace();
                }
                billingClient = null;
            }
        }
    }


    /**
     * Returns false once dispose has run; otherwise returns the client's own answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean retVal = false;

        if (billingClient != null) {
            retVal = billingClient.handleActivityResult(requestCode, resultCode, data);
        }

        return retVal;
    }

    /**
     * Returns false without starting anything while the busy flag is set. Otherwise it sets the
     * flag and returns true, even if the client threw.
     */
    public boolean launchPurchaseFlow(Activity activity, String sku, int requestCode, String extraData) {
        boolean retVal = false;

        synchronized (lock) {
            context = activity;

            if (!setupInProgress) {
                setupInProgress = true;
                try {
                    billingClient.launchPurchaseFlow(activity, sku, requestCode,
                            purchaseListener, extraData);
                } catch (BillingException e) {
                    e.printStackTrace();
                }
                retVal = true;
            }
        }
        return retVal;
    }
}
