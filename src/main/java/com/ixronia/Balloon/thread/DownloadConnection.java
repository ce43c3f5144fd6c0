/*
 * Runs one file download at a time on a private background thread and reports the outcome through
 * a Handler. DownloadConnect records the destination path and callback names, marks the object
 * running and publishes the URL. The worker, polling every 100 ms, sees the non-empty URL,
 * downloads through ConnectionUtil, clears the URL and posts a callback. That callback clears the
 * running flag and calls StartActivity.toHandle_LuaFunction with the finish or failure name, so
 * the object becomes reusable only once the callback has run.
 */
package com.ixronia.Balloon.thread;

import android.os.Handler;

import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.ConnectionUtil;
import com.ixronia.Balloon.util.Logx;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadConnection {

    String mHost = "";
    Boolean mRunning = false;
    volatile String murlString = "";
    String mpathString = "";
    String mFinished = "";
    String mFailed = "";

    private ConnectionUtil conn = new ConnectionUtil();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so callbacks run
     * there and construction needs a thread that has a Looper.
     */
    private final Handler mHandler = new Handler();

    public DownloadConnection() {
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
     * Blanks both callback names, so a callback still to be posted for the current download passes
     * an empty name.
     */
    public void CancelDownload() {
        mFinished = "";
        mFailed = "";
        conn.canceldown();
    }

    public void DownloadConnect(String urlString, String pathString,
            String onFinished, String onFailed) {
        // A call on a busy object is ignored without notice.
        if (!mRunning) {
            mRunning = true;
            mpathString = pathString;
            mFinished = onFinished;
            mFailed = onFailed;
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

    // polls for a pending URL and reports the result on the handler's thread
    class TaskHandler implements Runnable {

        private String sUrl;
        private Boolean bFinished = false;

        @Override
        public void run() {
            while (true) {
                try {
                    if (murlString.length() > 0) {
                        // A radix of 1 is below Character.MIN_RADIX, so Long.toString falls back
                        // to base 10.
                        String sThreadId = Long.toString(Thread
                                .currentThread().getId(), 1);
                        Logx.d("TaskHandler currentThread:", sThreadId);

                        bFinished = conn.download(murlString, mpathString);
                        // Copied before the URL is cleared, since the posted callback runs later
                        // and must still report this URL.
                        sUrl = murlString;
                        murlString = "";
                        mHandler.post(new Runnable() {
                            public void run() {
                                mRunning = false;
                                if (bFinished) {
                                    StartActivity.toHandle_LuaFunction(
                                            mFinished, sUrl, mpathString,
                                            "Finish");
                                } else {
                                    StartActivity.toHandle_LuaFunction(mFailed,
                                            conn.downloadstate, sUrl, "Failed");
                                }
                            }
                        });
                    } else {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    // On an exception no callback is posted; the object is just freed for reuse.
                    murlString = "";
                    mRunning = false;
                    e.printStackTrace();
                }
            }
        }
    };
}
