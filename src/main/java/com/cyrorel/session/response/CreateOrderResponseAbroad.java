/*
 * Adds orderNo, read on each call; a missing key gives an empty string.
 */
package com.cyrorel.session.response;

public class CreateOrderResponseAbroad extends AbstractBaseResponse {
	public CreateOrderResponseAbroad(String json) {
		setResponseJson(json);
	}

	public String getOrderNo() {
		return json.optString("orderNo");
	}
}
