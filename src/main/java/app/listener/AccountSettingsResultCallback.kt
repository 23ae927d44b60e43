/*
 * Handles the results that come back to an account settings screen, and picks how to read them by
 * the mode fixed at construction. Mode 0 expects a picked content Uri, mode 1 an ActivityResult,
 * and any other mode a map of permission names to grant flags. Image results go on to
 * ImagePickerUtils.cropImage. Permission results either open the camera or album on the fragment,
 * or show a HintDialog whose confirm button is handled by AccountSettingsClickHandler with an
 * action code. The result must have the type its mode expects, or the cast throws
 * ClassCastException.
 */
package app.listener

import android.app.Activity
import android.net.Uri
import compat.PermissionUtils
import androidx.activity.result.ActivityResult
import app.result.ActivityResultCallback
import app.util2.ImagePickerUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class AccountSettingsResultCallback (
    private val fragment: AccountSettingsFragment,
    private val mode: Int
) : ActivityResultCallback {

    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                // A null result passes this nullable cast, and the let below then skips cropping.
                val uri = result as Uri?
                uri?.let {
                    ImagePickerUtils.cropImage(fragment, it, 0)
                }
            }
            1 -> {
                result as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    // If the returned intent has no data Uri, the Uri already held in
                    // fragment.photoUri is used; when both are null nothing is cropped.
                    val imageUri = result.data?.data ?: fragment.photoUri
                    // Written back so photoUri always holds the Uri that was last sent to
                    // cropping.
                    fragment.photoUri = imageUri
                    imageUri?.let {
                        ImagePickerUtils.cropImage(fragment, it, 0)
                    }
                }
            }
            else -> {
                // Unchecked cast: each key is a permission name and each value says whether it was
                // granted.
                val rootView = result as MutableMap<String, Boolean>
                // The CAMERA key alone picks the camera branch, so any request without CAMERA is
                // handled as an album request.
                if (rootView.containsKey("android.permission.CAMERA")) {
                    // An empty map has no false value either, so it also counts as fully granted.
                    if (!rootView.containsValue(false)) {
                        fragment.openCamera()
                    } else {
                        // Counts denied permissions for which no rationale should be shown. For
                        // example, {CAMERA=false} with shouldShowRationale returning false gives a
                        // count of 1, so the settings hint is shown.
                        val isAlwaysDenied = rootView.entries
                            .filter { !it.value }
                            .count { !PermissionUtils.shouldShowRationale(fragment.requireActivity(), it.key) } > 0
                        if (isAlwaysDenied) { // DoNotAskAgain
                            val builder = HintDialog.DialogBuilder(fragment.hostContext)
                            builder.setMessage(LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT))
                            // The settings variant hands the confirm click to
                            // AccountSettingsClickHandler with action 5; the plain camera hint
                            // below uses action 6.
                            builder.setConfirmButton(
                                LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                                AccountSettingsClickHandler(
                                    fragment,  action = 5
                                )
                            )
                            builder.create(false).show()
                        } else {
                            val builder = HintDialog.DialogBuilder(fragment.hostContext)
                            builder.setMessage(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
                            builder.setConfirmButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                AccountSettingsClickHandler(
                                    fragment, action = 6
                                )
                            )
                            builder.create(false).show()
                        }
                    }
                } else {
                    // The album branch repeats the camera logic, using actions 7 and 8 for the two
                    // hint dialogs.
                    if (!rootView.containsValue(false)) {
                        fragment.openAlbum()
                    } else {
                        val isAlwaysDenied = rootView.entries
                            .filter { !it.value }
                            .count { !PermissionUtils.shouldShowRationale(fragment.requireActivity(), it.key) } > 0
                        if (isAlwaysDenied) { // DoNotAskAgain
                            val builder = HintDialog.DialogBuilder(fragment.hostContext)
                            builder.setMessage(LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT))
                            builder.setConfirmButton(
                                LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                                AccountSettingsClickHandler(
                                    fragment, action = 7
                                )
                            )
                            builder.create(false).show()
                        } else {
                            val builder = HintDialog.DialogBuilder(fragment.hostContext)
                            builder.setMessage(LocaleText.getText(StringKey.ANDROID_GET_ALBUM_PERM_HINT))
                            builder.setConfirmButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                AccountSettingsClickHandler(
                                    fragment, action = 8
                                )
                            )
                            builder.create(false).show()
                        }
                    }
                }
            }
        }
    }
}
