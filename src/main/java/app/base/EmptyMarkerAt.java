package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 At。
 */
public interface EmptyMarkerAt extends ViewRef {}
