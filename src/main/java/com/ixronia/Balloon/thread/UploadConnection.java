/*
 * Uploads one file at a time on a private background thread and reports through a Handler.
 * UploadConnect stores the file path, key, callback names and the URL's host. The worker, polling
 * every 100 ms, opens a SimpleNet connection with caching off and a fixed length equal to the file
 * size, uploads, closes it, clears the URL and posts a callback. A reply of upload_err or a
 * FileNotFoundException counts as failure; the callback clears the running flag, then calls the
 * finish name with the reply or the failure name with upload_err.
 */
package com.ixronia.Balloon.thread;

import android.os.Handler;

import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.Logx;
import com.ixronia.Balloon.util.SimpleNet;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UploadConnection {

	String mHost = "";
	Boolean mRunning = false;
	volatile String murlString = "";
	String mpathString = "";
	String mFinished = "";
	String mFailed = "";
	String mKey ="";
	
	private SimpleNet net = new SimpleNet();
	private final Handler mHandler = new Handler();

	public UploadConnection() {
		Thread thread = new Thread(new TaskHandler());
		thread.start();
	}

	public boolean isRunning() {
		return mRunning;
	}

	public String getHost() {
		return mHost;
	}
	/**
	 * Blanks both callback names and stops whichever SimpleNet the net field holds at that moment.
	 */
	public void CancelUpload() {
		mFinished = "";
		mFailed = "";
		net.cancelUpload();
	}

	public void UploadConnect(String urlString, String pathString,
			String keyString, String onFinished, String onFailed) {
		if (!mRunning) {
			mRunning = true;
			mpathString = pathString;
			mFinished = onFinished;
			mFailed = onFailed;
			mKey = keyString;
			// Set last: the worker starts on a non-empty URL and must see the fields above.
			murlString = urlString;
			mHost = "";
			try {
				URL url = new URL(urlString);
				mHost = url.getHost();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
		}
	}

	class TaskHandler implements Runnable {

		private String sRetString;
		private boolean bsuc = false;

		public void run() {
			while (true) {
				try {
					if (murlString.length() > 0) {
						String sThreadId = Long.toString(Thread.currentThread()
								.getId(), 1);
						Logx.d("TaskHandler currentThread:", sThreadId);
						File file = new File(mpathString);
						// File.length returns 0 for a missing file, so the declared length is then
						// 0 and the outcome is left to upload.
						long lContentLength = file.length();

			    		// A fresh SimpleNet for each upload, held in the field that CancelUpload stops.
			    		net = new SimpleNet();
			    		HashMap<String, String> defaultHeaders = new HashMap<String, String>();
			    		net.Open(murlString);
			    		net.SetDefaultUseCaches(false);
			    		net.SetUseCaches(false);
			    		net.SetHeaders(defaultHeaders);
			    		net.SetRequestProperty("content-length", String.valueOf(lContentLength));

			    		net.setFixedLengthStreamingMode((int) lContentLength);

			    		try {
							sRetString = net.upload(file);
							// The comparison ignores case, so UPLOAD_ERR also counts as failure;
							// any other reply, even an empty one, counts as success.
							if(sRetString.equalsIgnoreCase("upload_err"))
							{
								bsuc = false;
							}
							else
							{
								bsuc = true;
							}
						} catch (FileNotFoundException e) {
							bsuc = false;
						}
			    		
			    		net.Close();

						murlString = "";
						mHandler.post(new Runnable() {

							public void run() {
								// The running flag is cleared only here, so the pool cannot reuse
								// this object until this callback has run.
								mRunning = false;
								if (bsuc) {
									StartActivity.toHandle_LuaFunction(mFinished,
											sRetString,mKey, "Finish");
								} else {
									StartActivity.toHandle_LuaFunction(mFailed,
											"upload_err",mKey, "Failed");
								}
							}
						});
					} else {
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// Any other exception posts no callback and frees the object.
					murlString = "";
					mRunning = false;
					e.printStackTrace();
				}
			}
		}
	};

}
