/*
 * File helpers: a stream copy that creates the target's folders and overwrites the target, and a
 * recursive delete.
 */
package com.ixronia.Balloon.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies from onto to, replacing it and creating its folders.
	 */
	public static void copyFile(String from, String to) throws IOException {
		File target = new File(to);
		// A bare file name has no parent folder, so nothing is created for it.
		if (target.getParentFile() != null)
			target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// Copies in 8 KB chunks until read returns -1. Both streams close even on failure,
				// the output before the input.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// A folder is deleted with everything in it.
	public static void DeleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files)
				DeleteFile(f);
		}
		// The result of delete is not checked, so an entry that cannot be removed leaves its
		// folder in place.
		file.delete();
	}
}
