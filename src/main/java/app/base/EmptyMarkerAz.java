package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Az。
 */
public interface EmptyMarkerAz extends ViewRef {}
