/*
 * Runs the owning task's doInBackground with the params stored on this callable, after lowering
 * the executing thread to background priority, and returns its result.
 */
package cn.com.prinofen.connect.api;

import android.os.Process;

final class BackgroundCallable extends ParamCallable {
    private BackgroundTask owner;

    BackgroundCallable(BackgroundTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final Object call() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        return owner.doInBackground(this.params);
    }
}
