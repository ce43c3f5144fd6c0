/*
 * Sends one POST at a time on a private background thread and then notifies a callback through a
 * Handler. Post stores the body, timeout, retry count and callback names, then sets the URL last.
 * The worker, polling every 100 ms, calls ConnectionUtil.post, clears the URL and posts the
 * callback, which clears the running flag. The callback receives only the call key and two empty
 * strings, never a response body.
 */
package com.ixronia.Balloon.thread;

import android.os.Handler;

import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.ConnectionUtil;
import com.ixronia.Balloon.util.Logx;

public class StringPostConnection {

    Boolean mRunning = false;
    private String respondString = "";
    volatile String murlString = "";
    /**
     * Timeout and retry arrive as doubles from a Bundle and are passed to ConnectionUtil.post
     * unchanged.
     */
    double mtimeout = 0;
    String mpostdata = "";
    String mcallFunc = "";
    String mcallKey = "";
    double mretryTimes = 0;

    private ConnectionUtil conn = new ConnectionUtil();
    private final Handler mHandler = new Handler();
    private Thread mThread = null;

    public StringPostConnection() {
        mThread = new Thread(new TaskHandler());
        mThread.start();
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Only blanks the callback name; the request itself keeps going, and its callback then carries
     * an empty name.
     */
    public void CancelConnect() {
        mcallFunc = "";
    }

    public void Post(String urlString, String postdata, double timeout,
            String callFunc, String callKey, double retry) {
        // A call on a busy object is ignored without notice.
        if (!mRunning) {
            mRunning = true;
            mtimeout = timeout;
            mpostdata = postdata;
            mcallFunc = callFunc;
            mcallKey = callKey;
            mretryTimes = retry;
            // Set last: the worker starts on a non-empty URL and must see the fields above.
            murlString = urlString;
        }
    }

    class TaskHandler implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (murlString.length() > 0) {

                        String sThreadId = Long.toString(Thread
                                .currentThread().getId(), 1);
                        Logx.d("TaskHandler currentThread:", sThreadId);

                        // Blocks this thread until the POST returns; the callback is posted
                        // whenever post returns normally.
                        conn.post(murlString, mpostdata, mtimeout, mretryTimes);
                        murlString = "";
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mRunning = false;
                                StartActivity.toHandle_LuaFunction(mcallFunc,
                                        mcallKey, "", "");
                            }
                        });
                    } else {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    // On an exception the pending URL is logged, no callback is posted and the
                    // object is freed.
                    Logx.d("TaskHandler Exception:", murlString);
                    murlString = "";
                    mRunning = false;
                    e.printStackTrace();
                }
            }
        }
    };

}
