/*
 * Keeps one eagerly created PushManager, reached through instance(); its init call stores the
 * given root Activity in a private field.
 */
package com.ixronia.Balloon.push;

import android.app.Activity;

public class PushManager {
    @SuppressWarnings("unused")
    private Activity mRootActivity = null;

    private static final PushManager manager = new PushManager();

    private PushManager() {
    }

    public static PushManager instance() {
        return manager;
    }

    public void init(Activity root) {
        mRootActivity = root;
    }
}
