package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 L。
 */
public interface EmptyMarkerL extends ViewRef {}
