package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ak。
 */
public interface EmptyMarkerAk extends ViewRef {}
