/*
 * Stand-in for OpenIAB's Inventory: the owned purchases by SKU.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    public Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
