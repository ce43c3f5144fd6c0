package com.ixronia.Balloon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	// Null for a null or missing path, or a file that is no image.
	public static Bitmap decodeBitmap(String path) {
		if (path == null)
			return null;
		return BitmapFactory.decodeFile(path);
	}
}
