/*
 * Feeds a list view with scene log rows of three kinds, chosen by each bean's type: 0 is a date
 * header, 1 a scene title and 2 an action entry. getView inflates the layout for a kind once and
 * stores its holder in the view's tag, then rebinds that holder whenever the view is reused. An
 * action row looks at the next row to decide whether its timeline continues, and it binds a click
 * action that carries this adapter and the row's bean. The list is swapped through logItems, whose
 * setter does not call notifyDataSetChanged.
 */
package com.lorrotor.ralnolix.smartPlus.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.ble2.ActionDispatcher
import app.dispatch2.TaggedDelegate
import app.gateway.ViewHelpers
import app.plan.ActionViewHolder
import app.plan.TitleHolder
import app.plan.SceneLogBean
import app.plan.SectionViewHolder
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R

class SpSmartLogsAdapter(private val context: Context) : BaseAdapter() {

    var delegate: TaggedDelegate? = null
    private var logs = ArrayList<SceneLogBean>()
    /** The rows shown, under the name the log page sets them by. */
    var logItems: ArrayList<SceneLogBean>
        get() = logs
        set(value) { logs = value }
    private val classTAG = SpSmartLogsAdapter::class.java.simpleName

    override fun getCount(): Int = logs.size

    override fun getItem(position: Int): Any = logs[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The list framework requires every value from getItemViewType to lie in 0 until this count,
     * so bean types must stay within 0, 1 and 2.
     */
    override fun getViewTypeCount(): Int = 3

    override fun getItemViewType(position: Int): Int {
        return logs[position].type
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = logs[position]
        val itemViewType = getItemViewType(position)
        // Shadowing the parameter lets each branch assign a freshly inflated view before it is
        // returned.
        var convertView = convertView
        var holder: Any? = null
        when (itemViewType) {
            0 ->
            {
                // A recycled view always comes from a row of the same type, so its tag holds the
                // holder created for that layout.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_log_data, parent, false)
                    holder = SectionViewHolder(convertView)
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as SectionViewHolder
                }
                try {
                    // Headers whose logTime is 0 are not bound at all.
                    if (item.logTime != 0L) {
                        val hl = holder
                        (hl as SectionViewHolder).dayTextView.text = item.formatLocalTime().substring(6, 8)
                        hl.MonthTextView.text = AppUtils.monthName(Integer.parseInt(item.formatLocalTime().substring(4, 6)))
                        hl.WeekTextView.text = AppUtils.shortWeekdayName(item.getDayOfWeek())
                    }
                } catch (e: NumberFormatException) {
                    ViewHelpers.logNumberFormatException(e, Logger2.instance, classTAG)
                }

            }
            1 ->
            {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_log_scene, parent, false)
                    holder = TitleHolder(convertView)
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as TitleHolder
                }
                val hl = holder as TitleHolder
                // Title rows show only the scene name.
                hl.titleView.text = item.sceneName
            }
            2 ->
            {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_log_detail, parent, false)
                    holder = ActionViewHolder(convertView)
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as ActionViewHolder
                }
                val check = holder.check
                val sceneLineUp = holder.sceneLineUp
                val sceneLine = holder.sceneLine
                val sceneStatus = holder.sceneStatus
                // Consecutive entries of the same scene share one timeline segment
                if (position + 1 < logs.size && logs[position + 1].sceneId == item.sceneId) {
                    // A continuing row gets a solid line and hides the upper line and the check
                    // mark. The last row of a scene run gets a dashed line and shows both.
                    sceneLine.setBackgroundResource(R.color.color_F1F4F6)
                    sceneLineUp.visibility = View.GONE
                    check.visibility = View.GONE
                } else {
                    sceneLine.setBackgroundResource(R.drawable.bg_dash_eaeaea_2dp)
                    sceneLineUp.visibility = View.VISIBLE
                    check.visibility = View.VISIBLE
                }
                // The state picks a tinted status icon: 0 gives the success icon, 1 the runner
                // icon and 2 the break icon. Any other value leaves a reused view's image as it
                // was.
                when (item.state) {
                    0 -> {
                        UiConfigUtils.setViewTint(sceneStatus, UiConfigHolder.getUiConfig().imageStyle.img_suc_icon)
                        sceneStatus.setImageResource(R.mipmap.icon_task_suc_normal)
                    }
                    1 -> {
                        UiConfigUtils.setViewTint(sceneStatus, UiConfigHolder.getUiConfig().imageStyle.img_indicative_icon)
                        sceneStatus.setImageResource(R.mipmap.ic_runner)
                    }
                    2 -> {
                        UiConfigUtils.setViewTint(sceneStatus, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
                        sceneStatus.setImageResource(R.mipmap.ic_break)
                    }
                }
                // substring(8) keeps everything after the first eight characters of the formatted
                // time. For a 12-character string, the last four characters come before the value.
                holder.contentText.text = item.formatLocalTime().substring(8) + " " + item.value
                // The click is handled by an ActionDispatcher built with code 5, this adapter and
                // this row's bean.
                ViewUtils.bindAction(holder.clickView, ActionDispatcher(5, this, item))
            }
            else -> {
            }
        }
        // The assertion relies on one of the three type branches having supplied or inflated a
        // view.
        return convertView!!
    }
}
