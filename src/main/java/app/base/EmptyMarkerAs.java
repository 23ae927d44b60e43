package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 As。
 */
public interface EmptyMarkerAs extends ViewRef {}
