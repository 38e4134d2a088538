/*
 * Stand-in for Amazon In-App Purchasing's Receipt: a paid consumable of one SKU.
 */
package com.amazon.device.iap.model;

import java.util.Date;

public class Receipt {

    private final String receiptId;
    private final String sku;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * Always false in this stub; Amazon's Receipt returns true for a canceled purchase.
     */
    public boolean isCanceled() {
        return false;
    }

    public ProductType getProductType() {
        return ProductType.CONSUMABLE;
    }

    @Override
    public String toString() {
        return "Receipt(" + receiptId + ", " + sku + ")";
    }
}
