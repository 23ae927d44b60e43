/*
 * Routes activity results for the FAQ web view by action code. Actions 0 and 1 hand a file pick or
 * camera capture back to the web page's pending file chooser callback. The permission action
 * either opens the camera or shows a dialog whose buttons are FaqClickHandler instances, which
 * finish the chooser flow.
 */
package app.feedback.web

import android.Manifest
import android.app.Activity
import android.webkit.WebChromeClient
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.util2.LocaleText
import app.util2.StringKey
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import compat.PermissionUtils
import java.util.LinkedHashMap

/**
 * Actions 0 and 1 expect an ActivityResult (result code and data). Any other action expects a
 * map from permission name to granted flag.
 */
internal class FaqActivityResultHandler(private val fragment: FaqFragment, private val action: Int) : ActivityResultCallback<Any?> {

	override fun onActivityResult(it: Any?) {
		when (action) {
			0 -> {
				it as ActivityResult
				// parseResult turns the result code and intent into the uri array the page
				// receives, or null when the pick was cancelled.
				fragment.filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.resultCode, it.data))
			}
			
			1 -> {
				it as ActivityResult
				val data = it.data
				val resultCode = it.resultCode
				// With no pending callback the result is dropped, since there is no page request
				// to answer.
				if (fragment.filePathCallback != null) {
					// A camera capture returns no data; use the prepared output uri instead
					if (resultCode == Activity.RESULT_OK && data?.data == null) {
						val photoUri = fragment.photoUri
						if (photoUri != null) {
							fragment.filePathCallback?.onReceiveValue(arrayOf(photoUri))
							return
						}
					}
					fragment.filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
				}
			}
			
			else -> {
				// Results that have no CAMERA entry are ignored entirely.
				it as Map<String, Boolean>
				if (it.containsKey(Manifest.permission.CAMERA)) {
					// Keeps only the denied entries; when every permission was granted the value
					// is null and the camera opens directly.
					val permissions = if (it.containsValue(false)) {
						LinkedHashMap(it.filter { !(it.value) })
					} else null
					
					if (permissions != null) {
						// Set when a denied permission can no longer be requested from the user
						var bl = false
						for ((key) in permissions) {
							// If a rationale can still be shown, the user can be asked again, so
							// bl stays false for that permission.
							if (PermissionUtils.shouldShowRationale(fragment.requireActivity(), key)) {
							} else {
								bl = true
							}
						}
						
						// One permanently denied entry is enough to send the user to settings
						// (handlers 2 and 3); otherwise the dialog offers a new request (handlers
						// 4 and 5).
						if (bl) {
							val builder = HintDialog.DialogBuilder(fragment.getHostContext())
							builder.setContent(LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT))
							builder.dialog.setCancelable(false)
							builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), FaqClickHandler(fragment, 2))
							builder.setPositiveButton(
								LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
								FaqClickHandler(fragment, 3)
							)
							builder.create(false).show()
						} else {
							val builder = HintDialog.DialogBuilder(fragment.getHostContext())
							builder.setContent(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
							builder.dialog.setCancelable(false)
							builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), FaqClickHandler(fragment, 4))
							builder.setPositiveButton(
								LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
								FaqClickHandler(fragment, 5)
							)
							builder.create(false).show()
						}
					} else {
						fragment.openCamera()
					}
				}
			}
		}
	}
}
