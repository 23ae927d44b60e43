package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 N。
 */
public interface EmptyMarkerN extends ViewRef {}
