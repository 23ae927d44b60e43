/*
 * Lets WebView page scripts read the UI configuration as a JSON string.
 */
package app.splash;

import android.webkit.JavascriptInterface;

import app.util2.UiConfigHolder;

public final class JsBridge {
    @JavascriptInterface
    public final String getUiConfig() {
        return UiConfigHolder.getUiConfigJson();
    }
}
