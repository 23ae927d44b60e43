/*
 * Turns an integer kind fixed at construction into one action on a FeedbackFragment, run each time
 * the instance is invoked as a click callback. Kinds 1, 3 and 5 complete the pending file chooser
 * callback with null. Kinds 2 and 6 launch the permission request, and kind 4 opens the app's
 * settings page before completing with null. Kinds 0, 7 and 8 navigate, and every other value
 * reloads the web view. FeedbackResultHandler builds kinds 3 to 6 for its permission dialog
 * buttons.
 */
package app.feedback.web

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment

/**
 * 通用的点击事件回调
 */
class FeedbackClickHandler(
    private val fragment: FeedbackFragment, private val kind: Int
) : (Any) -> Unit {
    /**
     * The source argument is never read, so one instance always does the same thing whatever view
     * triggered it.
     */
    override fun invoke(source: Any) {
        when (kind) {
            0 -> {
                onBackPressed()
            }
            1 -> {
                onResultCallbackApplyReject()
            }
            2 -> {
                onResultCallbackRequestPermApply()
            }
            3 -> {
                onResultCallbackRequestPermReject()
            }
            4 -> {
                onResultCallbackApplySetting()
            }
            5 -> {
                onResultCallbackPermApplyReject()
            }
            6 -> {
                onResultCallbackPermApply()
            }
            7 -> {
                fragment.closePage()
            }
            8 -> {
                navigateFeedbackCreateFragment()
            }
            else -> {
                // Any kind outside 0 to 8, for example 9 or -1, lands here.
                retry()
            }
        }
    }

    /**
     * 网页可后退时后退，否则关闭页面
     */
    private fun onBackPressed() {
        // Steps back through the web view's own history first, so the page closes only once that
        // history is empty.
        if (fragment.wvFeedback.canGoBack()) {
            fragment.wvFeedback.goBack()
        } else {
            fragment.closePage()
        }
    }

    private fun onResultCallbackApplyReject() {
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    private fun onResultCallbackApplySetting() {
        // 打开应用详情设置页
        val context = fragment.hostContext
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when hostContext is not an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Builds a package: URI from this app's package name, so the details screen opens for this
        // app.
        intent.data = Uri.fromParts("package", context.packageName, null)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failed start is only printed, so the callback below is still completed and the
            // page is not left waiting.
            e.printStackTrace()
        }
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    private fun onResultCallbackRequestPermReject() {
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    /**
     * Leaves filePathCallback pending; the outcome arrives later through the launcher's result
     * callback.
     */
    private fun onResultCallbackRequestPermApply() {
        // 发起相机拍照权限申请
        fragment.requestPermissionLaunch.launch(fragment.permissions)
    }

    private fun onResultCallbackPermApplyReject() {
        // null 表示没有返回结果
        fragment.filePathCallback?.onReceiveValue(null)
    }

    private fun onResultCallbackPermApply() {
        // 发起相机拍照权限申请
        fragment.requestPermissionLaunch.launch(fragment.permissions)
    }

    /**
     * 加载FeedbackCreate界面
     */
    private fun navigateFeedbackCreateFragment() {
        fragment.startFragment(FeedbackCreateFragment())
    }

    // 重新加载网页并隐藏错误布局
    private fun retry() {
        fragment.wvFeedback.reload()
        fragment.wvFeedback.visibility = View.VISIBLE
        fragment.rlWebErr.visibility = View.GONE
    }
}
