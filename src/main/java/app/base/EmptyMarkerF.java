package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 F。
 */
public interface EmptyMarkerF extends ViewRef {}
