package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 H。
 */
public interface EmptyMarkerH extends ViewRef {}
