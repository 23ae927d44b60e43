// Stand-in for the unserved jenly LogX library (com.king.logx): a formatting logger over the Android log.
// Own code written from the callers; called members only.
package com.king.logx;

import android.util.Log;

public final class LogX {
    private static final String TAG = "LogX";

    private LogX() {
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(TAG, args.length == 0 ? message : String.format(message, args), t);
    }

    public static void w(Throwable t) {
        Log.w(TAG, String.valueOf(t.getMessage()), t);
    }
}
