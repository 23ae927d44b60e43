package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ap。
 */
public interface EmptyMarkerAp extends ViewRef {}
