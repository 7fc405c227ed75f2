/* Stand-in for the maker's billing client: told when an inventory query ends. */
package com.norvator.common.billing.iab;

public interface OnInventoryListener {

    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
