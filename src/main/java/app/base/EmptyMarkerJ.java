package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 J。
 */
public interface EmptyMarkerJ extends ViewRef {}
