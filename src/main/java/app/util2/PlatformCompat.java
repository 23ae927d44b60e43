/*
 * Wraps platform calls that exist only from Android 10 (API 29) onward in static methods, so
 * callers must check the SDK level before using them.
 */
package app.util2;

import android.net.ssl.SSLSockets;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;

import javax.net.ssl.SSLSocket;

public abstract class PlatformCompat {
    /**
     * Returns the accessibility service's recommended timeout, which may be longer than the given
     * one depending on the user's settings.
     */
    public static int getRecommendedTimeout(AccessibilityManager am, int originTimeoutMillis) {
        // Content flag: the UI contains interactive controls.
        final int FLAG_CONTENT_CONTROLS = 4;
        return am.getRecommendedTimeoutMillis(originTimeoutMillis, FLAG_CONTENT_CONTROLS);
    }

    public static void enforceNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }

    public static void enableSessionTickets(SSLSocket socket) {
        // Turns on TLS session-ticket resumption for this socket.
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
