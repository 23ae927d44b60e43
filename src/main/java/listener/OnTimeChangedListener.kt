package listener

/** Told the time an HGTimePicker shows whenever one of its wheels moves, in 24-hour form. */
interface OnTimeChangedListener {
    fun onTimeSet(hour: Int, minute: Int)

    /** The picker's call, under the name it uses. */
    fun onTimeChanged(hour: Int, minute: Int) = onTimeSet(hour, minute)
}
