/*
 * Computes lower-case hex MD5 digests of files or streams, reading 4 KB at a time.
 */
package com.snail.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Helper {

	public static String getFileMD5(File file) throws Exception {
		return getInputStreamMD5(new FileInputStream(file));
	}

	/**
	 * Lower-case hex MD5 of the whole stream; the stream is closed.
	 */
	public static String getInputStreamMD5(InputStream in) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream; it returns 0 only for an empty buffer, which never
		// happens with 4096 bytes.
		for (int n; (n = in.read(buffer)) > 0;) {
			md.update(buffer, 0, n);
		}
		in.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// %02x prints each byte unsigned in two digits, so -1 prints as ff and 10 as 0a.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
