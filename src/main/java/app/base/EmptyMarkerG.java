package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 G。
 */
public interface EmptyMarkerG extends ViewRef {}
