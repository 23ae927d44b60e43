package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Aa。
 */
public interface EmptyMarkerAa extends ViewRef {}
