package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 An。
 */
public interface EmptyMarkerAn extends ViewRef {}
