package app.device3

import android.os.Build
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import kotlin.reflect.KProperty

class PushInfoPresenter(kind: Int, flag: Boolean) : BasePresenter<Any>(kind, flag) {

    /**
     * Has no lifecycle binding, so the request runs whether or not a view is attached. The body
     * carries the push id and the numeric SDK level.
     */
    fun reportPushInfo() {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val user = JSONObject()
        user.put("pushId", Business.pushId)
        user.put("osVersion", Build.VERSION.SDK_INT)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), user.toString())
        client.setUser(body).configuration().subscribe(LogUploadHandler(this, 0)::invoke, LogUploadHandler(this, 1)::invoke)
    }

    companion object {
        /**
         * The property slot LogUploadHandler passes when it writes the log-upload Preference;
         * Preference keeps the value under its own key, the slot only fills the signature.
         */
        @JvmField
        val propertyRefs: Array<KProperty<*>> = java.util.Collections.nCopies<KProperty<*>>(1, PushInfoPresenter::tag).toTypedArray()
    }
}
