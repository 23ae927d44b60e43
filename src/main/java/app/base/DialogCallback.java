/*
 * Paired no-argument callbacks for a dialog being shown and closed.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 对话框回调接口。
 */
public interface DialogCallback extends ViewRef {
    void onDialogShow();
    void onDialogClose();
}
