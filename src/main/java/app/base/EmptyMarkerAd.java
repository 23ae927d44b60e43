package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ad。
 */
public interface EmptyMarkerAd extends ViewRef {}
