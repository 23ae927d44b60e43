/*
 * Opens a detail screen for a tapped plan or timer entry, and the branch is chosen by the integer
 * `view` given at construction, not by the clicked View. Kinds 0 and 1 read `viewType` as a
 * MultiZonePlanBean and start RnActivity with a "data" Bundle that holds the MID and routeName
 * "PlanList"; kind 0 may also add the sub-device "id". Every other kind reads `viewType` as a
 * TimerBean and opens TimerFragment inside DeviceActivity through QMUIFragmentActivity.intentOf.
 * In each branch nothing happens when Business.getMainDevice finds no device for the bean's MID,
 * and `viewHolder` only supplies the Context that starts the screen.
 */
package app.plan

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * The bean type in `viewType` must match the kind in `view`; a mismatch fails with
 * ClassCastException only when the entry is clicked, not at construction.
 */
class PlanEntryClickListener(
    val viewType: Any,
    val viewHolder: plans.PlanAdapter,
    val view: Int
) : Function1<View, Unit> {

    /**
     * The clicked View passed in is never read.
     */
    override fun invoke(planListAdapter: View) {
        when (this.view) {
            0 -> {
                val planListAdapter4 = this.viewHolder
                val multiZonePlanBean2 = this.viewType as MultiZonePlanBean
                val mainDevice2 =
                    Business.getMainDevice(multiZonePlanBean2.MID)
                if (mainDevice2 != null) {
                    val bundle3 = Bundle()
                    bundle3.putString("MID", multiZonePlanBean2.MID)
                    // The sub-device at the bean's addr is looked up only when the main device's
                    // pcode differs from ProductModels.sensorHic801W278.pCode; if no sub-device is
                    // found, "id" is stored with a null value.
                    if (mainDevice2.pcode != ProductModels.sensorHic801W278.pCode) {
                        val subDevice =
                            Business.getSubDevice(multiZonePlanBean2.MID, multiZonePlanBean2.addr)
                        bundle3.putString("id", subDevice?.addrId)
                    }
                    bundle3.putString("routeName", "PlanList")
                    val intent2 = Intent(planListAdapter4.context, RnActivity::class.java)
                    intent2.putExtra("data", bundle3)
                    planListAdapter4.context.startActivity(intent2)
                    return
                }
                return
            }
            1 -> {
                val planListAdapter3 = this.viewHolder
                val multiZonePlanBean = this.viewType as MultiZonePlanBean
                if (Business.getMainDevice(multiZonePlanBean.MID) != null) {
                    val bundle2 = Bundle()
                    bundle2.putString("MID", multiZonePlanBean.MID)
                    bundle2.putString("routeName", "PlanList")
                    val intent = Intent(planListAdapter3.context, RnActivity::class.java)
                    intent.putExtra("data", bundle2)
                    planListAdapter3.context.startActivity(intent)
                    return
                }
                return
            }
            else -> {
                // Reached for any kind other than 0 and 1, negative values included.
                val planListAdapter2 = this.viewHolder
                val timerBean = this.viewType as TimerBean
                val mainDevice =
                    Business.getMainDevice(timerBean.MID)
                if (mainDevice != null) {
                    val bundle = Bundle()
                    bundle.putString("MID", timerBean.MID)
                    // The bundle carries addr and port as ints, and iot_id comes from the main
                    // device rather than from the bean.
                    bundle.putInt("addr", timerBean.addr)
                    bundle.putInt("port", timerBean.port)
                    bundle.putString("iot_id", mainDevice.iotId)
                    val context = planListAdapter2.context
                    context.startActivity(
                        QMUIFragmentActivity.intentOf(
                            context,
                            DeviceActivity::class.java,
                            TimerFragment::class.java,
                            bundle
                        )
                    )
                    return
                }
                return
            }
        }
    }
}
