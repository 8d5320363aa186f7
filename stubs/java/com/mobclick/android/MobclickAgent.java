/*
 * Stand-in for the analytics SDK that the screens call (the SDK can't be had).
 * It records nothing and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
