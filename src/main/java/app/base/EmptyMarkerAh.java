package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ah。
 */
public interface EmptyMarkerAh extends ViewRef {}
