package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Aw。
 */
public interface EmptyMarkerAw extends ViewRef {}
