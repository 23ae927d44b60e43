package models

import com.lorrotor.ralnolix.utils.GlobalModelUtils

/** Model questions asked of a BLE advertisement (product and model code), answered from the model catalog. */
object DeviceModels {
    /** True when the catalog lists this product/model as a main device; unknown codes are not. */
    fun isMainDevice(pCode: Int?, modelCode: Int?): Boolean =
        GlobalModelUtils.allDeviceModels.firstOrNull { it.pCode == pCode && it.modelCode == modelCode }?.isMainDevice == true
}
