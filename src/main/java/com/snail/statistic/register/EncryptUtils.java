package com.snail.statistic.register;

import java.io.ByteArrayInputStream;

import com.snail.util.MD5Helper;

public class EncryptUtils {

	/**
	 * The device id made from a SIM serial, phone number, IMEI or MAC: its MD5 in hex.
	 */
	public static String encode(String text) {
		try {
			return MD5Helper.getInputStreamMD5(new ByteArrayInputStream(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// "0" on any failure, such as a null text, so callers always get a string.
			return "0";
		}
	}
}
