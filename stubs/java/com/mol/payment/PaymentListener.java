/*
 * Stand-in for the MOL payment SDK's PaymentListener: the outcome of a payment.
 */
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {

    void onBack(int requestCode, Bundle result);
}
