package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 X。
 */
public interface EmptyMarkerX extends ViewRef {}
