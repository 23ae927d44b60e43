/*
 * One no-argument onRefresh callback for a ViewRef implementation.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 刷新回调接口。
 */
public interface RefreshCallback extends ViewRef {
    void onRefresh();
}
