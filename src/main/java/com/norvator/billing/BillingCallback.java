/*
 * Receives billing outcomes; on failure the inventory is null, while the purchase is passed
 * through as received.
 */
package com.norvator.billing;

import com.norvator.common.billing.iab.Inventory;
import com.norvator.common.billing.iab.Purchase;

public interface BillingCallback {

    public abstract void onInventoryResult(boolean result, Inventory inventory);

    public abstract void onPurchaseResult(boolean result, Purchase purchase);

}
