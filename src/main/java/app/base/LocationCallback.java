package app.base;

import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration;

import app.mvp.ViewRef;

/**
 * 位置回调接口。
 */
public interface LocationCallback extends ViewRef, DeviceCommandView {
    /**
     * Takes DelayDuration, the same type that ModeCallback.onModeSelected receives.
     */
    void onLocationPicked(DelayDuration result);
    void complete();

    /** The same two steps under the names DeviceCommandPresenter calls them by. */
    @Override default void showRainDelayHint(DelayDuration result) { onLocationPicked(result); }
    @Override default void onDataUpdated() { complete(); }
}
