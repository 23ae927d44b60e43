package listener

/** What an HGValveDurationPicker notifies when a wheel moves (it passes nothing on). */
interface OnValveDurationChangedListener
