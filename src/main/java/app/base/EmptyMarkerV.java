package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 V。
 */
public interface EmptyMarkerV extends ViewRef {}
