/* Stand-in for the maker's billing client: one owned item. */
package com.norvator.common.billing.iab;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
