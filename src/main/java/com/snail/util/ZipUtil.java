package com.snail.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Zips a file, or the files of a folder, into zipPath, each entry under its own name.
	 */
	public static void zipFolder(String srcPath, String zipPath) throws Exception {
		File src = new File(srcPath);
		// Only the direct children of a folder are taken, and each must be a plain file, because
		// FileInputStream on a subfolder throws.
		File[] files = src.isDirectory() ? src.listFiles() : new File[] { src };
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		byte[] buffer = new byte[4096];
		for (File file : files) {
			out.putNextEntry(new ZipEntry(file.getName()));
			FileInputStream in = new FileInputStream(file);
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.closeEntry();
		}
		out.close();
	}
}
