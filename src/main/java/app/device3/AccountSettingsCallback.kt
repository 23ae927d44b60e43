/*
 * Turns the result of a presenter's request into UI and session actions, choosing the branch by
 * the kind fixed at construction. Kind 0 passes a string to the account settings fragment on its
 * activity's UI thread. Kinds 1 and 5 end the session and open LoginActivity. Every other kind
 * treats the payload as a Throwable and shows an error message. Each branch checks the owner's
 * view for null before touching it, so a detached fragment only skips the UI work.
 */
package app.device3

import android.content.Intent
import org.greenrobot.eventbus.EventBus
import app.splash.SwitchRunnable
import app.support.AppUtils
import app.util2.AppUtils as ContextUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment

/**
 * Used as a plain function by presenter subscriptions, so one class serves several success and
 * error paths of AccountSettingsPresenter.
 */
class AccountSettingsCallback(
    val owner: AccountSettingsPresenter,
    val kind: Int
) : (Any?) -> Unit {
    /**
     * The payload casts are unchecked at compile time, so the caller must pair each kind with the
     * matching type; a null or mismatched payload throws ClassCastException.
     */
    override fun invoke(p: Any?) {
        // kind 0 handles an uploaded url, 1 and 5 successful account requests, the rest request errors
        when (kind) {
            0 -> (p as String).let { s ->
                val presenter2 = owner
                if (presenter2.view != null) {
                    val accountsettings = presenter2.view as AccountSettingsFragment
                    val activity = ContextUtils.getBaseActivity(accountsettings)
                    if (activity != null) {
                        // The string reaches the fragment through SwitchRunnable run by the
                        // activity's runOnUiThread; if the fragment has no base activity, nothing
                        // is posted.
                        activity.runOnUiThread(SwitchRunnable(28, accountsettings, s))
                    }
                }
                // Loading is hidden whether or not the string could be posted.
                val presenter = owner
                if (presenter.view != null) {
                    (presenter.view as BaseMvpFragment<*>).hideLoading()
                }
            }
            // The Optional's content is never read; only the arrival of a success matters here.
            1 -> (p as Optional<*>).let {
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }

                // These cleanup steps run even when the view is gone, and only the navigation
                // below depends on the view. The UID is read after exit(false), and the data and
                // home stored under that id are then removed.
                Business.exit(false)
                val userId = Business.UID
                AppUtils.clearUserData(userId)
                AppUtils.removeHome(userId)
                Business.lastAccount = ""
                Business.guestId = ""

                // LoginActivity is started from the fragment's host context before the host
                // activity is finished, so the login screen replaces the settings screen.
                if (presenter2.view != null) {
                    val accountsettings: BaseFragment = presenter2.view as AccountSettingsFragment
                    accountsettings.startActivity(Intent(accountsettings.getHostContext(), LoginActivity::class.java))
                    val activity = ContextUtils.getBaseActivity(accountsettings)
                    if (activity != null) {
                        activity.finish()
                    }
                }
            }
            // Kinds 2, 3, 4 and 6, and any unlisted kind, share the same error handling: hide
            // loading, then show a message.
            2 -> (p as Throwable).let { s ->
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
                // An ApiException already carries a message meant for display. Any other throwable
                // is logged under the presenter's tag, and the user sees the localized
                // UNKNOWN_ERROR text instead.
                if (s is ApiException) {
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(s.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(s, Logger2, presenter2.tag as String)
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            3 -> (p as Throwable).let { s ->
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
                if (s is ApiException) {
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(s.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(s, Logger2, presenter2.tag as String)
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            4 -> (p as Throwable).let { s ->
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
                if (s is ApiException) {
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(s.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(s, Logger2, presenter2.tag as String)
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            // Unlike kind 1, this path does not clear stored user data. It also calls exit(false)
            // only when a view is still attached.
            5 -> (p as Optional<*>).let {
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
                val presenter = owner
                if (presenter.view != null) {
                    val accountsettings: BaseFragment = presenter.view as AccountSettingsFragment
                    // Tells HomeFragment, through the default EventBus, to run its CLOSE_SERVER
                    // action before the login screen opens.
                    val eventmsg = EventMsg()
                    eventmsg.action = Action.CLOSE_SERVER
                    eventmsg.target = "HomeFragment"
                    EventBus.getDefault().post(eventmsg)

                    accountsettings.startActivity(Intent(accountsettings.getHostContext(), LoginActivity::class.java))
                    val activity = ContextUtils.getBaseActivity(accountsettings)
                    if (activity != null) {
                        activity.finish()
                    }
                    Business.exit(false)
                }
            }
            6 -> (p as Throwable).let {
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
                if (it is ApiException) {
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(it.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(it, Logger2, presenter2.tag as String)
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
            else -> (p as Throwable).let {
                val presenter2 = owner
                if (presenter2.view != null) {
                    (presenter2.view as BaseMvpFragment<*>).hideLoading()
                }
                if (it is ApiException) {
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(it.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(it, Logger2, presenter2.tag as String)
                    if (presenter2.view != null) {
                        (presenter2.view as BaseMvpFragment<*>).showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }
        }
    }
}
