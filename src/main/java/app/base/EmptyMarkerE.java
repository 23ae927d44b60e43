package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 E。
 */
public interface EmptyMarkerE extends ViewRef {}
