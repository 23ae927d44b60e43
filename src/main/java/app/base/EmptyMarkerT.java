package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 T。
 */
public interface EmptyMarkerT extends ViewRef {}
