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
                // Single quotes are escaped so the text stays inside the quoted JavaScript
                // argument.
                fragment.webView.loadUrl("javascript:window.setLangConfig('" + text.replace("'", "\\'") + "')")
            }

            else -> {
                fragment.tvTitle.text = text
            }
        }
    }
}
