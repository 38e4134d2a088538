/*
 * Fills a static SparseArray once, when the class loads; ARRAY.get with an id that was never put
 * returns null.
 */
package com.cyrorel.data;

import android.util.SparseArray;

/**
 * Payment platform id -> icon drawable name on the payment selection page.
 */
public class PaymentConstAbroad {
    public static final SparseArray<String> ARRAY = new SparseArray<String>();

    static {
        // Ids come in blocks: the 100s are the store billings that also appear in BillingVersion,
        // the 200s are other payment services, and 300 is the snail coin.
        ARRAY.put(100, "cyrorel_pay_google");
        ARRAY.put(101, "cyrorel_pay_amazon");
        ARRAY.put(102, "cyrorel_pay_yandex");
        ARRAY.put(103, "cyrorel_pay_naver");
        ARRAY.put(104, "cyrorel_pay_one_store");
        ARRAY.put(200, "cyrorel_pay_mol_wallet");
        ARRAY.put(201, "cyrorel_pay_mol_pin");
        ARRAY.put(202, "cyrorel_pay_mol_easy2pay");
        ARRAY.put(203, "cyrorel_pay_gg_wallet");
        ARRAY.put(204, "cyrorel_pay_mycard");
        ARRAY.put(205, "cyrorel_pay_new_e2p");
        ARRAY.put(206, "cyrorel_pay_mycard_point");
        ARRAY.put(300, "cyrorel_pay_snail_coin");
    }
}
