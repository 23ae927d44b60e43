package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 O。
 */
public interface EmptyMarkerO extends ViewRef {}
