package app.ui.adapter

import android.view.MotionEvent
import android.view.View
import app.util2.AppUtils
import com.lorrotor.ralnolix.bean.PlanBeanNew

class PlanTouchListener(val holder: PlanViewHolder, val plan: PlanBeanNew, val adapter: PortPlanAdapter ) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // Acts only on ACTION_UP. The checkbox is not toggled here; the listener receives a
        // copy of the plan with the flipped state.
        if (event.action == MotionEvent.ACTION_UP) {
            val isOn = !holder.checkBox.isChecked
            val pbn = plan.copy()
            pbn.isTakeOn = isOn
            pbn.tempMaxProtectTime = plan.tempMaxProtectTime
            pbn.tempWaterVolume = plan.tempWaterVolume
            AppUtils.vibrate2(adapter.context)
            adapter.clickListener?.onPlanClicked(holder.adapterPosition, pbn)
        }
        // Returning true for every event consumes it, so the view's own touch handling never runs.
        return true
    }
}
