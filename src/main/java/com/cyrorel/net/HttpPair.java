package com.cyrorel.net;

/**
 * One name/value pair of a header or param.
 */
public class HttpPair {
	/**
	 * Both are fixed after construction, and nothing here encodes them.
	 */
	private String name;
	private String value;

	public HttpPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
