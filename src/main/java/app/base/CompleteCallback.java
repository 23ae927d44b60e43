/*
 * A ViewRef whose only callback, complete, takes and returns nothing.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 完成回调接口。
 */
public interface CompleteCallback extends ViewRef {
    void complete();
}
