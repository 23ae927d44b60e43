package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Q。
 */
public interface EmptyMarkerQ extends ViewRef {}
