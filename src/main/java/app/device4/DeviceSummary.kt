/*
 * Holds one device's identity, model data, config text and panel list, and derives status from
 * those panels: battery level, charge status, take-on, water leak, water shortage and zone alarms.
 * Several reads look devices up through Business by mainId and index, so their results depend on
 * the device lists Business holds at that moment. Most checks branch on pCode or modelCode values
 * from ProductModels. The object is passed as a Parcelable: writeToParcel writes the scalar fields
 * in a fixed order and then the panels, and CREATOR comes from ParcelCreator.
 */
package app.device4

import android.os.Parcel
import android.os.Parcelable
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import app.text.UiHelpers
import app.util2.GlobalModelCache
import carousel.snap.ParcelCreator
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice

class DeviceSummary : Parcelable {
    var mainId = ""
    /**
     * Position under mainId: 0 makes fullId return mainId alone, and any other value appends the
     * sub-device sid.
     */
    var index = 0
    var deviceId: String? = null
    var pCode = 0
    var modelName = ""
    var modelCode = 0
    var name = ""
    var extra: String? = null
    var remark: String? = null
    var config = ""
    /**
     * Status reads scan this list in order, and several of them return from the first element, so
     * list order matters.
     */
    var panels = ArrayList<DevicePanel>()

    constructor() {}
    /**
     * Parameter names differ from the fields: mid fills mainId, model fills modelName and param
     * fills config. The panels list is stored by reference, not copied.
     */
    constructor(
        mid: String,
        index: Int,
        deviceId: String?,
        pCode: Int,
        model: String,
        modelCode: Int,
        name: String,
        extra: String?,
        remark: String?,
        param: String,
        panels: ArrayList<DevicePanel>
    ) {
        mainId = mid
        this.index = index
        this.deviceId = deviceId
        this.pCode = pCode
        modelName = model
        this.modelCode = modelCode
        this.name = name
        this.extra = extra
        this.remark = remark
        this.config = param
        this.panels = panels
    }

    // Battery level, read from the panel that matches this device's gateway and model
    val battery: Int
        get() {
            val gatewayHwg007Wrf260 = ProductModels.gatewayHwg007Wrf260
            val gatewayLite = ProductModels.gatewayHwg023Wrf
            val panels = panels
            val modelCode = modelCode
            // For the two gateway pCodes, thermostat models take the battery of the panel with the
            // same modelCode, and other models take it from a sub-device panel.
            if (pCode == gatewayLite.pCode || pCode == ProductModels.gatewayHwg040Wlbrf.pCode) {
                if (modelCode == ProductModels.thermostatHtv143Wrfe.modelCode
                    || modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode
                    || modelCode == ProductModels.thermostatHtv124Lt.modelCode
                    || modelCode == ProductModels.thermostatHtp149W.modelCode
                    || modelCode == ProductModels.thermostatHtp159W.modelCode
                ) {
                    for (panel in panels) {
                        if (panel.modelCode == modelCode) {
                            return panel.bat
                        }
                    }
                } else {
                    // The sub panel is looked up with mainId and the fixed arguments 1, 1, 0. Its
                    // bat is returned only when that panel is a sensorHws019WrfV2; otherwise the
                    // getter falls through to 0.
                    val subPanel: DevicePanel? = Business.getSubDevicePanel(
                        Business.deviceList,
                        mainId,
                        1,
                        1,
                        0
                    )
                    if (subPanel != null && subPanel.pCode == ProductModels.sensorHws019WrfV2.pCode) {
                        return subPanel.bat
                    }
                }
            } else if (modelCode == ProductModels.sensorHcs015ArfPlus.modelCode) {
                // Only the first panel is read, through getOtherPortBat(2). An empty list falls
                // through to 0.
                for (panel in panels) {
                    return panel.getOtherPortBat(2)
                }
            } else {
                // Every other device takes the first panel's bat.
                for (panel in panels) {
                    return panel.bat
                }
            }
            // Reached when there are no panels, no thermostat panel matches, or the sub panel has
            // another pCode.
            return 0
        }
    val fullId: String
        get() {
            // The lookup runs even when index is 0, where its result goes unused. If it returns
            // null, device?.sid.toString() yields the text "null", and that text becomes the third
            // part after "#".
            val device: SubDevice? = Business.getSubDevice(mainId, index)
            return if (index == 0) mainId else DeviceViewHelper.concatThree(
                mainId,
                "#",
                device?.sid.toString()
            )
        }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    val chargeStatus: Int
        get() {
            // Returns the first positive chargeStatus in panel order, skipping zero and negative
            // values. For example, statuses [0, -1, 2, 3] give 2.
            for (panel in panels) {
                if (panel.chargeStatus > 0) {
                    return panel.chargeStatus
                }
            }
            return 0
        }

    fun isTakeOn2(): Boolean {
        // Only the first panel decides, and an empty list gives false.
        for (panel in panels) {
            return panel.isTakeOn
        }
        return false
    }

