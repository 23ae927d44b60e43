/*
 * Turns a click into an action on the fragment's web page, with the action picked by a mode fixed
 * at construction; being a (View) -> Unit, it can be passed directly as a click callback.
 */
package app.sydatia

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment

/**
 * 点击事件：0 网页后退（无法后退时关闭页面），1 关闭页面，其他 重新加载网页
 */
class SydaTiaClickHandler(
    private val fragment: RouterSettingsHintFragment,
    private val mode: Int
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        when (mode) {
            0 -> {
                if (fragment.webView.canGoBack()) {
                    fragment.webView.goBack()
                } else {
                    fragment.finishPage()
                }
            }

            1 -> {
                fragment.finishPage()
            }

            else -> {
                fragment.webView.reload()
                // Swaps the display back from the container to the reloading web view.
                fragment.webView.visibility = View.VISIBLE
                fragment.layoutContainer.visibility = View.GONE
            }
        }
    }
}
