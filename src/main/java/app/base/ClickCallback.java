/*
 * A ViewRef with one no-argument dismiss callback that returns nothing.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 点击回调接口。
 */
public interface ClickCallback extends ViewRef {
    void dismiss();
}
