/*
 * Five ViewRef callbacks: dismiss, cancel, changed text, a pair status string with a device id,
 * and a warning message.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 消息回调接口。
 */
public interface MessageCallback extends ViewRef {
    void onDismiss();
    void onCancel();
    void onTextChanged(String text);
    void onPairResult(String pairStatus, String deviceId);
    void onWarning(String message);
}
