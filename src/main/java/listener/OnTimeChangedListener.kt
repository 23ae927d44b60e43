package listener

/** Told the hour and minute a time picker's wheels now show. */
fun interface OnTimeChangedListener {
    fun onTimeChanged(hour: Int, minute: Int)
}
