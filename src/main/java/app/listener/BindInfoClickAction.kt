/*
 * Click and dialog callback for the bind info screen, typed (Any?) -> Unit so that one class can
 * serve both uses. Modes 0 and 1 receive a View: mode 0 opens ChangeBindFragment with the current
 * account and bindType, and mode 1 goes back. Any other mode receives an InfoDialog and sends an
 * unbind request for the fragment's bindType through the presenter's API. The request's success
 * and error are passed to ActionConsumer3 wrappers.
 */
package app.listener

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindInfoFragment
import com.lorrotor.ralnolix.ui.fragment.account.ChangeBindFragment
import app.dialog.ActionCallback
import app.dialog.InfoDialog
import app.device3.ActionConsumer3
import app.device3.ApiClientStateHolder
import app.action.ActionDispatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class BindInfoClickAction (
    private val fragment: BindInfoFragment,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                p1 as View
                val bundle = Bundle()
                bundle.putString("account", fragment.account)
                bundle.putInt("bindType", fragment.bindType)
                val changeBindFragment = ChangeBindFragment()
                changeBindFragment.arguments = bundle
                fragment.startFragment(changeBindFragment)
            }
            1 -> {
                p1 as View
                fragment.goBack()
            }
            else -> {
                // The dialog is only cast here and is not used afterwards.
                p1 as InfoDialog
                val presenter = fragment.presenter as ApiClientStateHolder
                val bindType = fragment.bindType
                val view = presenter.view
                // The loading indicator is shown only if a view is attached, but the view!! below
                // throws a NullPointerException when it is null, so this branch needs an attached
                // view.
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoading(true)
                }
                // Unbind the third-party account of the given bind type
                val json = JSONObject()
                // The request body is a single field; for example, bindType 2 gives
                // {"bindType":2}.
                json.put("bindType", bindType)
                val body = json.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = presenter.api.userthirdUnbind(body).configuration()
                // Through the AutoDispose "as" operator, the subscription is bound to the view's
                // lifecycle.
                val proxy = observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                // Following RxJava's subscribe order, the first consumer gets the response and the
                // second gets any error.
                proxy.subscribe(
                    ActionConsumer3(10, ActionDispatcher(bindType, 9, presenter)),
                    ActionConsumer3(11, ActionCallback(presenter, 7))
                )
            }
        }
    }
}
