package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.plan.PlanState
import app.plan.PlanViewHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.AllPlanBean
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean
import plans.PlanAdapter

/**
 * Every plan, timer and alarm of the home in one list (SpPlanFragment), in the same rows as
 * PlanAdapter. A row tap opens its editor through [onItemClickListener], by bean kind; the row's
 * check box hides or shows it through [onStatusChangeListener] (onPlanHide with the MID, port and
 * sub-device sid: the key PlanAdapter.buildItems reads back).
 */
class SpPlanAdapter(val context: Context, data: ArrayList<AllPlanBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onTimerClick(data: TimerBean)
        fun onMultiZonePlanClick(data: MultiZonePlanBean)
        fun onAlarmClick(data: AlarmBean)
        fun onPlanClick(data: PlanBeanNew)
    }

    interface OnStatusChangeListener {
        fun onRainBypassChange(data: MultiZonePlanBean, enable: Boolean)
        fun onMultiZonePlanStatusChange(data: MultiZonePlanBean)
        fun onTimerStatusChange(data: TimerBean)
        fun onAlarmStatusChange(data: AlarmBean)
        fun onRainDelayChange(data: PlanBeanNew, isTurnOn: Boolean)
        fun onPlanStatusChange(data: PlanBeanNew)
        fun onControlSwitch(data: PlanBeanNew)
        fun onPlanHide(mid: String, type: Int, id: String, isHide: Boolean)
    }

    var items: ArrayList<PlanState> = buildItems(data)
    var onItemClickListener: OnItemClickListener? = null
    var onStatusChangeListener: OnStatusChangeListener? = null

    fun buildItems(list: ArrayList<AllPlanBean>): ArrayList<PlanState> = PlanAdapter.buildItems(list)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_plan, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as PlanViewHolder
        val state = items[position]
        val bean = state.allPlanBean.data
        val (mid, addr, port) = PlanAdapter.keyOf(bean)
        val subDevice = if (addr == 0) null else Business.getSubDevice(mid, addr)
        h.titleView.text = subDevice?.displayName ?: Business.getMainDevice(mid)?.name
        if (bean is PlanBeanNew) {
            h.startTimeView.text = bean.getStartTime(Business.mHome?.timeUnit == 1).trim()
            h.repeatView.text = bean.getRepeatTime()
            h.valueView.text = bean.getDurationTime()
        } else {
            h.startTimeView.text = ""
            h.repeatView.text = ""
            h.valueView.text = ""
        }
        h.enableBox.isChecked = !state.on
        h.itemView.setOnClickListener {
            val listener = onItemClickListener ?: return@setOnClickListener
            when (bean) {
                is PlanBeanNew -> listener.onPlanClick(bean)
                is MultiZonePlanBean -> listener.onMultiZonePlanClick(bean)
                is TimerBean -> listener.onTimerClick(bean)
                is AlarmBean -> listener.onAlarmClick(bean)
            }
        }
        // Each tap asks for the opposite of the stored hidden flag.
        h.enableBox.setOnClickListener {
            onStatusChangeListener?.onPlanHide(mid, port, subDevice?.sid ?: "0", !state.on)
        }
    }
}
