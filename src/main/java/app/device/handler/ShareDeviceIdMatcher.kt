/*
 * Predicate that is true for a ShareDeviceBean whose id equals the given deviceId.
 */
package app.device.handler

import com.lorrotor.ralnolix.bean.ShareDeviceBean

class ShareDeviceIdMatcher(val deviceId: Long) : (ShareDeviceBean) -> Boolean {
    override fun invoke(p1: ShareDeviceBean): Boolean {
        return p1.id == deviceId
    }
}
