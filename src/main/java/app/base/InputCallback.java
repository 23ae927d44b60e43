/*
 * Delivers the current text as a String, or a no-argument cancel.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 输入回调接口。
 */
public interface InputCallback extends ViewRef {
    void onTextChanged(String text);
    void onCancel();
}
