/*
 * Dispatches ConnectTask's messages on the looper of the thread that built the task. what 2 passes
 * the result to onResult, what 3 handles the failure cause, and other what values are ignored.
 */
package cn.com.prinofen.connect.api;

import android.os.Handler;
import android.os.Message;

import cn.com.prinofen.connect.error.PrinofenException;

final class ResultHandler extends Handler {
    private BackgroundTask owner;

    ResultHandler(BackgroundTask owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            owner.onResult(msg.obj);
            break;
        case 3:
            // Only PrinofenException reaches onError. Any other cause is just printed.
            if (msg.obj instanceof PrinofenException) {
                owner.onError((PrinofenException) msg.obj);
            } else {
                // A cause that is not a PrinofenException never reaches onError, so the task's
                // owner hears nothing about it.
                Exception e = (Exception) msg.obj;
                e.printStackTrace();
            }
            break;
        }
    }
}
