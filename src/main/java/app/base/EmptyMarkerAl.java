package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Al。
 */
public interface EmptyMarkerAl extends ViewRef {}
