/*
 * Provides hashing and hex helpers for the billing signatures. MD5 returns a 32-character
 * uppercase hex digest of the UTF-8 bytes, and enCode hex-encodes text in a charset the caller
 * names.
 */
package com.cyrorel.net;

import java.security.MessageDigest;
import java.util.Locale;

public class BillingEncode {
	
	private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5',
			 '6', '7', '8', '9', 'a', 'b',
			 'c', 'd', 'e', 'f' };

	private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5',
			 '6', '7', '8', '9', 'A', 'B',
			 'C', 'D', 'E', 'F' };

	public static String MD5(String strSrc) {
		String strDes = "";
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(strSrc.getBytes("UTF-8"));
			// Passing false selects DIGITS_UPPER, so every signature built by the session classes
			// is uppercase hex.
			strDes = new String(BillingEncode.toHex(md.digest(), false));
		} catch (Exception e) {
			// Any failure, including a null input, returns an empty string instead of throwing.
			return "";
		}
		return strDes;
	}

	private static char[] toHex(byte[] data, boolean toLowerCase) {
		char[] toDigits = toLowerCase ? DIGITS_LOWER : DIGITS_UPPER;

		final int l = data.length;

		final char[] out = new char[l << 1];

		for (int i = 0, j = 0; i < l; i++) {
			// Each byte gives two characters, high nibble first; the byte 0x3C becomes '3' then
			// 'C'.
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return out;
	}
	
	public static String enCode(String text, String encode) {
		String hex = "";
		try {
			byte[] bytes = text.getBytes(encode);
			if (bytes == null)  {
				return "";
			}
			for (byte b : bytes) {
				int i;
				if (b >= 0) {
					i = b;
				} else {
					// Maps a negative byte to its unsigned value: -1 gives 127 + 128 = 255, which
					// is written as FF.
					i = (b & 0x7F) + 128;
				}
				String hexString = Integer.toHexString(i);
				if (hexString.length() < 2) {
					hexString = "0" + hexString;
				}
				hex += hexString.toUpperCase(Locale.getDefault());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return hex;
	}
}
