/*
 * Drives the screen that replaces a gateway (mainDevice) with another device, by action code.
 * Action 0 goes back. Action 1 gathers every model code grouped with the gateway's own and opens
 * device selection with them. Any other action validates the chosen newDevice and, if it passes,
 * sends a changeDevice request through the fragment's presenter. Validation rejects a missing new
 * device, a new device with sub-devices unless it has exactly one of an allowed type, and a
 * gateway whose existing sub-devices, not counting sensorVd201, exceed the new device's childMax.
 */
package app.device.handler

import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.DeviceGroup
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.SelectDeviceFragment
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import app.device3.DisplacementCallback
import app.device3.ClientPresenterAlt
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.device3.FunctionConsumer

import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey

import app.device2.ProductModels

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * The suppression covers the casts of clone() results to typed ArrayLists below.
 */
@Suppress("UNCHECKED_CAST")
class DisplacementDeviceClickHandler(val fragment: DisplacementDeviceFragment,
        val action: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        when (action) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                // Nothing happens when no gateway is loaded.
                fragment.mainDevice?.run {
                    // If the clone cannot be cast, no groups are used and only the gateway's own
                    // model code is offered.
                    val deviceGroups =
                            GlobalModelUtils.deviceGroups.clone() as? ArrayList<DeviceGroup> ?: ArrayList()
                    // The list starts with the gateway's code, then adds the codes of every group
                    // that contains it, skipping duplicates. For example, code 5 with groups [5,7]
                    // and [5,9] gives [5,7,9].
                    val modelCodes = arrayListOf(modelCode)
                    deviceGroups.filter {
                        it.modelCode.contains(modelCode)
                    }.forEach { mc ->
                        mc.modelCode.forEach {
                            if (!modelCodes.contains(it)) {
                                modelCodes.add(it)
                            }
                        }
                    }

                    val bundle = Bundle().apply {
                        putString("MID", fragment.mid)
                        putIntegerArrayList("data", modelCodes)
                    }
                    val frag = SelectDeviceFragment()
                    frag.arguments = bundle
                    fragment.startFragment(frag)
                }
            }
            else -> {
                val newDevice = fragment.newDevice
                if (newDevice == null) {
                    AppUtils.showToast(
                            LocaleText.getText(StringKey.ADD_DEVICE_SELECT_NO_DEVICE))
                    return
                }
                // The lookup uses the new device's mid, or an empty string when mid is null.
                val subDevice = Business.getSubDevice(newDevice.mid ?: "", 1)

                // a new device that has sub-devices is only accepted with exactly one sub-device of these types
                if (fragment.newDevice?.subDevices?.isEmpty() != true) {
                    // Rejects when the looked-up sub-device is missing or its pcode matches none
                    // of the five allowed product codes.
                    if ((subDevice == null || subDevice.pcode != ProductModels.switchHws388WrfV7Alt.pCode) && (subDevice == null || subDevice.pcode != ProductModels.sensorHws019WrfV2.pCode) && (subDevice == null || subDevice.pcode != ProductModels.gatewayHwg004Wrf34.pCode) && (subDevice == null || subDevice.pcode != ProductModels.sensorHps551WrfAlt.pCode) && (subDevice == null || subDevice.pcode != ProductModels.sensorHic801W279.pCode)) {
                        AppUtils.showToast(
                                LocaleText.getText(StringKey.DEVICE_HAS_CHILD_HINT))
                        return
                    }
                    // A null sub-device list also enters this block, because null != true, so it
                    // is rejected here.
                    val subDevices = fragment.newDevice?.subDevices ?: run {
                        AppUtils.showToast(
                                LocaleText.getText(StringKey.DEVICE_HAS_CHILD_HINT))
                        return
                    }
                    // Exactly one sub-device is allowed. Two or more are rejected even when the
                    // looked-up one has an allowed type.
                    if (subDevices.size != 1) {
                        AppUtils.showToast(
                                LocaleText.getText(StringKey.DEVICE_HAS_CHILD_HINT))
                        return
                    }
                }

                // Without a loaded gateway the replacement does nothing and shows no message.
                fragment.mainDevice?.run {

                    val function = fragment.newDevice?.function
                    // childMax comes from the new device's function JSON, read as a
                    // GatewayProperty. A null or empty function, or malformed JSON, falls back to
                    // 40.
                    val childMax = if (function.isNullOrEmpty()) {
                        40
                    } else {
                        try {
                            Gson().fromJson<MainDevice.GatewayProperty>(
                                    function,
                                    object : TypeToken<MainDevice.GatewayProperty>() {}.type).childMax
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            // default max
                            40
                        }
                    }

                    // A null subDevices or a failed cast counts as zero existing devices.
                    val existDevices =
                            subDevices?.clone() as? ArrayList<SubDevice> ?: ArrayList()

                    run {
                        // The index only advances when nothing is removed, because removeAt shifts
                        // the next element into slot i. For example, [vd201, vd201, x] loses both
                        // vd201 entries and keeps x.
                        var i = 0
                        while (i < existDevices.size) {
                            if (existDevices[i].pcode == ProductModels.sensorVd201.pCode) {
                                existDevices.removeAt(i)
                            } else {
                                i++
                            }
                        }
                    }

                    // A count equal to childMax is still accepted. For example, with childMax 40,
                    // 40 existing devices proceed and 41 are rejected.
                    if (existDevices.size > childMax) {
                        AppUtils.showToast(
                                LocaleText.getText(StringKey.DISPLACEMENT_DEVICE_ERR))
                    } else {

                        // Throws ClassCastException if the fragment's presenter is not a
                        // ClientPresenterAlt.
                        val presenter: ClientPresenterAlt =
                                fragment.presenter as ClientPresenterAlt

                        val gatewayMid = fragment.mid
                        val gatewayIotId = fragment.iotId
                        val newMid = fragment.newDevice?.mid ?: ""
                        val newIotId = fragment.newDevice?.iotId
                        (presenter.view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
                        // The request body names the current home, the gateway being replaced and
                        // the replacement device's mid.
                        val requestJson = JSONObject().apply {
                            put("hid", Business.mHome?.hid)
                            put("mid", gatewayMid)
                            put("newMid", newMid)
                        }
                        // The subscription is tied to the view's lifecycle through
                        // bindAutoDispose. Results go to DisplacementCallback mode 0, and errors
                        // go to mode 1, each wrapped in a FunctionConsumer.
                        presenter.client.changeDevice(
                                requestJson.toString().toRequestBody(
                                        "application/json; charset=utf-8".toMediaTypeOrNull())).configuration().`as`(
                                (presenter.view as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                                FunctionConsumer(27, DisplacementCallback(presenter, 0)),
                                FunctionConsumer(28, DisplacementCallback(presenter, 1)))
                    }
                }
            }
        }
    }

}
