/*
 * Sends accessId, accessType and each billing pair as params, plus a sign field. Unlike
 * BillingArrayHttpSession, sign hashes each pair's name and value sorted by name, followed by
 * seed, and leaves out all credential fields except seed.
 */
package com.cyrorel.net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按键名排序拼接键值对生成签名，与BillingArrayHttpSession签名时不同
 */
public abstract class BillingTreeArrayHttpSession extends BillingHttpSession {
	
	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessType", security.accessType);
		for (HttpPair httpPair : getBillingPairList()) {
			addParam(httpPair.getName(), httpPair.getValue());
		}
        
        addParam("sign", buildSign(security, getBillingPairList()));
    }
	
	protected String buildSign(BillingSecurity security, List<HttpPair> billingPairList) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> treeMap = new TreeMap<String, String>();
        for (HttpPair httpPair : billingPairList) {
        	// TreeMap sorts names in String order and keeps only the last value for a repeated
        	// name; pairs b=2 and a=1 with seed S hash the string a1b2S.
        	treeMap.put(httpPair.getName(), httpPair.getValue());
		}
        for (String key : treeMap.keySet()) {
			sb.append(key);
			sb.append(treeMap.get(key));
		}
        
        sb.append(security.seed);
        return BillingEncode.MD5(sb.toString());
    }
}
