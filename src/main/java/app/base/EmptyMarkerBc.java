package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Bc。
 */
public interface EmptyMarkerBc extends ViewRef {}
