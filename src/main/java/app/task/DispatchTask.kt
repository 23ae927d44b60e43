/*
 * Runs one queued device operation chosen by kind: 4 asks an add-device presenter to send a
 * pairing message, while 5 and 6 link the sub device at address addr into the weather unit stored
 * at address 1 of the main device whose id is payload. Kinds 5 and 6 read devices from Business,
 * build a changed copy of the unit, and pass the copy's param to a presenter together with the
 * home id, the main device's iotId and the unchanged original unit. For V7 stations the change is
 * a rebuilt module list. For V2 sensors it is a hex string of four-character slots, where the
 * first free "0000" slot receives the new entry. Kind 6 also fills a controller slot string, one
 * entry per port.
 */
package app.task

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.LinkedSensor
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import models.DeviceModels
import app.device3.AddMainDevicePresenter
import app.device3.DeviceStatePresenter
import app.device3.SubDeviceRequestPresenter

/**
 * target is cast to the presenter that kind selects, so it must match that kind or run throws
 * ClassCastException. payload must be a String for every handled kind. Kinds other than 4, 5 and 6
 * do nothing.
 */
class DispatchTask(val target: Any?, val payload: Any?, val addr: Int, val kind: Int) : Runnable {

    /**
     * Builds the same fields with addr and payload swapped in the parameter list; the two
     * signatures differ in parameter types, so callers pick one by argument order.
     */
    constructor(target: Any?, addr: Int, payload: Any?, kind: Int) : this(target, payload, addr, kind)

