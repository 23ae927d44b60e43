package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ay。
 */
public interface EmptyMarkerAy extends ViewRef {}
