package com.inmobi.androidsdk.impl;

import android.os.Handler;

/**
 * A handler holder class for helping create and obtain Android {@link android.os.Handler}s in a thread
 */
class HandlerHolder {
    Handler handler;

    void start() {
        new Thread(new LooperSetupRunnable(this)).start();
    }

    Handler getHandler() {
        return handler;
    }
}