    override fun run() {
        when (kind) {
            4 -> {
                // Kind 4 forwards payload as the device key and addr unchanged to the pairing
                // call.
                val devicePresenter: AddMainDevicePresenter = target as AddMainDevicePresenter
                val deviceKey = payload as String
                val param: Int = addr
                devicePresenter.sendPairingMessage(deviceKey, param)
            }
            5 -> {
                val statePresenter: DeviceStatePresenter = target as DeviceStatePresenter
                val mid = payload as String
                val linkAddr: Int = addr
                // Without an attached view nothing is read or sent.
                if (statePresenter.viewRef == null) return

                // Default type code. It survives only when a sensor-family device of a type-02
                // model lands in slot 1 or later, because every other path of the type selection
                // below overwrites it.
                var typeCode = "02"
                val mainDevice: MainDevice? = Business.getMainDevice(mid)
                // First V2 slot to try; slot 0 is tried only for type-02 models.
                var slot = 1
                // The weather unit is always the sub device at address 1 of this main device.
                val subDevice: SubDevice? = Business.getSubDevice(mid, 1)
                if (mainDevice == null || subDevice == null || (subDevice.pcode != DeviceModels.weatherStationV7.pCode && subDevice.pcode != DeviceModels.weatherSensorV2.pCode)) {
                    return
                }
                // The looked-up unit gets the main device id before it is copied and passed on.
                subDevice.mid = mid
                val pcode: Int = subDevice.pcode
                if (pcode == DeviceModels.weatherStationV7.pCode) {
                    // The original list receives the new module below, so it still holds the
                    // low-address modules that the count ignores.
                    val modules: ArrayList<ModuleBean> = if (subDevice.modelCode == DeviceModels.weatherStationV7.modelCode) subDevice.getV7WeatherStationLinkedModules(true) else subDevice.weatherStationLinkedModules
                    // The clone is shallow, so removing entries from it leaves modules unchanged.
                    val linkedModules: ArrayList<ModuleBean> = modules.clone() as ArrayList<ModuleBean>
                    // modules at addresses up to 4 are not counted
                    var index = 0
                    // The index advances only when nothing was removed, because removeAt shifts
                    // the next entry into the current position.
                    while (index < linkedModules.size) {
                        if (linkedModules[index].addr <= 4) {
                            linkedModules.removeAt(index)
                            continue
                        }
                        index++
                    }
                    val matchingModules: ArrayList<ModuleBean> = ArrayList()
                    for (module in linkedModules) {
                        if (module.addr == linkAddr) {
                            matchingModules.add(module)
                        }
                    }
                    val alreadyLinked: Boolean = matchingModules.isNotEmpty()
                    // At most six modules above address 4 may be linked. For example, addresses
                    // [2, 3, 5, 6] with linkAddr 7 filter to [5, 6], size 2 with no match, so 7 is
                    // appended; with six counted modules the request is dropped.
                    if (linkedModules.size < 6 && !alreadyLinked) {
                        val linkedDevice: SubDevice? = Business.getSubDevice(mid, linkAddr)
                        if (linkedDevice != null) {
                            modules.add(ModuleBean(mid, linkedDevice.addr, linkedDevice.pcode))
                            // The copy carries the new param, while the original subDevice is what
                            // the presenter receives as its last argument.
                            val device: SubDevice = subDevice.copy()
                            device.setWeatherSensorLinkedSensorsParam(LinkedSensor.getParamByV7LinkedSensors(LinkedSensor.getLinkedSensorsByModules(modules)))
                            val home: Home? = Business.mHome
                            // A missing home gives an empty home id rather than skipping the send.
                            val hid: String = home?.hid ?: ""
                            val iotId: String = mainDevice.iotId
                            val param: String = device.param
                            val style: String = device.style ?: ""
                            statePresenter.sendSubDeviceStyle(hid, iotId, param, style, subDevice)
                        }
                    }
                } else if (pcode == DeviceModels.weatherSensorV2.pCode && (mainDevice.modelCode == DeviceModels.sensorLinkGateway1.modelCode || mainDevice.modelCode == DeviceModels.sensorLinkGateway2.modelCode)) {
                    // Under kind 5, V2 linking happens only when the main device is one of the two
                    // sensor-link gateways; otherwise the task ends with no change.
                    val linkedDevice: SubDevice? = Business.getSubDevice(mid, linkAddr)
                    // The slot count defaults to 9. Only main devices that do not use the default
                    // count read sensorNum from the JSON in function, and they fall back to 9 if
                    // it is empty, lacks the field or fails to parse.
                    val sensorCount: Int = if (!DeviceModels.usesDefaultSlotCount(mainDevice.modelCode)) {
                        val function: String? = mainDevice.function
                        if (function != null && function.isNotEmpty()) {
                            try {
                                val property: MainDevice.GatewayProperty = Gson().fromJson(function, object : TypeToken<MainDevice.GatewayProperty>() {}.type)
                                property.sensorNum ?: 9
                            } catch (e: JsonSyntaxException) {
                                e.printStackTrace()
                                9
                            }
                        } else {
                            9
                        }
                    } else {
                        9
                    }
                    if (linkedDevice != null) {
                        // each slot holds four hex characters: the device address followed by its type
                        var sensorsParam: String = subDevice.v2WeatherSensorLinkedSensorsParam
                        // toString(16) gives lowercase hex, and single digits are padded: address
                        // 10 becomes "a", then "0a".
                        var addrHex: String = linkedDevice.addr.toString(16)
                        if (addrHex.length == 1) {
                            addrHex = "0" + addrHex
                        }
                        // Type-02 models may take slot 0; all others start at slot 1.
                        if (linkedDevice.modelCode == DeviceModels.type02Sensor1.modelCode || linkedDevice.modelCode == DeviceModels.type02Sensor2.modelCode || linkedDevice.modelCode == DeviceModels.type02Sensor3.modelCode || linkedDevice.modelCode == DeviceModels.type02Sensor4.modelCode) {
                            slot = 0
                        }
                        // Stops at the first empty slot. If every slot below sensorCount is used,
                        // sensorsParam stays unchanged and nothing is sent.
                        while (slot < sensorCount) {
                            val start = slot * 4
                            val end = (slot + 1) * 4
                            // Slot n covers characters 4n until 4n + 4; for example, slot 2 is
                            // characters 8 until 12.
                            if (sensorsParam.substring(start, end) != "0000") {
                                slot++
                                continue
                            }
                            val entry: String
                            if (slot == 0) {
                                // Slot 0 is always written with type 02, whatever the device.
                                entry = addrHex + "02"
                            } else {
                                val linkedPcode: Int = linkedDevice.pcode
                                if (linkedPcode == DeviceModels.sensorFamily.pCode) {
                                    val modelCode: Int = linkedDevice.modelCode
                                    if (modelCode != DeviceModels.type02Sensor1.modelCode && modelCode != DeviceModels.type02Sensor2.modelCode && modelCode != DeviceModels.type02Sensor3.modelCode && modelCode != DeviceModels.type02Sensor4.modelCode) {
                                        // Sensor-family devices map by model to 01, 05 or 00,
                                        // while type-02 models in this family keep the default 02.
                                        typeCode = if (modelCode == DeviceModels.type01Sensor.modelCode) {
                                            "01"
                                        } else if (modelCode == DeviceModels.type05Sensor1.modelCode || modelCode == DeviceModels.type05Sensor2.modelCode) {
                                            "05"
                                        } else {
                                            "00"
                                        }
                                    }
                                } else if (linkedPcode == DeviceModels.type03Sensor1.pCode || linkedPcode == DeviceModels.type03Sensor2.pCode) {
                                    typeCode = "03"
                                } else if (linkedPcode == DeviceModels.type04Sensor.pCode) {
                                    typeCode = "04"
                                } else if (linkedPcode == DeviceModels.type07Sensor.pCode) {
                                    typeCode = "07"
                                } else if (linkedPcode == DeviceModels.type06Sensor.pCode) {
                                    typeCode = "06"
                                } else {
                                    typeCode = "00"
                                }
                                entry = addrHex + typeCode
                            }
                            // Worked example: with param "0a020000…" and a linked device at 0x1a
                            // with a type-03 pcode, slot 1 (characters 4 until 8) is "0000", so
                            // the param becomes "0a021a03…" and the loop ends.
                            sensorsParam = sensorsParam.substring(0, start) + entry + sensorsParam.substring(end, sensorsParam.length)
                            break
                        }
                        // The string comparison tells whether a slot was filled; the copy carries
                        // the new param.
                        if (sensorsParam != subDevice.v2WeatherSensorLinkedSensorsParam) {
                            val device: SubDevice = subDevice.copy()
                            device.setWeatherSensorLinkedSensorsParam(sensorsParam)
                            val home: Home? = Business.mHome
                            val hid: String = home?.hid ?: ""
                            // Kind 5 sends a command here, whereas kind 6 sends a request with the
                            // same arguments.
                            statePresenter.sendSubDeviceCommand(hid, mainDevice.iotId, device.param, subDevice)
                        }
                        // Ends the V2 case after the single placement attempt.
                        return
                    }
                }
            }
            6 -> {
                // Kind 6 repeats kind 5's lookup and V7 handling with the request presenter. Its
                // V2 path accepts any main device model and also places controllers.
                val requestPresenter: SubDeviceRequestPresenter = target as SubDeviceRequestPresenter
                val mid: String = payload as String
                val linkAddr: Int = addr
                if (requestPresenter.viewRef == null) return

                var typeCode = "02"
                val mainDevice: MainDevice? = Business.getMainDevice(mid)
                var slot = 1
                val subDevice: SubDevice? = Business.getSubDevice(mid, 1)
                if (mainDevice == null || subDevice == null || (subDevice.pcode != DeviceModels.weatherStationV7.pCode && subDevice.pcode != DeviceModels.weatherSensorV2.pCode)) {
                    return
                }
                subDevice.mid = mid
                val pcode: Int = subDevice.pcode
                if (pcode == DeviceModels.weatherStationV7.pCode) {
                    val modules: ArrayList<ModuleBean> = if (subDevice.modelCode == DeviceModels.weatherStationV7.modelCode) subDevice.getV7WeatherStationLinkedModules(true) else subDevice.weatherStationLinkedModules
                    val linkedModules: ArrayList<ModuleBean> = modules.clone() as ArrayList<ModuleBean>
                    // modules at addresses up to 4 are not counted
                    var index = 0
                    while (index < linkedModules.size) {
                        if (linkedModules[index].addr <= 4) {
                            linkedModules.removeAt(index)
                            continue
                        }
                        index++
                    }
                    val matchingModules: ArrayList<ModuleBean> = ArrayList()
                    for (module in linkedModules) {
                        if (module.addr == linkAddr) {
                            matchingModules.add(module)
                        }
                    }
                    val alreadyLinked: Boolean = matchingModules.isNotEmpty()
                    if (linkedModules.size < 6 && !alreadyLinked) {
                        val linkedDevice: SubDevice? = Business.getSubDevice(mid, linkAddr)
                        if (linkedDevice != null) {
                            modules.add(ModuleBean(mid, linkedDevice.addr, linkedDevice.pcode))
                            val device: SubDevice = subDevice.copy()
                            device.setWeatherSensorLinkedSensorsParam(LinkedSensor.getParamByV7LinkedSensors(LinkedSensor.getLinkedSensorsByModules(modules)))
                            val home: Home? = Business.mHome
                            val hid: String = home?.hid ?: ""
                            val iotId: String = mainDevice.iotId
                            val param: String = device.param
                            val style: String = device.style ?: ""
                            // This is the same style send as kind 5; only the presenter differs.
                            requestPresenter.sendSubDeviceStyle(hid, iotId, param, style, subDevice)
                        }
                    }
                } else if (pcode == DeviceModels.weatherSensorV2.pCode) {
                    val linkedDevice: SubDevice? = Business.getSubDevice(mid, linkAddr)
                    // Both counts default to 9. A parse failure throws before either is assigned,
                    // so both stay 9, and a null controllerNum leaves only controllerCount at 9.
                    val usesDefaultCount: Boolean = DeviceModels.usesDefaultSlotCount(mainDevice.modelCode)
                    var controllerCount = 9
                    var sensorCount = 9
                    if (!usesDefaultCount) {
                        val function: String? = mainDevice.function
                        if (function != null && function.isNotEmpty()) {
                            try {
                                val property: MainDevice.GatewayProperty = Gson().fromJson(function, object : TypeToken<MainDevice.GatewayProperty>() {}.type)
                                sensorCount = property.sensorNum ?: 9
                                // controllerNum is a Number, so toInt truncates a fractional
                                // value.
                                val controllerNum: Number? = property.controllerNum
                                if (controllerNum != null) {
                                    controllerCount = controllerNum.toInt()
                                }
                            } catch (e: JsonSyntaxException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    if (linkedDevice != null) {
                        val linkedPcode: Int = linkedDevice.pcode
                        // Any pcode outside the five controller pcodes takes the sensor path,
                        // which ends with return, so the controller code below runs only for
                        // controllers.
                        if (linkedPcode != DeviceModels.controller1.pCode && linkedPcode != DeviceModels.controller2.pCode && linkedPcode != DeviceModels.controller3.pCode && linkedPcode != DeviceModels.controller4.pCode && linkedPcode != DeviceModels.controller5.pCode) {
                            // each slot holds four hex characters: the device address followed by its type
                            var sensorsParam: String = subDevice.v2WeatherSensorLinkedSensorsParam
                            var addrHex: String = linkedDevice.addr.toString(16)
                            if (addrHex.length == 1) {
                                addrHex = "0" + addrHex
                            }
                            if (linkedDevice.modelCode == DeviceModels.type02Sensor1.modelCode || linkedDevice.modelCode == DeviceModels.type02Sensor2.modelCode || linkedDevice.modelCode == DeviceModels.type02Sensor3.modelCode || linkedDevice.modelCode == DeviceModels.type02Sensor4.modelCode) {
                                slot = 0
                            }
                            // This uses the same slot scan and type selection as kind 5, bounded
                            // by sensorCount.
                            while (slot < sensorCount) {
                                val start = slot * 4
                                val end = (slot + 1) * 4
                                if (sensorsParam.substring(start, end) != "0000") {
                                    slot++
                                    continue
                                }
                                val entry: String
                                if (slot == 0) {
                                    entry = addrHex + "02"
                                } else {
                                    val sensorPcode: Int = linkedDevice.pcode
                                    if (sensorPcode == DeviceModels.sensorFamily.pCode) {
                                        val modelCode: Int = linkedDevice.modelCode
                                        if (modelCode != DeviceModels.type02Sensor1.modelCode && modelCode != DeviceModels.type02Sensor2.modelCode && modelCode != DeviceModels.type02Sensor3.modelCode && modelCode != DeviceModels.type02Sensor4.modelCode) {
                                            typeCode = if (modelCode == DeviceModels.type01Sensor.modelCode) {
                                                "01"
                                            } else if (modelCode == DeviceModels.type05Sensor1.modelCode || modelCode == DeviceModels.type05Sensor2.modelCode) {
                                                "05"
                                            } else {
                                                "00"
                                            }
                                        }
                                    } else if (sensorPcode == DeviceModels.type03Sensor1.pCode || sensorPcode == DeviceModels.type03Sensor2.pCode) {
                                        typeCode = "03"
                                    } else if (sensorPcode == DeviceModels.type04Sensor.pCode) {
                                        typeCode = "04"
                                    } else if (sensorPcode == DeviceModels.type07Sensor.pCode) {
                                        typeCode = "07"
                                    } else if (sensorPcode == DeviceModels.type06Sensor.pCode) {
                                        typeCode = "06"
                                    } else {
                                        typeCode = "00"
                                    }
                                    entry = addrHex + typeCode
                                }
                                sensorsParam = sensorsParam.substring(0, start) + entry + sensorsParam.substring(end, sensorsParam.length)
                                break
                            }
                            if (sensorsParam != subDevice.v2WeatherSensorLinkedSensorsParam) {
                                val device: SubDevice = subDevice.copy()
                                device.setWeatherSensorLinkedSensorsParam(sensorsParam)
                                val home: Home? = Business.mHome
                                val hid: String = home?.hid ?: ""
                                // The request carries the copy's param and the original unit.
                                requestPresenter.sendSubDeviceRequest(hid, mainDevice.iotId, device.param, subDevice)
                            }
                            return
                        }
                        // controllers: one slot per port, four hex characters holding the device address and the port
                        var controllersParam: String = subDevice.v2WeatherSensorLinkedControllersParam
                        // A controller with no port number is treated as having one port.
                        val portCount: Int = linkedDevice.portNumber ?: 1
                        // Each port is placed on its own. For example, a two-port controller at
                        // 0x12 on an empty string under a gateway other than the controller-link
                        // one writes "1201" to slot 0 and "1202" to slot 1.
                        for (port in 1..portCount) {
                            var addrHex: String = linkedDevice.addr.toString(16)
                            if (addrHex.length == 1) {
                                addrHex = "0" + addrHex
                            }
                            var portHex: String = port.toString(16)
                            if (portHex.length == 1) {
                                portHex = "0" + portHex
                            }
                            val entry: String = addrHex + portHex
                            var controllerSlot = 0
                            // Each port fills at most one slot, the first empty one it is allowed
                            // to use; a port with no such slot is left out.
                            while (controllerSlot < controllerCount) {
                                val start = controllerSlot * 4
                                val end = (controllerSlot + 1) * 4
                                if (controllersParam.substring(start, end) != "0000") {
                                    controllerSlot++
                                    continue
                                }
                                // On the controller-link gateway, slot 0 belongs to the first-slot
                                // controller model. That model is written only when slot 0 is the
                                // first empty slot, and every other model skips slot 0.
                                if (mainDevice.modelCode == DeviceModels.controllerLinkGateway.modelCode) {
                                    if (linkedDevice.modelCode == DeviceModels.firstSlotController.modelCode) {
                                        // If slot 0 is already taken, this model's port is written
                                        // nowhere, because the break below follows. With two
                                        // ports, only port 1 can ever be placed.
                                        if (controllerSlot == 0) {
                                            controllersParam = controllersParam.substring(0, start) + entry + controllersParam.substring(end, controllersParam.length)
                                        }
                                    } else {
                                        if (controllerSlot == 0) {
                                            controllerSlot++
                                            continue
                                        }
                                        controllersParam = controllersParam.substring(0, start) + entry + controllersParam.substring(end, controllersParam.length)
                                    }
                                } else {
                                    controllersParam = controllersParam.substring(0, start) + entry + controllersParam.substring(end, controllersParam.length)
                                }
                                break
                            }
                        }
                        // A request is sent only if at least one port was placed.
                        if (controllersParam != subDevice.v2WeatherSensorLinkedControllersParam) {
                            val device: SubDevice = subDevice.copy()
                            device.setWeatherSensorLinkedControllersParam(controllersParam)
                            val home: Home? = Business.mHome
                            val hid: String = home?.hid ?: ""
                            requestPresenter.sendSubDeviceRequest(hid, mainDevice.iotId, device.param, subDevice)
                        }
                    }
                }
            }
        }
    }
}
