package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;

public class PaymentStateSessionAbroad extends HttpSession {

	public PaymentStateSessionAbroad() {
		DataCache cache = DataCache.getInstance();
		String host = cache.hostParams.hostAbroad;
		if (cache.isTestOnlinePayment) {
			host = "203.0.113.85:8081";
		}

		setAddress(String.format("http://%s/dny-mol-payment-android-1.0.js", host));
	}
}
