/*
 * Sends one POST through ConnectionUtil.postRSA at a time on a private background thread and
 * returns the response to a callback through a Handler. PostRSA stores the body and callback
 * names, then sets the URL last. The worker polls every 100 ms, sends the request, clears the URL
 * and posts a callback that clears the running flag and passes the response and call key.
 */
package com.ixronia.Balloon.thread;

import android.os.Handler;

import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.ConnectionUtil;
import com.ixronia.Balloon.util.Logx;

public class StringPostRSAConnection {
	Boolean mRunning = false;
	private String respondString = "";
	volatile String murlString = "";
	String mpostdata = "";
	String mcallFunc = "";
	String mcallKey = "";
	
	private ConnectionUtil conn = new ConnectionUtil();
	private final Handler mHandler = new Handler();
	private Thread mThread = null;
	public StringPostRSAConnection() {
		mThread = new Thread(new TaskHandler());
		mThread.start();
	}
	public boolean isRunning() {
		return mRunning;
	}
	/**
	 * Only blanks the callback name; the request is not stopped.
	 */
	public void CancelConnect() {
		mcallFunc ="";
	}

	public void PostRSA(String urlString , String postdata, String callFunc,String callKey)  {
		if (!mRunning) {
			mRunning = true;
			mpostdata = postdata;
			mcallFunc = callFunc;
			mcallKey = callKey;
			// Set last: the worker starts on a non-empty URL and must see the fields above.
			murlString = urlString;
		}
	}
	class TaskHandler implements Runnable {
	       public void run() 
	       {  
	    	   while(true)
	    	   {
	    		   try
	    		   {
	    			   if (murlString.length() > 0)
					   {
	    				   
	    		           String sThreadId = Long.toString(Thread.currentThread().getId(), 1);
	    		           Logx.d("TaskHandler currentThread:", sThreadId);

						   	// Blocks this thread; the response is stored for the posted callback
						   	// to read on the Handler's thread.
						   	respondString = conn.postRSA(murlString, mpostdata);

						   	murlString = "";
						   	mHandler.post(new Runnable() {

						   		@Override
						   		public void run() {
						   			mRunning = false;        		  
						   			StartActivity.toHandle_LuaFunction(mcallFunc, 
						   					respondString, mcallKey,"");
						   		}
						   	}); 
	    			   }
	    			   else
	    			   {
	        			  Thread.sleep(100);
	    			   }
	    		   }
	    		   catch (Exception e) {
	        		   // No callback follows an exception; the object is just freed for reuse.
	        		   Logx.d("TaskHandler Exception:", murlString);
	        		   murlString = "";
					mRunning = false;
	    			   e.printStackTrace();
	    		   }
	    	   }
	       }
	   };

}
