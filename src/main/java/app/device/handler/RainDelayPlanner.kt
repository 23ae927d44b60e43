/*
 * Each public method handles one plan-screen action for the fragment. It starts from the plan
 * bean's MID, and for sub-devices also its addr, and looks the device up in Business. It then
 * branches on product or model code to choose a turn-off routine or a param codec. Turning
 * something on opens a screen or picker and sends nothing. Turning off or clearing edits the
 * result of copy() and hands its param to the fragment's presenter, which must be a
 * DeviceCommandPresenter or the cast fails.
 */
package app.device.handler

import android.content.Intent
import android.os.Bundle
import app.device2.ProductModels
import app.device3.DeviceCommandPresenter
import app.plan.ActionHandler
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util2.showToast
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.PumpParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Rain-delay, rain-bypass and plan-visibility actions started from
 * [PlanFragment]. Device changes are made on copies and sent through the
 * fragment's presenter.
 */
class RainDelayPlanner(
    val fragment: PlanFragment,
) {

    /**
     * Updates one plan's entry by reading, changing and writing back the whole stored map. The key
     * joins mid, sid and position with '#': mid "M1", sid "S2" and position 3 give "M1#S2#3". The
     * value is invertToast, so true marks the plan hidden. Entries for other plans are kept, an
     * existing entry under the same key is overwritten, and the fragment reloads its plans
     * afterwards.
     */
    fun savePlanHidden(mid: String, sid: String, position: Int, invertToast: Boolean) {
        val key = mid + "#" + sid + "#" + position
        val gson = Gson()
        val map = HashMap<String, Boolean>()

        // Hidden plans are stored per home and user as a JSON map of plan key -> hidden.
        var planHidden by Preference(
            "${Business.SHARE_TARGET}_hide_plan_${Business.mHome?.hid}_${Business.UID}",
            ""
        )
        // An empty stored string means nothing has been saved yet, so parsing is skipped and the
        // map starts empty; a non-empty string has to parse as a JSON object of booleans.
        if (planHidden.isNotEmpty()) {
            map.putAll(
                gson.fromJson<HashMap<String, Boolean>>(
                    planHidden,
                    object : TypeToken<HashMap<String, Boolean>>() {}.type
                )
            )
        }
        map[key] = invertToast
        val json = gson.toJson(map)
        // The assignment goes through the Preference delegate and happens before reloadPlans is
        // called.
        planHidden = json
        fragment.reloadPlans()
    }

    /**
     * A true invertToast opens the rain bypass screen and sends nothing; false sends a turn-off
     * command chosen by device type. A missing sub-device, or a device that matches none of the
     * branches below, gets no command and no feedback.
     */
    fun toggleRainBypass(
        bean: MultiZonePlanBean,
        invertToast: Boolean,
    ) {
        if (invertToast) {
            // Turn on — open the rain bypass screen.
            val bundle = Bundle()
            bundle.putString("MID", bean.MID)
            val gzSharedPref = Business
            val deviceToMainDevice = gzSharedPref.getMainDevice(bean.MID)
            // A main device with the sensorHic801W278 product code is opened by MID alone. Any
            // other main device, including a missing one, also gets the addrId of the sub-device
            // at bean.addr as the "id" extra, which is null when that sub-device is not found.
            val isCode = deviceToMainDevice?.pcode == ProductModels.sensorHic801W278.pCode
            if (!isCode) {
                val multiZoneSubDevice = gzSharedPref.getSubDevice(bean.MID, bean.addr)
                bundle.putString("id", multiZoneSubDevice?.addrId)
            }
            bundle.putString("routeName", "RainBypass")
            // The bundle is passed to RnActivity as its "data" extra.
            fragment.hostContext.startActivity(Intent(fragment.hostContext, RnActivity::class.java).putExtra("data", bundle))
            return
        }
        // Turn off — send the appropriate "disable rain bypass" command.
        val gzSharedPref = Business
        var deviceToMainDevice = gzSharedPref.getMainDevice(bean.MID)

        // For models that isHic1200LtPanel accepts, the change is made in the main device's own
        // param, using argument 12, and sent with sendDeviceParam keyed only by MID. Every other
        // main device falls through to the sub-device lookup.
        if (ProductModels.isHic1200LtPanel(deviceToMainDevice?.modelCode)) {
            deviceToMainDevice = deviceToMainDevice!!.copy()
            deviceToMainDevice.turnOffMultiZoneRainBypass(12)
            (fragment.presenter as DeviceCommandPresenter)
                .sendDeviceParam(
                    bean.MID,
                    deviceToMainDevice.param
                )
            return
        } else {
            // The sub-device is found by MID and addr; when it is null, nothing is sent.
            var multiZoneSubDevice = gzSharedPref.getSubDevice(bean.MID, bean.addr)
            if (multiZoneSubDevice != null) {
                val pcode = multiZoneSubDevice.pcode
                if (pcode == ProductModels.sensorHic801W279.pCode) {
                    // Under the sensorHic801W279 product code, Hic1200 W panel models use the
                    // turn-off with argument 12, while the 279, 299 and 300 model codes use the
                    // form with no argument; any other model code sends nothing.
                    if (ProductModels.isHic1200WPanel(multiZoneSubDevice.modelCode)) {
                        multiZoneSubDevice = multiZoneSubDevice.copy()
                        // Every sub-device send passes the home id, or an empty string when no
                        // home is set, plus MID, iotId and addr from the plan bean.
                        multiZoneSubDevice.turnOff801RainBypass(12)
                        (fragment.presenter as DeviceCommandPresenter)
                            .sendSubDeviceParam(
                                Business.mHome?.hid ?: "",
                                bean.MID,
                                bean.iotId,
                                bean.addr,
                                multiZoneSubDevice.param,
                                null
                            )
                        return
                    } else {
                        if (multiZoneSubDevice.modelCode == ProductModels.sensorHic801W279.modelCode ||
                            multiZoneSubDevice.modelCode == ProductModels.sensorHic801W299.modelCode ||
                            multiZoneSubDevice.modelCode == ProductModels.sensorHic801W300.modelCode
                        ) {
                            multiZoneSubDevice = multiZoneSubDevice.copy()
                            multiZoneSubDevice.turnOff801RainBypass()
                            (fragment.presenter as DeviceCommandPresenter)
                                .sendSubDeviceParam(
                                    Business.mHome?.hid ?: "",
                                    bean.MID,
                                    bean.iotId,
                                    bean.addr,
                                    multiZoneSubDevice.param,
                                    null
                                )
                            return
                        }
                    }
                } else {
                    // The acHic406B product code has its own turn-off routine; any other product
                    // code sends nothing.
                    if (pcode == ProductModels.acHic406B.pCode) {
                        multiZoneSubDevice = multiZoneSubDevice.copy()
                        multiZoneSubDevice.turnOff406RainBypass()
                        (fragment.presenter as DeviceCommandPresenter)
                            .sendSubDeviceParam(
                                Business.mHome?.hid ?: "",
                                bean.MID,
                                bean.iotId,
                                bean.addr,
                                multiZoneSubDevice.param,
                                null
                            )
                        return
                    }
                }
            }
        }
    }

    /**
     * A true invertToast opens the rain-delay picker, and ActionHandler with code 6 and the
     * looked-up main device handles the selection; false clears the delay on the plan's port. A
     * missing main device does nothing. A main device whose enabled field is not 1 only shows the
     * gateway-disabled toast, whatever invertToast is.
     */
    fun applyRainDelay(
        bean: PlanBeanNew,
        invertToast: Boolean,
    ) {
        val sharedPreferences = Business
        val mainDevice = sharedPreferences.getMainDevice(bean.MID)
        if (mainDevice != null) {
            if (mainDevice.enabled != 1) {
                showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            } else if (invertToast) {
                val builder = RainDelaySelectDialog.DialogBuilder(fragment.hostContext)
                builder.setOnItemClickListener(ActionHandler(mainDevice, bean, fragment, 6))
                builder.dialog.show()
            } else {
                // Clearing the rain delay: reset the port's rain-delay date and send the updated param.
                if (mainDevice.modelCode == ProductModels.thermostatHtp149W.modelCode ||
                    mainDevice.modelCode == ProductModels.thermostatHtp159W.modelCode
                ) {
                    // For htp149W and htp159W, the port string is parsed as a pump param using the
                    // model code and port, then rainDelayDate is replaced with a new T4Date and
                    // the param is serialized back. If parsing or serializing yields null, the let
                    // block ends and nothing is sent.
                    var portParamByPort: PumpParam? = null
                    PumpParam.getPumpPortParam(mainDevice.getPortParamByPort(bean.port), mainDevice.modelCode, bean.port)?.let {
                        portParamByPort = it
                    }
                    portParamByPort?.let {
                        it.rainDelayDate = T4Date()
                        val param = it.getPumpParamByPort(bean.port, mainDevice.modelCode) ?: return@let
                        // The new port param goes into the copy, and sendMainDeviceParam receives
                        // the copy's full param.
                        val device = mainDevice.copy()
                        device.setPortParamByPort(param, bean.port)
                        (fragment.presenter as DeviceCommandPresenter)
                            .sendMainDeviceParam(
                                Business.mHome?.hid ?: "",
                                bean.MID,
                                bean.iotId,
                                device.param,
                                null
                            )
                    }
                } else {
                    // htv143Wrfe, its V7 variant and htv124Lt follow the same parse, reset and
                    // serialize steps through ControllerPortParam's dp codec.
                    if (mainDevice.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode ||
                        mainDevice.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode ||
                        mainDevice.modelCode == ProductModels.thermostatHtv124Lt.modelCode
                    ) {
                        var dpParam: ControllerPortParam? = null
                        ControllerPortParam.getDpParam(mainDevice.getPortParamByPort(bean.port), mainDevice.modelCode, bean.port)?.let {
                            dpParam = it
                        }
                        dpParam?.let {
                            it.rainDelayDate = T4Date()
                            val param = it.getDpParamByPort(bean.port)
                            val device = mainDevice.copy()
                            device.setPortParamByPort(param, bean.port)
                            (fragment.presenter as DeviceCommandPresenter)
                                .sendMainDeviceParam(
                                    Business.mHome?.hid ?: "",
                                    bean.MID,
                                    bean.iotId,
                                    device.param,
                                    null
                                )
                        }
                    } else {
                        // Any other main device model clears the delay on the sub-device at
                        // bean.addr; nothing is sent when that sub-device is not found.
                        val multiZoneSubDeviceToSubDevice =
                            Business.getSubDevice(bean.MID, bean.addr)
                        if (multiZoneSubDeviceToSubDevice != null) {
                            // panelHtp115Frf sub-devices parse and serialize the pump param with
                            // port 1 whatever bean.port is, but store the result at bean.port. For
                            // example, a plan on port 3 reads port 3's string, codes it as port 1
                            // and writes it back to port 3. A null or empty result sends nothing.
                            if (multiZoneSubDeviceToSubDevice.pcode == ProductModels.panelHtp115Frf.pCode) {
                                var portParamByPort: PumpParam? = null
                                PumpParam.getPumpPortParam(multiZoneSubDeviceToSubDevice.getPortParamByPort(bean.port), multiZoneSubDeviceToSubDevice.modelCode, 1)?.let {
                                    portParamByPort = it
                                }
                                portParamByPort?.let {
                                    it.rainDelayDate = T4Date()
                                    val param = it.getPumpParamByPort(1, multiZoneSubDeviceToSubDevice.modelCode)
                                    if (!param.isNullOrEmpty()) {
                                        val device = multiZoneSubDeviceToSubDevice.copy()
                                        device.setPortParam(param, bean.port)
                                        (fragment.presenter as DeviceCommandPresenter)
                                            .sendSubDeviceParam(
                                                Business.mHome?.hid ?: "",
                                                bean.MID,
                                                bean.iotId,
                                                bean.addr,
                                                device.param,
                                                null
                                            )
                                    }
                                }
                            } else {
                                // Other sub-devices choose a codec pair through isBleDevice. BLE
                                // devices parse with getBlePortParam, which also takes the device
                                // and port, and serialize with getBleParamByPort(port); the others
                                // use getPortParam and getParamByPort. Both checks use the same
                                // pcode and model code.
                                val portParamByPort =
                                    multiZoneSubDeviceToSubDevice.getPortParamByPort(bean.port)
                                val controllerPortParam: ControllerPortParam? =
                                    if (Business.isBleDevice(
                                            multiZoneSubDeviceToSubDevice.pcode,
                                            multiZoneSubDeviceToSubDevice.modelCode
                                        )
                                    ) {
                                        ControllerPortParam.getBlePortParam(
                                            portParamByPort,
                                            multiZoneSubDeviceToSubDevice,
                                            bean.port
                                        )
                                    } else {
                                        ControllerPortParam.getPortParam(
                                            portParamByPort
                                        )
                                    }
                                controllerPortParam?.let {
                                    it.rainDelayDate = T4Date()
                                    val param =
                                        if (Business.isBleDevice(
                                                multiZoneSubDeviceToSubDevice.pcode,
                                                multiZoneSubDeviceToSubDevice.modelCode
                                            )
                                        ) {
                                            it.getBleParamByPort(bean.port)
                                        } else {
                                            it.getParamByPort()
                                        }
                                    // Sub-devices are updated with setPortParam instead of
                                    // setPortParamByPort and sent with sendSubDeviceParam, which
                                    // also needs addr.
                                    val device = multiZoneSubDeviceToSubDevice.copy()
                                    device.setPortParam(param, bean.port)
                                    (fragment.presenter as DeviceCommandPresenter)
                                        .sendSubDeviceParam(
                                            Business.mHome?.hid ?: "",
                                            bean.MID,
                                            bean.iotId,
                                            bean.addr,
                                            device.param,
                                            null
                                        )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
