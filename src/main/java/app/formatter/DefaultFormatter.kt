package app.formatter

import formatter.NumberItems

/** Wheel items of a whole-number correction, -20 .. 20, shown as they are (kind 5). */
class DefaultFormatter(val kind: Int) : NumberItems({ -20 }, { 20 })
