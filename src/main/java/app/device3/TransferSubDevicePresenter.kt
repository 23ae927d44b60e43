/*
 * Sends a sub-device parameter change and applies it locally only after the server accepts it.
 * transferSubDevice finds the cached sub-device by MID and addr and posts its sid and mid together
 * with param. On success it hands the response to ResponseHandler with the same MID, addr and
 * param. On failure it hides loading and shows an ApiException message or the unknown-error text.
 */
package app.device3

import app.mvp.ViewRef
import app.database.ResponseHandler
import app.presenter.BasePresenter
import app.ui.support.PointerEventsHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class TransferSubDevicePresenter : BasePresenter<ViewRef>(2, false) {
    val pointerHelper = PointerEventsHelper(14)

    /**
     * Built once with the token that is current when the presenter is created, while
     * MemberRightPresenter builds a client on each call.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun transferSubDevice(addr: Int, sidFormat: String?, MID: String, iotId: String, param: String): Disposable {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val device = Business.getSubDevice(MID, addr)

        val json = JSONObject()

        // When no cached sub-device matches, sid and mid are null and org.json leaves both keys
        // out of the body.
        json.put("sid", device?.sid)
        json.put("mid", device?.mid)

        json.put("param", param)

        val requestBody =
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

        // The view is asserted non-null while subscribing, so a view must be attached when this is
        // called.
        return client.setSubDevice(requestBody).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe({
                // The local sub-device changes only after the server accepts the request.
                ResponseHandler(this, MID, addr, param, 9).invoke(it)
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
