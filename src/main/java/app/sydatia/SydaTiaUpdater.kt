package app.sydatia

import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment

class SydaTiaUpdater(
    private val fragment: RouterSettingsHintFragment,
    private val text: String,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Backslashes, single quotes and line breaks are escaped so the text stays inside
                // the quoted JavaScript argument.
                fragment.webView.loadUrl("javascript:window.setLangConfig('" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "')")
            }

            else -> {
                fragment.tvTitle.text = text
            }
        }
    }
}
