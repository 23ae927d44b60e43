package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ao。
 */
public interface EmptyMarkerAo extends ViewRef {}
