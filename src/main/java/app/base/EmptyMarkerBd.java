package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Bd。
 */
public interface EmptyMarkerBd extends ViewRef {}
