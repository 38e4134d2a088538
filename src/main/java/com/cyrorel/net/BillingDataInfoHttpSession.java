/*
 * Packs all billing pairs into one JSON string, dataInfo, and sends a second JSON string,
 * securityInfo, that holds the credentials and an MD5 verifyStr. verifyStr is computed over the
 * exact dataInfo text that is sent, so the two params must be built from the same string.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingDataInfoHttpSession extends BillingHttpSession {

	protected String buildDataInfo(List<HttpPair> billingPairList) {
		// Names and values go into the list alternately, so bulidJson can read them back two at a
		// time.
		List<String> list = new ArrayList<String>();
		for (HttpPair httpPair : billingPairList) {
			list.add(httpPair.getName());
			list.add(httpPair.getValue());
		}
		return bulidJson(list);
	}
	
	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		String dataInfo = buildDataInfo(getBillingPairList());
		addParam("dataInfo", dataInfo);
		addParam("securityInfo", bulidSecurityInfo(security, dataInfo));
	}

	protected String bulidJson(List<String> list) {
		// With no pairs, dataInfo is an empty string rather than {}, and that empty string is what
		// gets hashed.
		if (list == null || list.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0; i < list.size(); i += 2) {
			String key = list.get(i);
			String value = list.get(i + 1);
			if (i != 0) {
				sb.append(",");
			}
			// Keys and values are placed between quotes as given; pairs a=1 and b=2 give
			// {"a":"1","b":"2"}.
			sb.append("\"").append(key).append("\":\"").append(value).append("\"");
		}
		sb.append("}");
		return sb.toString();
	}
	
	protected String bulidSecurityInfo(BillingSecurity security, String dataInfo) {
		// The hash input is accessId, accessPasswd, accessType, dataInfo, json and seed joined in
		// that order; the result is stored as verifyStr next to the other credentials.
		StringBuilder sb = new StringBuilder();
        sb.append(security.accessId);
        sb.append(security.accessPasswd);
        sb.append(security.accessType);
        sb.append(dataInfo);
        sb.append(JSON);
        sb.append(security.seed);
		List<String> list = new ArrayList<String>();
		list.add("accessId");
		list.add(security.accessId);
		list.add("accessPasswd");
		list.add(security.accessPasswd);
		list.add("accessType");
		list.add(security.accessType);
		list.add("returnType");
		list.add(JSON);
		list.add("verifyStr");
		list.add(BillingEncode.MD5(sb.toString()));
		return bulidJson(list);
	}
}
