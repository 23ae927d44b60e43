/*
 * A two-argument function object that forwards a dp id and T4Date, with the captured list, plan
 * bean and ref, to one of four collectors chosen by kind: 0, 1 and 2 go to MainDevice, any other
 * value to SubDevice.
 */
package device.sync

import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.T4Date
import java.util.ArrayList
import kotlin.jvm.internal.u_2

class DeviceDispatchCallback(
    val list: ArrayList<Any?>,
    val planBean: PlanBeanNew,
    val ref: u_2,
    val kind: Int
) : (Int, T4Date) -> Any? {
    override fun invoke(dpId: Int, dp: T4Date): Any? = when (kind) {
        0 -> MainDevice.collectPumpPlan(list, planBean, ref, dpId, dp)
        1 -> MainDevice.collectPumpPlan2(list, planBean, ref, dpId, dp)
        2 -> MainDevice.collectPortPlan(list, planBean, ref, dpId, dp)
        else -> SubDevice.getPortNextPlanTimeNew2(list, planBean, ref, dpId, dp)
    }
}
