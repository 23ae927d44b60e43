/*
 * Changes a member's rights in the home being edited and reports the result to the attached view.
 * setMemberRight shows a loading dialog and builds a JSON body from mSettingHome's hid, the uid
 * and the right code. It posts the body through a client made with the current token and binds the
 * subscription to the fragment via bindAutoDispose. Success passes the same code and uid to
 * onStatusChanged; failure hides loading and shows an error.
 */
package app.device3

import app.mvp.ViewRef
import app.base.DeviceStatusCallback
import app.presenter.BasePresenter
import app.ui.support.ViewHelper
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

class MemberRightPresenter : BasePresenter<ViewRef>(2, false) {
    val viewHelper = ViewHelper()

    fun setMemberRight(rightCode: Int, UID: String): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject()
        // If mSettingHome is null the value is null, and org.json's put then removes the key, so
        // the body is sent without hid.
        json.put("hid", Business.mSettingHome?.hid)
        json.put("uid", UID)
        json.put("rightCode", rightCode)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

        // The view is asserted non-null while subscribing, so this must be called while a view is
        // attached.
        return client.setMemberRight(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({
                (view as BaseMvpFragment<*>?)?.hideLoading()
                (view as DeviceStatusCallback?)?.onStatusChanged(rightCode, UID)
            }, { e ->
                (view as BaseMvpFragment<*>?)?.hideLoading()
                if (e is ApiException) {
                    (view as BaseMvpFragment<*>?)?.showErrorMessage(e.displayMessage)
                } else {
                    Logger2.log(tag, e.toString())
                    (view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            })
    }
}
