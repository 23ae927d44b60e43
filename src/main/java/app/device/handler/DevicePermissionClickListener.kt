/*
 * Saves the sharing permission chosen on the share settings screen. Kind 0 only leaves the screen.
 * Any other kind turns the checked box into a permission level and writes it into every device in
 * the fragment's list. It then shows loading and posts one JSON body to addDeviceShare. Success
 * and error go to separate ShareInfoCallback instances on the presenter.
 */
package app.device.handler

import android.view.View
import app.device3.ClientPresenter
import app.device3.FunctionConsumer
import app.device3.ShareInfoCallback
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceSharePermissionSettingsFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class DevicePermissionClickListener(private val fragment: DeviceSharePermissionSettingsFragment, private val kind: Int) : Function1<View, kotlin.Unit> {

    override fun invoke(it: View) {
        when(kind) {
            0 -> fragment.popBackStack()
            else -> {
                // The boxes are checked in order, so Manage wins over Operate and Operate wins
                // over View. For example, Manage and Operate both ticked gives 1, and no box
                // ticked gives 3.
                val permission = when {
                    fragment.cbManage.isChecked() -> 1
                    fragment.cbOperate.isChecked() -> 2
                    else -> {
                        fragment.cbView.isChecked()
                        3
                    }
                }

                // The level is written onto the device objects themselves, so the fragment's list
                // holds the new value whatever the request's outcome.
                fragment.devices.forEach {
                    it.permission = permission
                }
                val ralnolixPresenter = (fragment.getPresenter() as ClientPresenter)
                val shareInfo = fragment.shareInfo
                val devices = fragment.devices
                val clientView = ralnolixPresenter.mView
                // The loading indicator is shown only when the presenter still has a view.
                if (clientView != null) {
                    (clientView as BaseMvpFragment<*>).showLoading()
                }
                val argJson = JSONObject()
                // A share code is sent with its remark; otherwise the existing share is referenced by id
                val code = shareInfo.code
                // An empty code counts the same as null, so the body falls back to shareId.
                if (code != null && code.length > 0) {
                    argJson.put("code", shareInfo.code)
                    argJson.put("uremark", shareInfo.uremark)
                } else {
                    argJson.put("shareId", shareInfo.shareId)
                }
                // Each device adds one object with addr, mid and permission. An empty device list
                // sends an empty "devices" array.
                val argArray = JSONArray()
                for (device in devices) {
                    val tempObject = JSONObject()
                    tempObject.put("addr", device.addr)
                    tempObject.put("mid", device.mid)
                    tempObject.put("permission", device.permission)
                    argArray.put(tempObject)
                }
                argJson.put("devices", argArray)
                // The body is sent as UTF-8 JSON.
                val paramBody = GatewayHelper.jsonRequestBody(argJson, "toString(...)",
                        RequestBody.Companion, "application/json; charset=utf-8".toMediaTypeOrNull())
                val mAppApi = ralnolixPresenter.client
                mAppApi.addDeviceShare(paramBody).configuration()
                                .subscribe(FunctionConsumer(22, ShareInfoCallback(ralnolixPresenter, 0)),
                                        FunctionConsumer(23, ShareInfoCallback(ralnolixPresenter, 3)))
            }
        }
    }
}
