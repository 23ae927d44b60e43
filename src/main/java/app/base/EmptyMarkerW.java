package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 W。
 */
public interface EmptyMarkerW extends ViewRef {}
