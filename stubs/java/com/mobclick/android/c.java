/*
 * Stand-in for the analytics SDK's obfuscated entry points (the SDK can't be had).
 * a logs an event, c starts the SDK; both do nothing here.
 */
package com.mobclick.android;

import android.content.Context;

public class c {

    public static void a(Context context, String eventId, String label) {
    }

    public static void c(Context context) {
    }
}
