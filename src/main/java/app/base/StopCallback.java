/*
 * A ViewRef with a single no-argument onStop callback.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 停止回调接口 — "停止"事件通知。
 */
public interface StopCallback extends ViewRef {
    void onStop();
}
