package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ab。
 */
public interface EmptyMarkerAb extends ViewRef {}
