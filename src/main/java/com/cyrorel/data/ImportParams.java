/*
 * Holds one call's inputs; the Yandex order and consume sessions read productId from it through
 * DataCache.
 */
package com.cyrorel.data;

import android.os.Bundle;

import com.cyrorel.BillingCallback;

/**
 * Parameters of one entry-point call.
 */
public class ImportParams {
    public Bundle extra;
    public BillingCallback billingCallback;
    public String productId;
    public String productPrice;
    public String productName;
    public String productCurrency;
    public String productPoint;
    public String order;
    public String adData;
}
