/*
 * One no-argument onReload callback for a ViewRef implementation.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 重新加载回调接口。
 */
public interface ReloadCallback extends ViewRef {
    void onReload();
}
