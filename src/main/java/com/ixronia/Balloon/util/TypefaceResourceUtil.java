/*
 * Loads a font from the app's assets by copying the asset into the app's files directory and
 * creating a Typeface from that copy. It returns null if any I/O step fails.
 */
package com.ixronia.Balloon.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypefaceResourceUtil {
private Context _context;
	
	public TypefaceResourceUtil(Context context) {
		_context = context;
	}
	
	/**
	 * fileName is used both as the asset path and as the relative name under getFilesDir, so a
	 * name with subfolders needs those folders to exist there.
	 */
	public  Typeface CopyTypefacefromAssets(String fileName){
		AssetManager assetManager = _context.getAssets();
		
		Typeface tf=null;
		try {
			InputStream in = assetManager.open(fileName);
			String tofileString = _context.getFilesDir().getAbsolutePath()+"/"+fileName;
			OutputStream out = new FileOutputStream(tofileString);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
			tf=Typeface.createFromFile(tofileString);
		} catch(IOException e) {
			Logx.e("InitResource", e.toString());
			
		}
		return tf;
	}
	
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	
}
