/* Stand-in for the maker's billing client: told when a purchase flow ends. */
package com.norvator.common.billing.iab;

public interface OnPurchaseFinishedListener {

    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
