package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 K。
 */
public interface EmptyMarkerK extends ViewRef {}
