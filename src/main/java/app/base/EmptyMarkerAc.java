package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ac。
 */
public interface EmptyMarkerAc extends ViewRef {}
