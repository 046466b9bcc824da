/*
 * Keeps one application context in a static field, which init sets.
 */
package com.fenravio.ebikeapp3.module.util;

import android.content.Context;

/**
 * Keeps the application context that App hands it at start, for toasts shown away from a screen.
 */
public class Toaster {
    private static Context sContext;

    public static void init(Context context) {
        // Taking the application context keeps the static field from holding on to an Activity.
        sContext = context.getApplicationContext();
    }
}
