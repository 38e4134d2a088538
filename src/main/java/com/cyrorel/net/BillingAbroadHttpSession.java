/*
 * Sends a single form parameter, params, holding a JSON object with every billing pair plus an MD5
 * signature. The H_APPID header and the signature both choose the sandbox or live
 * BillingSecurityAbroad credentials from the same DataCache flag, so that flag should not change
 * between construction and buildParamPair. Callers add all pairs first, then call buildParamPair
 * once.
 */
package com.cyrorel.net;

import com.cyrorel.data.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingAbroadHttpSession extends HttpSession {
	private List<HttpPair> billingPairList = new ArrayList<HttpPair>();//全部计费键值对
	private List<HttpPair> signPairList = new ArrayList<HttpPair>();//需要参与签名的键值对
	
	public BillingAbroadHttpSession() {
		if (DataCache.getInstance().isSandbox) {
			addHeader("H_APPID", BillingSecurityAbroad.securitySandbox.appId);
		} else {
			addHeader("H_APPID", BillingSecurityAbroad.security.appId);
		}
	}
	
	/**
	 * 生成签名字符串
	 * @return
	 */
	private String buildSignature() {
		// The hash input is appId, then the values of the signed pairs in insertion order with no
		// names or separators, then appKey; for appId A, values 1 and 2 and key K the hashed
		// string is A12K.
		StringBuilder sb = new StringBuilder();
		if (DataCache.getInstance().isSandbox) {
			sb.append(BillingSecurityAbroad.securitySandbox.appId);
		} else {
			sb.append(BillingSecurityAbroad.security.appId);
		}
		for (HttpPair httpPair : signPairList) {
			sb.append(httpPair.getValue());
		}
		if (DataCache.getInstance().isSandbox) {
			sb.append(BillingSecurityAbroad.securitySandbox.appKey);
		} else {
			sb.append(BillingSecurityAbroad.security.appKey);
		}
		return BillingEncode.MD5(sb.toString());
	}
	
	public void addBillingPair(String name, String value) {
		addBillingPair(name, value, true);
	}
	
	/**
	 * @param isSign 是否参与签名
	 */
	public void addBillingPair(String name, String value, boolean isSign) {
		// A pair with a null name or value is dropped without notice, so it reaches neither the
		// JSON nor the signature.
		if (name == null || value == null) {
			return;
		}
		HttpPair httpPair = new HttpPair(name, value);
		// Every pair goes into the JSON, but only pairs with isSign true feed the signature.
		billingPairList.add(httpPair);
		if (isSign) {
			signPairList.add(httpPair);
		}
	}
	
	public void buildParamPair() {
		JSONObject jsonObject = new JSONObject();
		// If a put throws, the remaining pairs and the signature are left out, and the object
		// built so far is still added as params.
		try {
			for (HttpPair httpPair : billingPairList) {
				// A repeated name overwrites the earlier value in the JSON, while both values
				// still count in the signature.
				jsonObject.put(httpPair.getName(), httpPair.getValue());
			}
			jsonObject.put("signature", buildSignature());
		} catch (Exception e) {
		}
		addParam("params", jsonObject.toString());
	}
}
