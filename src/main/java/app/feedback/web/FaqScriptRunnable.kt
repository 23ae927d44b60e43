package app.feedback.web

import com.lorrotor.ralnolix.ui.fragment.FaqFragment

internal class FaqScriptRunnable(private val fragment: FaqFragment, private val str: String, private val action: Int) : Runnable {

	override fun run() {
		when (action) {
			0 -> {
				// Backslashes, then single quotes, are escaped so the text stays inside the
				// JavaScript string literal.
				fragment.wvFAQ.loadUrl("javascript:window.setLangConfig('" + str.replace("\\", "\\\\").replace("'", "\\'") + "')")
			}
			
			1 -> {
				// Backslashes are escaped before quotes. The reverse order would double the
				// backslashes added for the quotes.
				fragment.wvFAQ.loadUrl("javascript:window.feedback.sendUnReadFeedback('${str.replace("\\", "\\\\").replace("'", "\\'")}')")
			}
			
			else -> {
				fragment.tvTitle.text = str
			}
		}
	}
}
