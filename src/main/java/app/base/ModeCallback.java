/*
 * Receives a selected RainDelaySelectDialog.DelayDuration, or a no-argument onModeClear.
 */
package app.base;

import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration;

import app.mvp.ViewRef;

/**
 * 模式回调接口。
 */
public interface ModeCallback extends ViewRef {
    void onModeSelected(DelayDuration delay);
    void onModeClear();
}
