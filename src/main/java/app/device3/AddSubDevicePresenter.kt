/*
 * Resets device-specific parameters on a sub device and pushes the updated param string to the
 * server, or tells the view to pair straight away when nothing needs changing. resetParam picks a
 * branch by the sub device's pcode, edits the sub device in place and re-reads its param. It then
 * either calls onBasePair on the view or sends a setSubDevice request tied to the fragment's
 * lifecycle. cancelSearch separately posts a cancel-search request for a main device. Both
 * requests go through the client built when the presenter is constructed.
 */
package app.device3

import app.mvp.ViewRef
import android.annotation.SuppressLint

import app.base.BaseDeviceCallback
import app.database.ResponseHandler
import app.device2.ProductModels
import app.presenter.BasePresenter
import app.log.LogTag
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PumpParam
import com.lorrotor.ralnolix.bean.WarningBean
import com.swmansion.rnscreens.RequestResultHandler

import app.util2.Logger2

import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class AddSubDevicePresenter() : BasePresenter<ViewRef>(2, false) {
    /**
     * The token is read once, at construction, so every request from this presenter carries that
     * token.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    val disposables = LogTag()

    @SuppressLint("CheckResult")
    fun resetParam(port: Int, mid: String?, iotId: String) {
        // With no sub device for this mid (an empty string when null) and port, the method returns
        // without calling the view at all.
        val subDevice = Business.getSubDevice(mid ?: "", port)?:return
        var needModify=false
        // newParam is re-read from subDevice after each setPortParam, so the request body carries
        // the edited string rather than the original.
        var newParam = subDevice.param
        // Each branch zeroes its fields only when they are non-zero, so an already reset device
        // sends no request. For example, correctionFactor 0 and pressureFactor 3 sets needModify,
        // zeroes both and writes them back to port 1.
        if (subDevice.pcode == ProductModels.thermostatHtv103Frf.pCode) {
            var portParam =
                ControllerPortParam.getPortParam(subDevice.getPortParamByPort(1)) ?: ControllerPortParam()
            if (portParam.correctionFactor != 0 || portParam.pressureFactor != 0) {
                needModify=true
                portParam.correctionFactor = 0
                portParam.pressureFactor = 0
                subDevice.setPortParam(portParam.getParamByPort(), 1)
                newParam = subDevice.param
            }
        } else if (subDevice.pcode == ProductModels.thermostatHtv203Frf.pCode) {
            var portParam1 =
                ControllerPortParam.getPortParam(subDevice.getPortParamByPort(1)) ?: ControllerPortParam()
            var portParam2 =
                ControllerPortParam.getPortParam(subDevice.getPortParamByPort( 2)) ?: ControllerPortParam()
            // Both ports are rewritten together when any one of the four fields is non-zero, even
            // if the other port is already zero.
            if (portParam1.correctionFactor != 0 || portParam1.pressureFactor != 0
                || portParam2.correctionFactor != 0 || portParam2.pressureFactor != 0) {
                needModify=true
                portParam1.correctionFactor = 0
                portParam1.pressureFactor = 0
                subDevice.setPortParam(portParam1.getParamByPort(), 1)

                portParam2.correctionFactor = 0
                portParam2.pressureFactor = 0
                subDevice.setPortParam(portParam2.getParamByPort(), 2)
                newParam = subDevice.param
            }
        } else if (subDevice.pcode==ProductModels.panelHtp115Frf.pCode) {
            // The pump settings are parsed from the whole param string but written back through
            // setPortParam on port 1.
            var pumpParam = PumpParam.getPumpParam(subDevice.param) ?: PumpParam()
            if (pumpParam.waterShortageDetection != 0) {
                needModify=true
                pumpParam.waterShortageDetection = 0
                subDevice.setPortParam(pumpParam.getParam(), 1)
                newParam = subDevice.param
            }
        }  else if (subDevice.pcode == ProductModels.sensorHcs666FrfX.pCode) {
            subDevice.setWeatherSensorCalibrationParam("00000000")
            var weatherSensorWarningParamNew = subDevice.getWeatherSensorWarningParam()
            val warningBean = WarningBean.getWarningBeanByParam(weatherSensorWarningParamNew)
            warningBean.isFreezeOn = false
            subDevice.setWeatherSensorWarningParam(warningBean.warningParam)
            needModify=true
            newParam = subDevice.param
        } else {
            (view as BaseDeviceCallback?)?.onBasePair("","")
            needModify=false
            return
        }
        if(!needModify){
            (view as BaseDeviceCallback?)?.onBasePair(subDevice.mid, subDevice.did)
        }else{
            Logger2.logError(tag, "resetParam newParam:$newParam")
            val paramJson = JSONObject()
            paramJson.put("sid", subDevice.sid)
            // The raw mid argument is used here, and org.json drops the key when the value is
            // null. ResponseHandler below gets mid with an empty-string fallback instead.
            paramJson.put("mid", mid)
            paramJson.put("param", newParam)
            val requestSetDeviceSubDevice =
                paramJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            // view!! throws if no view is attached when the request starts.
            client.setSubDevice(requestSetDeviceSubDevice).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    ResponseHandler(this, mid ?: "", port,subDevice),
                    RequestResultHandler(2, this,subDevice)
                )
        }
    }

    /**
     * Only logs the device and changes no state.
     */
    fun updateDevice(mainDevice: MainDevice?) {
        Logger2.logError(tag, "updateDevice,$mainDevice")
    }

    /**
     * Shows the loading dialog before the request. Success and error both go to
     * DeviceSearchHandler, with modes 3 and 0. The returned Disposable lets the caller cancel
     * early.
     */
    fun cancelSearch(MID: String, iotId: String):Disposable?{
        (view as BaseDeviceCallback?)?.let { (it as BaseMvpFragment<*>).showLoadingDialog(true) }
        val mainDevice = Business.getMainDevice(MID)

        val map = JSONObject()
        // With no main device for MID both values are null, and org.json then leaves both keys out
        // of the body.
        map.put("deviceName", mainDevice?.deviceName)
        map.put("productKey", mainDevice?.productKey)
        val param = map.toString()
        val requery =
            param.toRequestBody("application/json; charset=utf-8".toMediaType())
        val observable2 = client.cancelSearchSubDevice(requery)
            .configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())

        return observable2.subscribe(
            DeviceSearchHandler(this, 3),
            DeviceSearchHandler(this, 0))
    }
}
