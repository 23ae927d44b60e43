package app.dispatch

import app.request.ParamUpdateDispatch
import contract.GatewaySettingsView
import app.device3.ActionConsumer2
import app.device3.GatewayUpdateCallback2
import app.device3.SoftUpdatePresenter
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.rn.modules.OperateModule
import com.lorrotor.ralnolix.rn.modules.SmartOperateModule
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.WaterVolumeDialog
import com.facebook.react.bridge.Callback
import java.math.BigDecimal
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Cases of LambdaDispatch.invoke that nothing in the app constructs (kinds 7, 26, 27, 28 and the
// fallback) and that rest on classes or members the tree does not hold; moved out verbatim.
            7 -> {
                val subDevice = receiver as SubDevice
                val fragment = argument as HWG004WRFSettingsFragment
                val selectedIndex = p1 as Int
                val state1 = HWG004WRFSettingsFragment.INITIAL_STATE
                val portParam = if (selectedIndex == 0) "00" else "01"
                val deviceCopy = subDevice.copy()
                deviceCopy.setPortParam(portParam, 1)
                val presenter = fragment.presenter as SoftUpdatePresenter
                Business.mHome?.hid
                val mid = fragment.mainDevice?.mid ?: ""
                fragment.mainDevice?.iotId
                val addr = subDevice.addr
                val param = deviceCopy.param
                val view = presenter.view as GatewaySettingsView?
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoading(true)
                }
                val target = Business.getSubDevice(mid, addr)
                val jsonObject = JSONObject()
                jsonObject.put("sid", target?.sid)
                jsonObject.put("mid", mid)
                jsonObject.put("param", param)
                // JSONObject.put with a null value drops the key, so "sid" is missing from the
                // body when Business.getSubDevice finds no device, and "param" is missing when the
                // copy has no param.
                val body = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = presenter.api.setSubDevice(body).configuration()
                // This requires a view to be attached, even though showing the loading state above
                // is skipped when there is none.
                val attachedView = presenter.view!!
                // The request is bound to the attached fragment's lifecycle. ParamUpdateDispatch
                // handles a result and GatewayUpdateCallback2 handles an error.
                observable.`as`((attachedView as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(
                        ActionConsumer2(1, ParamUpdateDispatch(presenter, mid, addr, param, 11)),
                        ActionConsumer2(2, GatewayUpdateCallback2(presenter, 5))
                    )
            }
            26 -> {
                // water volume input: converts gallons to litres when needed and clamps by preset
                val dialogBuilder = receiver as WaterVolumeDialog.DialogBuilder
                val f = argument as Function2<Any?, Any?, Any?>
                val dialog = dialogBuilder.dialog
                val edit = dialog.inputEdit
                // Empty or non-numeric input reports 0f directly, skipping both the unit conversion
                // and the clamping.
                if (edit.text.toString().toFloatOrNull() != null) {
                    var ans: Float
                    // Volume unit 0 takes the typed number as it is; any other unit is treated as
                    // gallons.
                    if (Business.mHome!!.volumeUnit == 0) {
                        ans = edit.text.toString().toFloat()
                    } else {
                        // The input is read as gallons and divided by 0.2642 to get litres. For
                        // example, 10 becomes 37.85, which rounds to 38 for preset 1 and to 37.9
                        // otherwise.
                        val volumeUL = edit.text.toString().toFloat() / 0.2642f
                        ans = if (dialog.presetIndex == 1) {
                            // The float's decimal string is passed to BigDecimal rather than the
                            // binary float value, so 37.85f rounds as "37.85". Rounding mode 4 is
                            // HALF_UP.
                            BigDecimal(volumeUL.toString()).setScale(0, 4).toFloat()
                        } else {
                            BigDecimal(volumeUL.toString()).setScale(1, 4).toFloat()
                        }
                    }
                    val presetIndex = dialog.presetIndex
                    // Preset 1 keeps whole numbers in 10..65535. Preset 2 passes the value through
                    // with no clamping or rounding. Preset 3 keeps one decimal in 0.3..3999, and
                    // any other preset keeps one decimal in 0.3..6000. A value outside a range is
                    // replaced by the bound without rounding, so 70000 gives 65535 and 0.1 gives
                    // 0.3.
                    ans = if (presetIndex == 1) {
                        if (ans > 65535f) 65535f else if (ans < 10f) 10f else BigDecimal(ans.toString()).setScale(0, 4).toFloat()
                    } else if (presetIndex == 2) {
                        ans
                    } else if (presetIndex == 3) {
                        if (ans > 3999f) 3999f else if (ans < 0.3f) 0.3f else BigDecimal(ans.toString()).setScale(1, 4).toFloat()
                    } else {
                        if (ans > 6000f) 6000f else if (ans < 0.3f) 0.3f else BigDecimal(ans.toString()).setScale(1, 4).toFloat()
                    }
                    f.invoke(dialog, ans)
                } else {
                    f.invoke(dialog, 0f)
                }
            }
            27 -> {
                return OperateModule.onDeviceResult(receiver as OperateModule, argument as MainDevice, p1 as Int?)
            }
            28 -> {
                return OperateModule.onCallbackResult(receiver as OperateModule, argument as Callback, p1 as Boolean?)
            }
            else -> {
                return SmartOperateModule.onCallbackResult(receiver as SmartOperateModule, argument as Callback, p1 as Boolean?)
            }
