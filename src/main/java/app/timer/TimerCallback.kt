package app.timer

/** Told when a queued message's reply timer runs out, or when the message is dropped unsent. */
interface TimerCallback {
    fun onTimeout()

    fun onCancel()
}
