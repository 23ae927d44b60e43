package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 D。
 */
public interface EmptyMarkerD extends ViewRef {}
