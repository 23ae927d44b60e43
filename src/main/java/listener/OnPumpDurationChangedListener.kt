package listener

/** What an HGPumpDurationPicker notifies when a wheel moves (it passes nothing on). */
interface OnPumpDurationChangedListener
