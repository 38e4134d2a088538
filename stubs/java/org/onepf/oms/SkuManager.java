/*
 * Stand-in for OpenIAB's SkuManager: the stand-in store sells each SKU under its own name, so
 * mappings change nothing.
 */
package org.onepf.oms;

public class SkuManager {

    private static final SkuManager instance = new SkuManager();

    public static SkuManager getInstance() {
        return instance;
    }

    /**
     * The mapping is dropped here; OpenIAB records it.
     */
    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        return this;
    }
}
