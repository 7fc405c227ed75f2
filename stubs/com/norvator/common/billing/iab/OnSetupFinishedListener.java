/* Stand-in for the maker's billing client: told when setup ends. */
package com.norvator.common.billing.iab;

public interface OnSetupFinishedListener {

    void onSetupFinished(BillingResult result);
}
