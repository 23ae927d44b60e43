package sydaTra

import errors.ExceptionFormatter
import app.util2.Logger2
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment

// Uncaught exception handler that logs the stack trace
class WiredDeviceCrashHandler(
    private val fragment: AddWiredMainDeviceFragment
) : Thread.UncaughtExceptionHandler {
    /**
     * Only logs the error with the fragment's tag. It neither rethrows nor recovers, so the
     * failing thread still ends.
     */
    override fun uncaughtException(thread: Thread, error: Throwable) {
        // Log the uncaught exception
        val tag = fragment.logTag
        val errorMsg = ExceptionFormatter.format(error)
        Logger2.logError(tag, errorMsg)
    }
}
