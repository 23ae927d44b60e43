/*
 * Dismiss listener for AddDeviceScanCodeActivity dialogs that resumes image analysis when the
 * camera permission check returns 0. Kind 0 differs from the rest: without that result it calls
 * checkCameraPermission. Kinds 1, 2 and any other value then do nothing.
 */
package app.splash

import android.Manifest
import android.content.DialogInterface
import app.anim.PermissionChecker
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity

class ScanCodeDismissListener(
    private val activity: AddDeviceScanCodeActivity,
    private val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        when (kind) {
            0 -> {
                // Kind 0 passes the activity's context to the check, while the other kinds pass
                // the activity itself.
                if (PermissionChecker.checkPermission(activity.getContext(), Manifest.permission.CAMERA) == 0) {
                    activity.mCameraScan.setAnalyzeImage(true)
                } else {
                    activity.checkCameraPermission()
                }
            }
            1 -> {
                if (PermissionChecker.checkPermission(activity, Manifest.permission.CAMERA) == 0) {
                    activity.mCameraScan.setAnalyzeImage(true)
                }
            }
            2 -> {
                if (PermissionChecker.checkPermission(activity, Manifest.permission.CAMERA) == 0) {
                    activity.mCameraScan.setAnalyzeImage(true)
                }
            }
            else -> {
                if (PermissionChecker.checkPermission(activity, Manifest.permission.CAMERA) == 0) {
                    activity.mCameraScan.setAnalyzeImage(true)
                }
            }
        }
    }
}
