// Stand-in for the unserved vivo push SDK's log utility (com.vivo.push.util): writes to the Android log.
// Own code written from its one caller.
package com.vivo.push.util;

import android.util.Log;

public final class p_2 {
    private p_2() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
