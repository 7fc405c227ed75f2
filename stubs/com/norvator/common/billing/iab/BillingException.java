/* Stand-in for the maker's billing client: the error its calls throw. */
package com.norvator.common.billing.iab;

public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }
}
