package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ag。
 */
public interface EmptyMarkerAg extends ViewRef {}
