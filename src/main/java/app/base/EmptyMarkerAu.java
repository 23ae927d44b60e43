package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Au。
 */
public interface EmptyMarkerAu extends ViewRef {}
