package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Bb。
 */
public interface EmptyMarkerBb extends ViewRef {}
