/*
 * Handles the clicks on the temporary e-mail address screen, picking its behaviour from the
 * actionId fixed when the handler is built. Action 0 goes back to AccountSettingsFragment when the
 * entered text equals the user's current tmpEmail. Otherwise it sends the text as JSON through
 * setUser and passes the outcome to the fragment's LogUploadPresenter. Action 1 pops the back
 * stack, action 2 opens BindFragment with fixed arguments, and any other id clears the input
 * field.
 */
package app.listener

import android.os.Bundle
import android.view.View
import app.base.EmptyMarkerF
import app.device3.LogUploadPresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindFragment
import com.lorrotor.ralnolix.ui.fragment.account.TemporaryEmailAddressFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Each control gets its own instance, with the same fragment but a different actionId; invoke
 * ignores the clicked view.
 */
class TemporaryEmailClickAction(
    val fragment: TemporaryEmailAddressFragment,
    val actionId: Int
) : ((View) -> Unit) {
    override fun invoke(p1: View) {
        when (actionId) {
            0 -> {
                // If Business.mUser is null the right side is null, and a String never equals
                // null, so the request branch runs.
                if (fragment.etEmailAddress.text.toString() == Business.mUser?.tmpEmail) {
                    fragment.popBackStack(AccountSettingsFragment::class.java)
                } else {
                    // The presenter must be a LogUploadPresenter, or this cast throws
                    // ClassCastException.
                    val presenter = fragment.presenter as LogUploadPresenter
                    // The text is read once, so the value sent is the same one later handed to
                    // onSetUserResult.
                    val email = fragment.etEmailAddress.text.toString()
                    (presenter.view as EmptyMarkerF?)?.let { (it as BaseMvpFragment<*>).showLoading(true) }
                    // Submit the new temporary e-mail address for the current user
                    val client = ServiceGenerator.createRalnolixService(Business.mToken)
                    val json = JSONObject()
                    json.put("email", email)
                    val body = RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                        json.toString()
                    )
                    // The subscription is bound through the presenter view's bindAutoDispose;
                    // success goes to onSetUserResult with the submitted address, and errors go to
                    // onSetUserError.
                    client.setUser(body).configuration()
                        .`as`(((presenter.view!! as EmptyMarkerF) as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(
                            { presenter.onSetUserResult(it, email) },
                            { presenter.onSetUserError(it) }
                        )
                }
            }
            1 -> {
                fragment.popBackStack()
            }
            2 -> {
                val args = Bundle()
                // These arguments are handed to BindFragment unchanged, with tmpSign and account
                // as empty strings.
                args.putBoolean("isFromTemporary", true)
                args.putInt("bindType", 2)
                args.putBoolean("isChangeBindAccount", false)
                args.putString("tmpSign", "")
                args.putString("account", "")
                fragment.startFragment(BindFragment().apply {
                    this.arguments = args
                })
            }
            else -> {
                // Every actionId outside 0–2 lands here.
                fragment.etEmailAddress.text.clear()
            }
        }
    }

}
