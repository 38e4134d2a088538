/*
 * Deletes the file at the given path if it exists; a missing path is left alone.
 */
package com.soLibraryManager;

import java.io.File;

public class FileUtils {

	public static void deleteFile(String absoluteFilePath)
	{
		File file = new File(absoluteFilePath);
		if (file.exists()) 
		{
			file.delete();
		}
	}
}
