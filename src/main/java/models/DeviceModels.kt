package models

import app.device2.ProductModels
import app.util2.GlobalModelUtils

/** Model questions asked of a BLE advertisement (product and model code), answered from the model catalog. */
object DeviceModels {
    /** True when the catalog lists this product/model as a main device; unknown codes are not. */
    fun isMainDevice(pCode: Int?, modelCode: Int?): Boolean =
        GlobalModelUtils.deviceModels.firstOrNull { it.pCode == pCode && it.modelCode == modelCode }?.isMainDevice == true

    // Names the weather-station link tasks (app.task.DispatchTask) use for the catalog models.
    val weatherStationV7 get() = ProductModels.HWS388WRF_V7_85
    val weatherSensorV2 get() = ProductModels.HWS019WRF_V2
    val sensorLinkGateway1 get() = ProductModels.HWS388WRF_V13
    val sensorLinkGateway2 get() = ProductModels.HWS397WRF_V12
    val controllerLinkGateway get() = ProductModels.HIS019WRF_V3
    val firstSlotController get() = ProductModels.HTV113FRF_V4
    val controller1 get() = ProductModels.HTV103FRF
    val controller2 get() = ProductModels.HTV203FRF
    val controller3 get() = ProductModels.HTP115FRF
    val controller4 get() = ProductModels.HTV0540FRF
    val controller5 get() = ProductModels.HTV0542FRF
    // Sensor type codes of a station slot: the family shares one pCode and tells its types apart by modelCode.
    val sensorFamily get() = ProductModels.HCS014ARF
    val type01Sensor get() = ProductModels.HCS015ARF
    val type02Sensor1 get() = ProductModels.HCS014ARF
    val type02Sensor2 get() = ProductModels.HCS888ARF_V1
    val type02Sensor3 get() = ProductModels.HCS0600ARF
    val type02Sensor4 get() = ProductModels.HCS802ARF
    val type03Sensor1 get() = ProductModels.HCS005FRF
    val type03Sensor2 get() = ProductModels.HCS021FRF
    val type04Sensor get() = ProductModels.TELROVEX
    val type05Sensor1 get() = ProductModels.HCS0528ARF
    val type05Sensor2 get() = ProductModels.HCS706ARF
    val type06Sensor get() = ProductModels.HCS0530THO
    val type07Sensor get() = ProductModels.HCS016ARF

    /** Gateways of the fixed catalog keep the default of 9 slots instead of reading their function JSON. */
    fun usesDefaultSlotCount(modelCode: Int?): Boolean = ProductModels.isKnownModelCode(modelCode)
}
