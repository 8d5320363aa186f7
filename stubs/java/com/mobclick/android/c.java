/*
 * Stand-in for the analytics SDK's obfuscated entry point (the SDK can't be had).
 * c starts the SDK; it does nothing here.
 */
package com.mobclick.android;

import android.content.Context;

public class c {

    public static void c(Context context) {
    }
}
