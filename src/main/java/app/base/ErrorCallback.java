/*
 * Error handling on the view: a no-argument retry signal and a reason string.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 错误回调接口。
 */
public interface ErrorCallback extends ViewRef {
    void onErrorRetry();
    void onErrorMessage(String reason);
}
