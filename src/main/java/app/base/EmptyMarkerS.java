package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 S。
 */
public interface EmptyMarkerS extends ViewRef {}
