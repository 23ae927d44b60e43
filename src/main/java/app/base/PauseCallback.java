package app.base;

import app.mvp.ViewRef;

/**
 * 暂停回调接口 — "暂停"事件通知。
 */
public interface PauseCallback extends ViewRef {
    /**
     * In an Activity subclass this is also lifecycle onPause(), requiring super.onPause().
     */
    void onPause();

    /** The room asked for was added (RoomPresenter.addRoom); the page is done. */
    void onRoomAdded();
}
