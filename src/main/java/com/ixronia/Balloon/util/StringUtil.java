package com.ixronia.Balloon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	/**
	 * Reads the whole stream as text (platform default charset) and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString();
		} finally {
			is.close();
		}
	}

	// "a/b/c.png" gives "c.png"; a path without '/' is returned whole.
	public static String getNamePart(String path) {
		return path.substring(getPathLastIndex(path) + 1);
	}

	// -1 when the path has no '/'.
	public static int getPathLastIndex(String path) {
		return path.lastIndexOf('/');
	}
}
