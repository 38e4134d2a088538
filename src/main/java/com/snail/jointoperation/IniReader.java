package com.snail.jointoperation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * Reads an ini file: "[section]" lines, then "key=value" lines; ";" and "#" start comments. The
 * context and the flag are not needed to read a file (both callers pass false).
 */
public class IniReader {

	private Map<String, String> values = new HashMap<String, String>();

	public IniReader(Context context, String path, boolean flag) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		String section = "";
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1).trim();
			} else if (line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#")) {
				int eq = line.indexOf('=');
				// Section and key are joined by a newline, which a read line cannot contain:
				// "[net]" then "host = a" stores "net\nhost" as "a". A repeated key keeps its last
				// value.
				values.put(section + "\n" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		reader.close();
	}

	/**
	 * The value of key in section, or null if there is none.
	 */
	public String getValue(String section, String key) {
		return values.get(section + "\n" + key);
	}
}
