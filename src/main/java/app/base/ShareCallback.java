/*
 * A no-argument completion signal plus a message string passed to notifyMessage.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 分享回调接口。
 */
public interface ShareCallback extends ViewRef {
    void complete();
    void notifyMessage(String msg);
}
