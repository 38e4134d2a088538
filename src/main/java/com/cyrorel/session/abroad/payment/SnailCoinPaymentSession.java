/*
 * Prepares a request over https to the snailcoin transaction endpoint with the account aid, a txid
 * and the caller's pay password, added directly as parameters. Unlike SnailCoinCheckPwdSession, no
 * setHttpMethod call is made.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;

public class SnailCoinPaymentSession extends HttpSession {
    public SnailCoinPaymentSession(String txid, String payPswd) {
        super();
        String snailcoinHost = DataCache.getInstance().hostParams.hostAbroad;
        setAddress(String.format("https://%s/api/snailcoins/transaction/top", snailcoinHost));
        addParam("aid", AccountManager.getCurrentAccount().getAid());
        addParam("txid", txid);
        addParam("payPassword", payPswd);
    }
}
