/*
 * Sends accessId, accessPasswd, accessType, each billing pair and returnType=json as separate
 * params, then adds sVerifyStr, an MD5 over the same values in a fixed order; subclasses only
 * supply getSecurity.
 */
package com.cyrorel.net;

import java.util.List;

/**
 * 按顺序拼接计费键值对生成校验串
 */
public abstract class BillingArrayHttpSession extends BillingHttpSession {

	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessPasswd", security.accessPasswd);
		addParam("accessType", security.accessType);
		for (HttpPair httpPair : getBillingPairList()) {
			addParam(httpPair.getName(), httpPair.getValue());
		}
		addParam("returnType", "json");
		
        addParam("sVerifyStr", buildVerifyStr(security, getBillingPairList()));
    }

	protected String buildVerifyStr(BillingSecurity security, List<HttpPair> billingPairList) {
        // The order is accessId, accessPasswd, accessType, the pair values in insertion order, the
        // literal json, then seed. Names are not hashed, so adding pairs in a different order
        // changes the result.
        StringBuilder sb = new StringBuilder();
        sb.append(security.accessId);
        sb.append(security.accessPasswd);
        sb.append(security.accessType);
        for (HttpPair httpPair : billingPairList) {
			sb.append(httpPair.getValue());
		}
        sb.append(JSON);
        sb.append(security.seed);
        return BillingEncode.MD5(sb.toString());
    }
}
