package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 M。
 */
public interface EmptyMarkerM extends ViewRef {}
