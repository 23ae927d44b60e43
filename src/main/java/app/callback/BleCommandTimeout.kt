package app.callback

/**
 * A BLE command's wait: run when the wait times out (TimerThread), cancelled when it ends early.
 */
interface BleCommandTimeout : Runnable {
    fun onCancel()
}
