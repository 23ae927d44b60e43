package listener

import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpPlanFragment
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup

/**
 * "Stop all plans" row of [SpPlanFragment]'s settings popup. The popup is closed first; with plans
 * listed, an empty rain-delay date clears the delay for the whole home.
 */
class StopAllPlansListener(
    private val popup: QMUIBasePopup<*>,
    private val fragment: SpPlanFragment,
) : (View) -> Unit {
    override fun invoke(v: View) {
        popup.dismiss()
        if (!fragment.hasPlans) return
        fragment.getPresenter().sendDelay(Business.mHome?.hid ?: "", "00000000", null)
    }
}
