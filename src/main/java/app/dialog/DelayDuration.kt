package app.dialog

/** The rain-delay choices of RainDelaySelectDialog under the name callers use. */
typealias DelayDuration = com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
