package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 U。
 */
public interface EmptyMarkerU extends ViewRef {}
