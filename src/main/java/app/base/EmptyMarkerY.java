package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Y。
 */
public interface EmptyMarkerY extends ViewRef {}
