/*
 * Performs one UI update on a FeedbackFragment, chosen by kind: 0 sends language text to the page,
 * and any other kind sets tvTitle.
 */
package app.feedback.web

import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment

/**
 * 通用的UI线程更新
 */
class FeedbackUiRunnable(
    private val fragment: FeedbackFragment, private val text: String, private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Doubling backslashes before escaping quotes turns a'b\c into a\'b\\c inside the
                // single-quoted literal.
                fragment.wvFeedback.loadUrl("javascript:window.setLangConfig('" + text.replace(
                    "\\", "\\\\"
                ).replace(
                    "'", "\\'"
                ) + "')")
            }
            else -> {
                fragment.tvTitle.text = text
            }
        }
    }
}
