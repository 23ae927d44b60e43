/*
 * Handles results for the device style screen. Kind 1 stores an uploaded background path in
 * HIS019WRF_V3StyleFragment, rebuilds its style string and refreshes it on the UI thread, while
 * kind 0 and all other kinds hide loading and report a Throwable.
 */
package app.device3

import app.device.hcs008frf.DispatchRunnable
import app.util2.AppUtils as ContextUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment

class HIS019WRF_V3StyleCallback(
    val owner: HIS019WRF_V3StylePresenter,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        // kind 1 handles an uploaded background url, every other kind a request error
        when (kind) {
            // Same error path as the else branch: an ApiException shows its display message, and
            // anything else is logged and shown as UNKNOWN_ERROR.
            0 -> (p as Throwable).let {
                val presenter = owner
                if (presenter.view != null) {
                    (presenter.view as BaseMvpFragment<*>).hideLoading()
                }
                if (it is ApiException) {
                    if (presenter.view != null) {
                        (presenter.view as BaseMvpFragment<*>).showErrorMessage(it.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(it, Logger2, presenter.tag as String)
                    if (presenter.view != null) {
                        (presenter.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            1 -> (p as String).let { backgroundStyle ->
                val presenter = owner
                if (presenter.view != null) {
                    val view = presenter.view as HIS019WRF_V3StyleFragment
                    view.backgroundImagePath = backgroundStyle
                    // The style string joins text color, transparency in hexadecimal and
                    // background path with commas; for example, text color T, transparency 200 and
                    // path P give "T,c8,P".
                    view.styleConfig = view.textColor + "," + view.transparency.toString(16) +
                        "," + view.backgroundImagePath
                    var bitmapPath = ""
                    // Only background type 2 forwards the stored path to the preview; any other
                    // type leaves bitmapPath empty.
                    if (view.backgroundType == 2) {
                        bitmapPath = view.backgroundImagePath
                    }
                    // The safe call skips the refresh when the fragment has no base activity, but
                    // the fields above are already updated.
                    ContextUtils.getBaseActivity(view)?.runOnUiThread(DispatchRunnable(10, view, bitmapPath))
                }
                // Loading is hidden last, after the refresh has been queued.
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
            }
            else -> (p as Throwable).let {
                val presenter = owner
                if (presenter.view != null) {
                    (presenter.view as BaseMvpFragment<*>).hideLoading()
                }
                if (it is ApiException) {
                    if (presenter.view != null) {
                        (presenter.view as BaseMvpFragment<*>).showErrorMessage(it.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(it, Logger2, presenter.tag as String)
                    if (presenter.view != null) {
                        (presenter.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
        }
    }
}
