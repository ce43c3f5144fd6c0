/*
 * Performs one HTTP GET at a time on a private background thread and hands the response to
 * StartActivity.toHandle_LuaFunction through a Handler. Connect stores the timeout, retry count,
 * keep-alive choice, keys and callback name, and records the URL's host for ConnectionManager's
 * host matching. The worker, polling every 100 ms, runs HttpClientManage.httpget, clears the URL
 * and posts the callback. The posted callback clears the running flag, so the object stays busy
 * until the response has been delivered.
 */
package com.ixronia.Balloon.thread;

import android.os.Bundle;
import android.os.Handler;

import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.HttpClientManage;
import com.ixronia.Balloon.util.Logx;

import java.net.MalformedURLException;
import java.net.URL;

public class StringConnection {
    /**
     * Host of the last URL given to Connect, or empty if that URL was malformed; ConnectionManager
     * picks idle objects by this value.
     */
    String mHost = "";
    Boolean mRunning = false;
    Boolean mKeepAlive = true;
    /**
     * Written by the worker and read later by the posted callback on the Handler's thread.
     */
    private String respondString = "";
    volatile String murlString = "";
    int mtimeout = 0;
    String mthreadName = "";
    String mfuncName = "";
    String mfuncKey = "";
    String mfuncKey2 = "";
    String mxorKey = "";
    int mretryTimes = 0;

    private HttpClientManage clientmanage = new HttpClientManage();
    private final Handler mHandler = new Handler();
    private Thread mThread = null;

    public StringConnection() {
        mThread = new Thread(new TaskHandler());
        mThread.start();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public String getHost() {
        return mHost;
    }

    /**
     * Cancels the client and blanks the callback name, so any callback posted afterwards carries
     * an empty name.
     */
    public void CancelConnect() {
        clientmanage.Cancel();

        mfuncName = "";
    }

    public void Connect(String urlString, int timeout, String threadName,
            String funcName, String funcKey, String funcKey2, int retryTimes,
            int KeepAlive, String xorKey) {
        if (!mRunning) {
            mRunning = true;
            mtimeout = timeout;
            mthreadName = threadName;
            mfuncName = funcName;
            mfuncKey = funcKey;
            mfuncKey2 = funcKey2;
            mretryTimes = retryTimes;

            // Any nonzero value enables keep-alive: 0 gives false, while 1 or 2 give true.
            mKeepAlive = (KeepAlive != 0);

            // Reset before parsing, so a malformed URL leaves the host empty instead of keeping
            // the previous one.
            mHost = "";
            mxorKey = xorKey;
            try {
                URL url = new URL(urlString);
                mHost = url.getHost();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            // Set last: the worker starts on a non-empty URL and must see the fields above.
            murlString = urlString;
        }
    }

    // polls for a pending URL and reports the response on the handler's thread
    class TaskHandler implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (murlString.length() > 0) {

                        String sThreadId = Long.toString(Thread
                                .currentThread().getId(), 1);
                        Logx.d("TaskHandler currentThread:", sThreadId);

                        // Blocks this thread for the whole request, retries included, passing an
                        // empty Bundle along with the second key and the xor key.
                        respondString = clientmanage.httpget(murlString,
                                new Bundle(), mKeepAlive, mtimeout,
                                mfuncKey2, mretryTimes, mxorKey);

                        murlString = "";
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mRunning = false;
                                StartActivity.toHandle_LuaFunction(mfuncName,
                                        respondString, mfuncKey, mfuncKey2);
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
