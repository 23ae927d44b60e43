package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 I。
 */
public interface EmptyMarkerI extends ViewRef {}
