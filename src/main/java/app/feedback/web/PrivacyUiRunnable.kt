package app.feedback.web

import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment
import app.text.TextReplace

/**
 * Mode 0 passes [text] to the page as language config, any other mode shows it as the title.
 */
class PrivacyUiRunnable(
    val fragment: PrivacyAndAgreementFragment,
    val text: String,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // Backslashes, then single quotes, are escaped so [text] stays inside the
            // single-quoted JavaScript string argument.
            0 -> fragment.wvContent.loadUrl("javascript:window.setLangConfig('${TextReplace.replaceLiteral(TextReplace.replaceLiteral(text, "\\", "\\\\"), "'", "\\'")}')")
            else -> fragment.tvTitle.text = text
        }
    }
}
