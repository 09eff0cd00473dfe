/*
 * Handler whose messages each carry a Runnable in obj; it runs that Runnable on the handler's
 * looper thread and logs any exception, so the loop keeps going.
 */
package com.inmobi.androidsdk.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AdMessageHandler extends Handler {
    final LooperSetupRunnable looperTask;

    AdMessageHandler(LooperSetupRunnable looperSetupRunnable) {
        this.looperTask = looperSetupRunnable;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // A non-Runnable or null obj throws here and is caught and logged below.
            Runnable runnable = (Runnable) msg.obj;
            runnable.run();
        } catch (Exception e) {
            Log.w("inmobiandroidwebsdk", "Caught exception while downloading and displaying ad", e);
        }
    }
}
