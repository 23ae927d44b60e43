package result

import androidx.activity.result.ActivityResultCallback

/**
 * The result of a settings screen AddAutoWifiFragment opened (Bluetooth enable; kind 28). It holds
 * nothing of the page, so the result itself is not used: the page checks the state again when it
 * resumes.
 */
class SettingsResultCallback(private val kind: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {}
}
