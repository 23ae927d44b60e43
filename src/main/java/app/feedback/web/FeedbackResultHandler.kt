/*
 * Receives activity results for FeedbackFragment, with kind choosing how they are read: 0 for a
 * file pick, 1 for a capture from the camera or a file chooser, and any other value for a
 * permission request map. File results complete fragment.filePathCallback. A camera permission
 * denial opens a HintDialog whose buttons are FeedbackClickHandler kinds 3 to 6, and these
 * complete the callback with null or launch the request again. The kind must match the launcher's
 * result type, or the cast throws ClassCastException.
 */
package app.feedback.web

import android.Manifest
import android.app.Activity.RESULT_OK
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import compat.PermissionUtils
import app.util2.LocaleText
import app.util2.StringKey

/**
 * 通用的ActivityResultCallback
 */
class FeedbackResultHandler(
    private val fragment: FeedbackFragment,
    private val kind: Int
) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when (kind) {
            0 -> onActivityResultPickFile(result as ActivityResult)
            1 -> onActivityResultCapture(result as ActivityResult)
            else -> onActivityResultRequestPerm(result as Map<String, Boolean>)
        }
    }

    /**
     * 返回包含内容或文件路径的结果，该结果使用 Uri 存储每个所选项目。
     */
    private fun onActivityResultPickFile(obj: ActivityResult) {
        // parseResult gives null when the picker did not return RESULT_OK, so a cancelled pick
        // completes the callback with null.
        fragment.filePathCallback?.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(
                obj.resultCode,
                obj.data
            )
        )
    }

    /**
     * 此回调接收来自相机和文件选择器的结果
     */
    private fun onActivityResultCapture(obj: ActivityResult) {
        val data = obj.data
        val resultCode = obj.resultCode
        val callback = fragment.filePathCallback
        if (callback != null) {
            // RESULT_OK with no data URI is read as a camera shot; a camera app returning OK with
            // an empty intent delivers cameraImageUri as a one-element array.
            if (resultCode == RESULT_OK && data?.data == null) {
                // resultCode RESULT_OK 结合data?.getData() == null 表示拍照 此时data?.data对象没有值
                if (fragment.cameraImageUri != null){
                    callback.onReceiveValue(arrayOf(fragment.cameraImageUri!!))
                    // Returning here stops the callback from receiving a second value below.
                    return
                }
            }
            callback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode, data
                )
            )
        }
    }

    private fun onActivityResultRequestPerm(obj: Map<String, Boolean>) {
        if (obj.containsKey(Manifest.permission.CAMERA)) {
            // One false entry is enough to count as a denial; when every value is true, the else
            // branch hands off to the fragment.
            if (obj.containsValue(false)) {
                val refusedPermissionList: MutableMap<String, Boolean> = mutableMapOf()
                for (entry in obj) {
                    if (!(entry.value)) {
                        refusedPermissionList.put(entry.key, entry.value)
                    }
                }
                var neverAskAgain = false
                for (entry in refusedPermissionList) {
                    // One denied permission for which shouldShowRationale returns false sets
                    // neverAskAgain; for {CAMERA=false} with no rationale, the settings dialog is
                    // chosen.
                    if (!PermissionUtils.shouldShowRationale(fragment.requireActivity(), entry.key)) {
                        neverAskAgain = true
                    }
                }
                if (neverAskAgain) {
                    DialogBuilder(fragment.hostContext).apply {
                        setMessage(LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT))
                        setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                            FeedbackClickHandler(fragment, 3))
                        setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                            FeedbackClickHandler(fragment, 4))
                        // Because the dialog can only be left through a button, one of the click
                        // handlers always runs for it.
                        setCancelable(false)
                    }.show()
                } else {
                    DialogBuilder(fragment.hostContext).apply {
                        setMessage(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
                        setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                            FeedbackClickHandler(fragment, 5))
                        setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            FeedbackClickHandler(fragment, 6))
                        setCancelable(false)
                    }.show()
                }
            } else {
                fragment.requestCameraPermission()
            }
        }
    }
}
