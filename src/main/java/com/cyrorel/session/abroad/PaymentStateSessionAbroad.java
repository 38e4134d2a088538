/*
 * Builds a plain HttpSession, not a billing one, that fetches a .js file from the abroad host.
 * When isTestOnlinePayment is set, a test host read from a string resource replaces it; no
 * parameters are added.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.util.ResUtil;

public class PaymentStateSessionAbroad extends HttpSession {

	public PaymentStateSessionAbroad() {
		DataCache cache = DataCache.getInstance();
		String host = cache.hostParams.hostAbroad;
		if (cache.isTestOnlinePayment) {
			host = ResUtil.getString("cyrorel_test_host_abroad");
		}

		setAddress(String.format("http://%s/dny-mol-payment-android-1.0.js", host));
	}
}
