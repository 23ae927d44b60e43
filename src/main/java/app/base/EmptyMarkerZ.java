package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Z。
 */
public interface EmptyMarkerZ extends ViewRef {}
