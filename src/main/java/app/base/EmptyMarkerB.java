package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 B。
 */
public interface EmptyMarkerB extends ViewRef {}
