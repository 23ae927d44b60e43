package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ai。
 */
public interface EmptyMarkerAi extends ViewRef {}
