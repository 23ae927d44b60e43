/*
 * A ViewRef with a single no-argument onExit callback that returns nothing.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 退出回调接口 — "退出"事件。
 */
public interface ExitCallback extends ViewRef {
    void onExit();
}
