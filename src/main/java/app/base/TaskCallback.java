/*
 * One no-argument complete callback, a distinct type from CompleteCallback and ShareCallback.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 任务回调接口。
 */
public interface TaskCallback extends ViewRef {
    void complete();
}
