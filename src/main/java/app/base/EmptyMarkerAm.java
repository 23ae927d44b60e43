package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Am。
 */
public interface EmptyMarkerAm extends ViewRef {}
