/*
 * Implements press twice to exit. The first ShowToast call stores a context and a hint. A
 * background thread that polls every 100 ms posts the toast to the handler's thread and keeps
 * showing true for 2 seconds. A second call within that window destroys the app wall and kills the
 * process. Callers and the polling thread share state only through the static fields.
 */
package com.ixronia.Balloon.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ixronia.Balloon.Appwall.AppwallManager;

public class ExitToastHandler {

    private final static ExitToastHandler manager = new ExitToastHandler();
    private static Thread mThread;
    private final Handler mHandler;

    private static volatile boolean showing = false;
    private static Context ctx = null;
    
    private static volatile String hint = "";

    public ExitToastHandler() {

        // The Handler binds to the looper of the thread that first loads this class, so that
        // thread needs a looper, usually the main thread, for the toast to be shown there.
        mHandler = new Handler();
        mThread = new Thread(new TaskHandler());
        mThread.start();
    }

    public static ExitToastHandler instance() {
        return manager;
    }

    // A second call while the hint is still showing exits the app.
    public void ShowToast(Context context, String hintString) {
        if (!showing) {
        	ctx = context;
        	hint = hintString;
        } else {
            AppwallManager.instance().DestroyAppwall();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    class TaskHandler implements Runnable {
        public void run() {
            try {
                while (true) {
                    if (hint.length() > 0) {
                        showing = true;
                        mHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(ctx, hint, Toast.LENGTH_SHORT).show();
                            }

                        });
                        Thread.sleep(2000);
                        hint = "";
                        showing = false;
                    } else {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
