/*
 * Checks whether a file exists and opens a file as a stream.
 */
package com.mobvista.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * False for a null path.
	 */
	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * The caller closes the stream.
	 */
	public static InputStream readFileInputStream(String path) throws IOException {
		// Throws FileNotFoundException for a missing file, where isFileExist would return false.
		return new FileInputStream(path);
	}
}
