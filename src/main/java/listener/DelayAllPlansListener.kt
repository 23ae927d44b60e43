package listener

import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup

/**
 * "Delay all plans" row of [SpPlanFragment]'s settings popup. The popup is closed first; with plans
 * listed, the rain-delay picker opens, and the picked 1, 2 or 3 days are sent for the whole home.
 */
class DelayAllPlansListener(
    private val popup: QMUIBasePopup<*>,
    private val fragment: SpPlanFragment,
) : (View) -> Unit {
    override fun invoke(v: View) {
        popup.dismiss()
        if (!fragment.hasPlans) return
        val builder = RainDelaySelectDialog.DialogBuilder(fragment.hostContext)
        builder.setOnItemClickListener { duration ->
            // Ordinals 0, 1 and 2 are 24, 48 and 72 hours.
            val param = ControllerPortParam()
            param.rainDelayDate = T4Date.getT4DateAfterDays(duration.ordinal + 1)
            // Characters 16 to 23 of the port param are the rain-delay date.
            fragment.getPresenter().sendDelay(Business.mHome?.hid ?: "", param.getParamByPort().substring(16, 24), duration)
        }
        builder.dialog.show()
    }
}
