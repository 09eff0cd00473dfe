package com.inmobi.androidsdk.impl;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A non cancellable future task for use in applications
 *
 * @param <T> the result type of the callable
 */
final class NonCancellableFutureTask<T> extends FutureTask<T> {
    /**
     * Create a non-cancellable future task
     *
     * @param callable the callable to run
     */
    public NonCancellableFutureTask(Callable<T> callable) {
        super(callable);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Never cancels, so a started task always runs to completion and isDone turns true only by
        // finishing.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
