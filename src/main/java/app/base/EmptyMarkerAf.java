package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Af。
 */
public interface EmptyMarkerAf extends ViewRef {}
