package app.base

import app.dialog.DelayDuration
import app.mvp.ViewRef

/**
 * The screen that DeviceCommandPresenter sends device commands for (the plan list): it shows the
 * rain-delay result and rebuilds itself when device data changes.
 */
interface DeviceCommandView : ViewRef {
    fun showRainDelayHint(option: DelayDuration?)

    fun onDataUpdated()
}
