/*
 * Sends an invitation for an account to join the current home and shows the outcome on the
 * fragment's view.
 */
package app.device3

import app.mvp.ViewRef
import android.util.Patterns
import app.base.RefreshCallback
import app.presenter.BasePresenter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class InviteMemberPresenter(type: Int, boolean: Boolean) : BasePresenter<ViewRef>(type, boolean) {

    fun inviteMember(account: String, areaCode: String): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject().apply {
            // hid is null when no home is selected, and org.json then leaves the key out.
            put("hid", Business.mSettingHome?.hid)
            // An account that matches the platform email pattern is sent as email; anything else,
            // including a plain digit string, is sent as phone.
            if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                put("email", account)
            } else {
                put("phone", account)
            }
        }

        // The returned Disposable lets the caller cancel early, and bindAutoDispose also ties the
        // request to the fragment lifecycle. On success the loading dialog closes, a success text
        // appears and the view is asked to refresh.
        return client.inviteMember(
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
        )
            .configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                {
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.H_SUCCESS))
                    (view as RefreshCallback?)?.onRefresh()
                },
                {
                    // Both error branches close the loading dialog. Only errors that are not
                    // ApiException are logged, and those show a generic text in place of a server
                    // message.
                    if (it is ApiException) {
                        (view as BaseMvpFragment<*>?)?.hideLoading()
                        (view as BaseMvpFragment<*>?)?.showErrorMessage(it.displayMessage)
                    } else {
                        Logger2.logError(tag, it.toString())
                        (view as BaseMvpFragment<*>?)?.hideLoading()
                        (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            )
    }

}
