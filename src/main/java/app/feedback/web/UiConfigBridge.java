package app.feedback.web;

import android.webkit.JavascriptInterface;

import app.util2.UiConfigHolder;

// Exposes the UI configuration to JavaScript running in a web view.
public final class UiConfigBridge {

    /**
     * The annotation is what lets JavaScript in the web view call this method.
     */
    @JavascriptInterface
    public final String getUiConfig() {
        return UiConfigHolder.getUiConfigJsonString();
    }
}
