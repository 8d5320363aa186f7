/*
 * Wraps the background callable and, once it completes, turns the outcome into a message for the
 * owner's uiHandler. Success sends what 2 with the result, a thrown failure sends what 3, and
 * cancellation only logs and sends nothing.
 */
package cn.com.prinofen.connect.api;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * FutureTask子类
 */
final class ConnectTask extends FutureTask {
    private BackgroundTask owner;

    /**
     * @param owner
     *        the main class
     * @param callable
     *        the main work
     */
    ConnectTask(final BackgroundTask owner, final Callable callable) {
        super(callable);
        this.owner = owner;
    }

    @Override
    protected final void done() {
        Object result = null;
        try {
            // done runs after completion, so get returns without waiting. If get is interrupted
            // anyway, result stays null and null is still delivered as a success.
            result = this.get();
        } catch (final InterruptedException e) {
            Log.w("ConnectTask", e);
        } catch (final ExecutionException e) {
            // Sends the cause, meaning the exception doInBackground threw, not the
            // ExecutionException wrapper. The return skips the success message.
            this.owner.uiHandler.obtainMessage(3, e.getCause()).sendToTarget();
            return;
        } catch (final CancellationException e) {
            Log.d("ConnectTask", "CancellationException");
            return;
        } catch (final Throwable t) {
            throw new RuntimeException("An error occured while executing doInBackground()", t);
        }
        this.owner.uiHandler.obtainMessage(2, result).sendToTarget();
    }
}
