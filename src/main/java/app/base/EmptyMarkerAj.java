package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Aj。
 */
public interface EmptyMarkerAj extends ViewRef {}
