package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 C。
 */
public interface EmptyMarkerC extends ViewRef {}
