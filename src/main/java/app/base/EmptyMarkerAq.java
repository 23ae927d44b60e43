package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Aq。
 */
public interface EmptyMarkerAq extends ViewRef {}
