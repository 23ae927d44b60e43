package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ba。
 */
public interface EmptyMarkerBa extends ViewRef {}
