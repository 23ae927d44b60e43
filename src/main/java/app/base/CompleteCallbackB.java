/*
 * Same complete callback as CompleteCallback, but a distinct type: implementing one does not
 * satisfy the other.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 完成回调接口 B。
 */
public interface CompleteCallbackB extends ViewRef {
    void complete();
}
