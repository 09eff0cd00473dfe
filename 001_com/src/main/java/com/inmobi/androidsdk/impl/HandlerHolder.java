package com.inmobi.androidsdk.impl;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * A handler holder class for helping create and obtain Android {@link android.os.Handler}s in a thread
 */
class HandlerHolder {
    Handler handler;
    /**
     * Counted down once, only after the handler is set.
     */
    final CountDownLatch handlerReady = new CountDownLatch(1);

    void start() {
        new Thread(new LooperSetupRunnable(this)).start();
    }

    /**
     * Wait until the thread started by {@link #start()} has made the handler
     *
     * @return the handler
     */
    Handler getHandler() {
        // Blocks forever if start() was never called. If interrupted, it restores the flag and may
        // return null.
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }
}
