package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ae。
 */
public interface EmptyMarkerAe extends ViewRef {}
