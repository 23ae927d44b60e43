package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Av。
 */
public interface EmptyMarkerAv extends ViewRef {}
