/*
 * Maps an integer kind fixed at construction to one action on a FeedbackCreateFragment, run when
 * the instance is invoked as a click callback; the source argument is ignored. Kinds 0, 2 and 7
 * complete the pending file chooser callback with null. Kind 1 opens the app's settings page and
 * then completes with null. Kind 3 and every kind above 7 launch the camera permission request,
 * and kinds 4 to 6 go back, close the page or reload. FeedbackCreateResultHandler builds kinds 0
 * to 3 for its permission dialog buttons.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment

/**
 * 通用的点击事件回调
 */
class FeedbackCreateClickHandler(
    private val fragment: FeedbackCreateFragment,
    private val kind: Int
) : (Any) -> Unit {
    override fun invoke(source: Any) {
        when (kind) {
            0 -> {
                onResultCallbackApplyReject()
            }
            1 -> {
                onResultCallbackApplySetting()
            }
            2 -> {
                onResultCallbackRequestPermReject()
            }
            3 -> {
                onResultCallbackRequestPermApply()
            }
            4 -> {
                onBackPressed()
            }
            5 -> {
                fragment.closePage()
            }
            6 -> {
                retry()
            }
            7 -> {
                onResultCallbackPermApplyReject()
            }
            else -> {
                // Any kind other than 0 to 7, such as 8, also relaunches the camera permission
                // request.
                onResultCallbackPermApply()
            }
        }
    }

    /**
     * 网页可后退时后退，否则关闭页面
     */
    private fun onBackPressed() {
        // Goes back within the web view while it has history; closePage runs only when there is
        // nothing left to go back to.
        if (fragment.wvFeedback.canGoBack()) {
            fragment.wvFeedback.goBack()
        } else {
            fragment.closePage()
        }
    }

    // 重新加载网页并隐藏错误布局
    private fun retry() {
        fragment.wvFeedback.reload()
        fragment.wvFeedback.visibility = View.VISIBLE
        fragment.rlWebErr.visibility = View.GONE
    }

    // ==========================================================================================
    //   权限被拒绝弹框
    // ==========================================================================================
    private fun onResultCallbackApplyReject() {
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    private fun onResultCallbackApplySetting() {
        // 打开应用详情设置页
        val context = fragment.hostContext
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when hostContext is not an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", context.packageName, null)
        try {
            // A failure to open settings is printed and swallowed, so filePathCallback below is
            // still completed with null.
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    // ==========================================================================================
    //   相机拍照权限申请
    // ==========================================================================================
    private fun onResultCallbackRequestPermReject() {
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    private fun onResultCallbackRequestPermApply() {
        // 发起相机拍照权限申请
        fragment.requestPermissionLaunch.launch(fragment.cameraPermissions)
    }

    private fun onResultCallbackPermApplyReject() {
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    private fun onResultCallbackPermApply() {
        // 发起相机拍照权限申请
        fragment.requestPermissionLaunch.launch(fragment.cameraPermissions)
    }
}
