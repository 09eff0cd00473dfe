/*
 * Prepares a looper on the running thread, stores an AdMessageHandler bound to it in the holder,
 * then loops.
 */
package com.inmobi.androidsdk.impl;

import android.os.Looper;

class LooperSetupRunnable implements Runnable {
    final HandlerHolder holder;

    LooperSetupRunnable(final HandlerHolder handlerHolder) {
        this.holder = handlerHolder;
    }

    @Override
    public void run() {
        Looper.prepare();
        holder.handler = new AdMessageHandler(this);
        // Released before loop(), which blocks, so that getHandler callers can wake.
        holder.handlerReady.countDown();
        Looper.loop();
    }
}
