package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 A。
 */
public interface EmptyMarkerA extends ViewRef {}
