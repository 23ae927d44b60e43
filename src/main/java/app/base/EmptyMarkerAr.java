package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ar。
 */
public interface EmptyMarkerAr extends ViewRef {}
