/*
 * Dispatches taps on the FAQ screen and its permission dialogs by action code. Dialog actions
 * answer the page's pending file chooser, either with null or by repeating the camera permission
 * request. The remaining actions drive navigation and the web view.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.view.View
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment

internal class FaqClickHandler(private val fragment: FaqFragment, private val action: Int) : Function1<Any?, Unit> {

	override fun invoke(it: Any?) {
		when (action) {
			0 -> {
				it as InfoDialog
				// Passing null resolves the chooser as cancelled; actions 2 and 4 do the same for
				// the other dialogs.
				fragment.filePathCallback?.onReceiveValue(null)
			}
			
			1 -> {
				it as InfoDialog
				fragment.requestPermissionLaunch.launch(fragment.cameraPermissions)
			}
			
			2 -> {
				it as InfoDialog
				fragment.filePathCallback?.onReceiveValue(null)
			}
			
			3 -> {
				it as InfoDialog
				fragment.getHostContext().let {
					val packageURI = Uri.fromParts("package", it.packageName, null)
					val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						data = packageURI
					}
					// If the settings screen cannot be opened, the error is only printed, and the
					// chooser is still cancelled below either way.
					try {
						it.startActivity(intent)
					} catch (e : Exception) {
						e.printStackTrace()
					}
				}
				fragment.filePathCallback?.onReceiveValue(null)
			}
			
			4 -> {
				it as InfoDialog
				fragment.filePathCallback?.onReceiveValue(null)
			}
			
			5 -> {
				it as InfoDialog
				fragment.requestPermissionLaunch.launch(fragment.cameraPermissions)
			}
			
			6 -> {
				// Steps back through the web view's own history before leaving the screen.
				if (fragment.wvFAQ.canGoBack()) {
					fragment.wvFAQ.goBack()
				} else {
					fragment.popBackStack()
				}
			}
			
			7 -> {
				fragment.popBackStack()
			}
			
			8 -> {
				fragment.wvFAQ.reload()
				fragment.wvFAQ.visibility = View.VISIBLE
				fragment.rlWebErr.visibility = View.GONE
			}
			
			else -> {
				fragment.startFragment(FeedbackFragment())
			}
		}
	}
}
