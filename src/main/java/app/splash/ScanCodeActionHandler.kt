/*
 * Dispatches AddDeviceScanCodeActivity callbacks by kind, casting the argument to an InfoDialog or
 * View that the branch never uses. Kind 0 and any kind outside 1 to 10 launch the camera
 * permission request, and kinds 1 to 6 all resume image analysis. Kind 7 goes back, 8 switches to
 * manual code entry, 9 toggles the torch and 10 opens the app's system settings.
 */
package app.splash

import android.content.Intent
import android.net.Uri
import android.view.View
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.bundle.BundleUtils

class ScanCodeActionHandler(
    private val activity: AddDeviceScanCodeActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val dialog = p1 as InfoDialog
                activity.requestPermissionLaunch.launch(activity.cameraPermission)
            }
            1 -> {
                val dialog = p1 as InfoDialog
                activity.mCameraScan.setAnalyzeImage(true)
            }
            2 -> {
                val dialog = p1 as InfoDialog
                activity.mCameraScan.setAnalyzeImage(true)
            }
            3 -> {
                val dialog = p1 as InfoDialog
                activity.mCameraScan.setAnalyzeImage(true)
            }
            4 -> {
                val dialog = p1 as InfoDialog
                activity.mCameraScan.setAnalyzeImage(true)
            }
            5 -> {
                val dialog = p1 as InfoDialog
                activity.mCameraScan.setAnalyzeImage(true)
            }
            6 -> {
                val dialog = p1 as InfoDialog
                activity.mCameraScan.setAnalyzeImage(true)
            }
            7 -> {
                val it = p1 as View
                activity.onBackPressed()
            }
            8 -> {
                val view = p1 as View
                // The argument bundle starts from BundleUtils.bundleFor and carries the main
                // device MID and the filter flag to the input-code fragment.
                val args = BundleUtils.bundleFor(view, "it")
                args.putString("MID", activity.mainDeviceMid)
                args.putBoolean("need_filter", activity.needFilter)
                // Step and branch are sent only when an add-device config exists, so the fragment
                // receives all three together or none of them.
                activity.addDeviceConfig?.let { config ->
                    args.putParcelable("add_device_config", config)
                    args.putInt("add_device_step", activity.addDeviceStep)
                    args.putInt("add_device_branch", activity.addDeviceBranch)
                }
                if (activity.hasAddConfig) {
                    args.putInt("type", activity.scanType)
                }
                // The scanner finishes right after launching SmartConfigActivity, so backing out
                // of manual entry does not return to it.
                activity.startActivity(QMUIFragmentActivity.intentOf(activity.getContext(), SmartConfigActivity::class.java, AddDeviceInputCodeFragment::class.java, args))
                activity.finish()
            }
            9 -> {
                val view = p1 as View
                // The torch is asked to flip from enabledFlag, then the flag is re-read from the
                // camera. This keeps the flag matching the real torch state even if the request
                // had no effect.
                activity.mCameraScan.enableTorch(!activity.enabledFlag)
                activity.enabledFlag = activity.mCameraScan.isTorchEnabled()
                if (activity.enabledFlag) {
                    activity.ivFlashlight.setImageResource(2131689603)
                } else {
                    activity.ivFlashlight.setImageResource(2131689602)
                }
            }
            10 -> {
                val dialog = p1 as InfoDialog
                val context = activity.getContext()
                // Targets this app's details screen in system settings, built from its package
                // name. A failure to start it is only printed.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.fromParts("package", context.packageName, null as String?)
                }
                try {
                    context.startActivity(intent)
                } catch (err: Exception) {
                    err.printStackTrace()
                }
                // needCheckPermission is set whether or not the settings screen opened.
                activity.needCheckPermission = true
            }
            else -> {
                val dialog = p1 as InfoDialog
                activity.requestPermissionLaunch.launch(activity.cameraPermission)
            }
        }
    }

}
