package plans

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.handler.RainDelayPlanner
import app.plan.PlanClickListener
import app.plan.SubDeviceClickListener
import app.plan.PlanState
import app.plan.PlanViewHolder
import app.plan.ZoneClickListener
import app.util2.Preference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.AllPlanBean
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanMW
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean

/**
 * Every plan, timer and alarm of the home in one list (PlanFragment). A row opens its editor
 * through [itemListener]; its status text shows or hides it through [listener].
 */
class PlanAdapter(val context: Context, data: ArrayList<AllPlanBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: ArrayList<PlanState> = buildItems(data)
    var listener: RainDelayPlanner? = null
    var itemListener: PlanItemListener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.item_all_plan, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as PlanViewHolder
        val state = items[position]
        val bean = state.allPlanBean.data
        val (mid, addr, _) = keyOf(bean)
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
        // Row kinds as PlanClickListener reads them: 0 plan, 1 MW plan, 2 multi-zone, 3 timer, 4 alarm.
        val kind = when (bean) {
            is PlanBeanNew -> 0
            is PlanBeanMW -> 1
            is MultiZonePlanBean -> 2
            is TimerBean -> 3
            else -> 4
        }
        val click = PlanClickListener(this, h, bean, kind)
        h.itemView.setOnClickListener { click(it) }
        h.enableBox.setOnClickListener(
            if (subDevice == null) ZoneClickListener(this, bean, state, if (bean is MultiZonePlanBean) 0 else if (bean is AlarmBean) 1 else 2)
            else SubDeviceClickListener(this, bean, subDevice, state, minOf(kind, 3))
        )
    }

    fun refresh() = notifyDataSetChanged()

    companion object {
        /** MID, addr and port of a row's bean: the parts of its key in the hidden-plan map. */
        fun keyOf(bean: Any): Triple<String, Int, Int> = when (bean) {
            is PlanBeanNew -> Triple(bean.MID, bean.addr, bean.port)
            is PlanBeanMW -> Triple(bean.MID, bean.addr, bean.port)
            is MultiZonePlanBean -> Triple(bean.MID, bean.addr, bean.port)
            is TimerBean -> Triple(bean.MID, bean.addr, bean.port)
            is AlarmBean -> Triple(bean.MID, 0, 0)
            else -> Triple("", 0, 0)
        }

        /** One row state a bean; on is the flag RainDelayPlanner.savePlanHidden stored under its key. */
        fun buildItems(list: ArrayList<AllPlanBean>): ArrayList<PlanState> {
            val stored: String by Preference("${Business.SHARE_TARGET}_hide_plan_${Business.mHome?.hid}_${Business.UID}", "")
            val hidden = HashMap<String, Boolean>()
            if (stored.isNotEmpty()) hidden.putAll(Gson().fromJson<HashMap<String, Boolean>>(stored, object : TypeToken<HashMap<String, Boolean>>() {}.type))
            val items = ArrayList<PlanState>()
            list.forEachIndexed { i, bean ->
                val (mid, addr, port) = keyOf(bean.data)
                val sid = (if (addr == 0) null else Business.getSubDevice(mid, addr)?.sid) ?: "0"
                items.add(PlanState().also { it.allPlanBean = bean; it.index = i; it.on = hidden["$mid#$sid#$port"] == true })
            }
            return items
        }
    }
}
