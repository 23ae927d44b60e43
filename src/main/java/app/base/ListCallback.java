/*
 * List updates passed as ArrayLists with no element type; onPageLoaded adds an int page number,
 * and onRefresh carries nothing.
 */
package app.base;

import java.util.ArrayList;

import app.mvp.ViewRef;

/**
 * 列表事件回调。
 */
public interface ListCallback extends ViewRef {
    void onItemsChanged(ArrayList items);
    void onPageLoaded(int page, ArrayList items);
    void onDevicesLoaded(ArrayList devices);
    void onResultsReady(ArrayList results);
    void onRefresh();
}
