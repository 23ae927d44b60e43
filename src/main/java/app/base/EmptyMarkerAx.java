package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ax。
 */
public interface EmptyMarkerAx extends ViewRef {}
