package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 P。
 */
public interface EmptyMarkerP extends ViewRef {}