    /**
     * True as soon as any one panel flags a leak. An empty list gives false.
     */
    fun hasWaterLeak(): Boolean {
        for (panel in panels) {
            if (panel.isWaterLeak) {
                return true
            }
        }
        return false
    }

    fun hasWaterShortage(): Boolean {
        for (panel in panels) {
            if (panel.isWaterShortage) {
                return true
            }
        }
        return false
    }

    // True when an enabled zone of any panel reports that it is not detected
    fun hasZoneAlarm(): Boolean {
        // Each panel is judged by its model: thermostatHic1200Lt panels through their MainDevice,
        // acHic406B panels through their zone flags, and sensorHic801W278 panels through the
        // sub-device at index 1. Any other panel never yields true.
        for (panel in panels) {
            val model = GlobalModelCache.utils.findAndBindModelCode(panel.modelCode)
            val panelId = model?.panelId
            if (ViewHelpers.isModelCode(ProductModels.thermostatHic1200Lt, panelId)) {
                val device: MainDevice? = ViewHelpers.findMainDevice(panel, Business)
                if (device != null) {
                    val enableZones = device.getEnableZones()
                    val detectEnable = device.getZoneDetectEnable()
                    // Zones are indexed 0..11 in both arrays, so each array must hold at least 12
                    // entries. A zone returns true only when detection is enabled, the zone is
                    // enabled and its flag here is false.
                    val zoneNotDetected = panel.getZoneNotDetected(12)
                    for (i in 0..11) {
                        if (detectEnable && enableZones[i] && !zoneNotDetected[i]) {
                            return true
                        }
                    }
                }
            } else if (panel.pCode == ProductModels.acHic406B.pCode) {

                // 406 基站的自关水阀去掉
                val subDevice: SubDevice? = Business.getSubDevice(
                    mainId, index
                )
                // A missing sub-device counts as having no main valve. The lookup uses this
                // summary's own mainId and index, not the panel's.
                val isWater = if (subDevice != null) subDevice.mainValve else false
                val detectedStatus = panel.is406ZoneNotDetected()
                for (s in detectedStatus.indices) {
                    // With mainValve set, the last entry is skipped. For flags [true, true,
                    // false], only entries 0 and 1 are checked and this panel gives no alarm.
                    // Without mainValve, entry 2 returns true.
                    if ((!isWater || s != detectedStatus.size - 1) && !detectedStatus[s]) {
                        return true
                    }
                }
            } else if (panel.pCode == ProductModels.sensorHic801W278.pCode) {
                // The sub-device at index 1 under the panel's own mid sets the zone count: 8 for
                // the W279, W299 and W300 models, and 12 for Hic1200W panels.
                val subDevice: SubDevice? = Business.getSubDevice(panel.panelId.mid, 1)
                if (subDevice != null) {
                    if (subDevice.modelCode == ProductModels.sensorHic801W279.modelCode ||
                        subDevice.modelCode == ProductModels.sensorHic801W299.modelCode ||
                        subDevice.modelCode == ProductModels.sensorHic801W300.modelCode
                    ) {
                        val enableZones = subDevice.get801EnableZones(8)
                        val detectEnable = subDevice.get801ZoneDetectEnable()
                        val subPanel: DevicePanel? = Business.getSubDevicePanel(
                            Business.deviceList, panel.panelId.mid, 1, 1, 0
                        )
                        val zoneNotDetected = subPanel?.getZoneNotDetected(8)
                        // Without a sub panel there are no zone flags, so the loop moves on to the
                        // next panel instead of returning.
                        if (zoneNotDetected == null) {
                            continue
                        }
                        for (i in 0..7) {
                            if (detectEnable && enableZones[i] && !zoneNotDetected[i]) {
                                return true
                            }
                        }
                    } else if (ProductModels.isHic1200WPanel(subDevice.modelCode)) {
                        val enableZones = subDevice.get801EnableZones(12)
                        val detectEnable = subDevice.get801ZoneDetectEnable()
                        val subPanel: DevicePanel? = Business.getSubDevicePanel(
                            Business.deviceList, panel.panelId.mid, 1, 1, 0
                        )
                        val zoneNotDetected = subPanel?.getZoneNotDetected(12)
                        if (zoneNotDetected == null) {
                            continue
                        }
                        for (i in 0..11) {
                            if (detectEnable && enableZones[i] && !zoneNotDetected[i]) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in a fixed order, so any reader of this parcel must read them back in
        // that same order. deviceId, extra and remark may be written as null.
        dest.writeString(mainId)
        dest.writeInt(index)
        dest.writeString(deviceId)
        dest.writeInt(pCode)
        dest.writeString(modelName)
        dest.writeInt(modelCode)
        dest.writeString(name)
        dest.writeString(extra)
        dest.writeString(remark)
        dest.writeString(config)
        val panels = panels
        // The count returned by writeListSize bounds the loop that writes each panel as a
        // Parcelable.
        val size = UiHelpers.writeListSize(panels, dest)
        for (i in 0 until size) {
            dest.writeParcelable(panels[i], flags)
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<DeviceSummary> = ParcelCreator(3) as Parcelable.Creator<DeviceSummary>
    }
}
