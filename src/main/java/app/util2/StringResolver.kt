package app.util2

import android.os.Handler
import android.os.Looper
import java.util.Date

/**
 * RegionConfig.helper runs the splash and language tasks on the main thread through an instance;
 * the companion reads the language packs through LocaleText.
 */
class StringResolver {

    private val handler = Handler(Looper.getMainLooper())

    // Runs the task at once when called on the main thread, else posts it there.
    fun execute(task: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) task() else handler.post { task() }
    }

    // Always posted, so the task runs after the caller returns.
    fun post(task: () -> Unit) {
        handler.post { task() }
    }

    companion object {
        fun getText(key: StringKey): String = LocaleText.getText(key)

        fun getString(key: StringKey): String = LocaleText.getText(key)

        fun getWarningCodeText(code: Int): String = LocaleText.getWarningCodeText(code)

        fun getAddDeviceTimeoutHint(mode: Int, deviceName: String): String =
            LocaleText.getAddDeviceTimeoutHint(mode, deviceName)

        fun formatDateTimeShort(dateFormat: Int?, date: Date, is24Hours: Boolean = true): String =
            LocaleText.formatDateTimeShort(dateFormat, date, is24Hours)
    }
}
