/*
 * Base class for billing requests. It collects billing pairs in insertion order and leaves
 * buildParamPair empty, so each subclass turns the pairs and its getSecurity credentials into
 * request params.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 计费会话Http请求
 */
public abstract class BillingHttpSession extends HttpSession {
	public static final String JSON = "json";
	/**
	 * The getter returns this list itself, so changes made through it also change what gets
	 * signed.
	 */
	private List<HttpPair> billingPairList = new ArrayList<HttpPair>();//需要参与签名的键值对
	
	public void addBillingPair(HttpPair httpPair) {
		// Unlike the string overload, this overload does no null check.
		billingPairList.add(httpPair);
	}
	
	public void addBillingPair(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		addBillingPair(new HttpPair(name, value));
	}
	
	public void buildParamPair() {
	}
	
	public abstract BillingSecurity getSecurity();
	
	public List<HttpPair> getBillingPairList() {
		return billingPairList;
	}
}
