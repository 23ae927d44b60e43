/*
 * Handles the results of the image-source and permission requests for BackgroundSelectFragment,
 * and the kind fixed at construction decides how p1 is cast. A picked album image or a successful
 * camera shot goes to ImagePickerUtils.cropImage, with crop mode 3 when isModule is set and 1
 * otherwise. A permission result that has the camera among its keys leads to openCamera or a
 * camera hint; any other leads to openAlbum or an album hint.
 */
package app.device.handler

import android.Manifest
import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import app.text.UiHelpers
import app.util2.ImagePickerUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Activity result callbacks of [BackgroundSelectFragment]; [kind] selects which one this instance runs.
 */
class BackgroundSelectListener(
    private val fragment: BackgroundSelectFragment,
    private val kind: Int
) : ActivityResultCallback<Any?> {


	override fun onActivityResult(p1: Any?) {
		when (kind) {
			0 -> {
				(p1 as Uri?)?.let {
					// A null Uri, as when nothing was picked, does nothing.
					if (!fragment.isModule) ImagePickerUtils.cropImage(fragment, it, 1)
					else ImagePickerUtils.cropImage(fragment, it, 3)
				}
			}
			1 -> (p1 as ActivityResult).run {
				if (resultCode == Activity.RESULT_OK) {
					// The returned intent's Uri wins when present; otherwise the existing
					// cameraOutputUri is kept. If both are null, no crop starts, and results other
					// than RESULT_OK are ignored.
					fragment.cameraOutputUri = data?.data ?: fragment.cameraOutputUri
					fragment.cameraOutputUri?.let { outputUri ->
						if (!fragment.isModule) ImagePickerUtils.cropImage(fragment, outputUri, 1)
						else ImagePickerUtils.cropImage(fragment, outputUri, 3)
					}
				}
			}
			else -> (p1 as Map<String, Boolean>).run {
				if (containsKey(Manifest.permission.CAMERA)) {
					// Builds text such as "android.permission.CAMERA: true," for each entry, used
					// only for the log.
					var results = ""
					keys.forEach {
						results += ("$it: ${get(it)},")
					}
					UiHelpers.logMessage("keys: ", results, Logger2.instance, fragment.logTag)
					if (containsValue(false)) {
						val deniedData = filter { item -> !item.value }
						// no rationale to show means the user asked not to be asked again
						var deniedPermanently = false
						deniedData.forEach { (item, _) ->
							if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), item)) {
								deniedPermanently = true
							}
						}
						// If any denied permission cannot be asked again, the hint's button uses
						// BackgroundSelectAction kind 6; otherwise it uses kind 7. The album path
						// below uses kinds 0 and 1.
						if (deniedPermanently) {
							HintDialog.DialogBuilder(fragment.hostContext).run {
								setMessage(LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT))
								setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT), BackgroundSelectAction(fragment, 6))
								create(false)
							}.show()
						} else {
							HintDialog.DialogBuilder(fragment.hostContext).run {
								setMessage(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
								setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), BackgroundSelectAction(fragment, 7 ))
								create(false)
							}.show()
						}
					} else {
						// The camera opens only when every requested permission was granted.
						fragment.openCamera()
					}
				} else {
					if (containsValue(false)) {
						val deniedData = filter { item -> !item.value }
						// no rationale to show means the user asked not to be asked again
						var deniedPermanently = false
						deniedData.forEach { (item, _) ->
							if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), item)) {
								deniedPermanently = true
							}
						}
						if (deniedPermanently) {
							HintDialog.DialogBuilder(fragment.hostContext).run {
								setMessage(LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT))
								setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT), BackgroundSelectAction(fragment, 0))
								create(false)
							}.show()
						} else {
							HintDialog.DialogBuilder(fragment.hostContext).run {
								setMessage(LocaleText.getText(StringKey.ANDROID_GET_ALBUM_PERM_HINT))
								setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), BackgroundSelectAction(fragment, 1))
								create(false)
							}.show()
						}
					} else {
						fragment.openAlbum()
					}
				}
			}
		}
	}
}
