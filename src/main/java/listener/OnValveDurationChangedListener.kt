package listener

/** What HGValveDurationPicker keeps as its listener; it calls nothing on it. */
interface OnValveDurationChangedListener
