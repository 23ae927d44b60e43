/*
 * A ViewRef with one callback that takes the entered name string.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 名称回调接口。
 */
public interface NameCallback extends ViewRef {
    void onNameEntered(String name);
}
