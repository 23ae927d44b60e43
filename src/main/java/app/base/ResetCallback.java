/*
 * A ViewRef with a single no-argument onReset callback.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 重置回调接口 — "重置"事件通知。
 */
public interface ResetCallback extends ViewRef {
    void onReset();
}
