package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 R。
 */
public interface EmptyMarkerR extends ViewRef {}
