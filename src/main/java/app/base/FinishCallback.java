/*
 * One no-argument onFinish callback; implementers receive no data with it.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 完成回调接口 — "完成"事件通知。
 */
public interface FinishCallback extends ViewRef {
    void onFinish();
}
