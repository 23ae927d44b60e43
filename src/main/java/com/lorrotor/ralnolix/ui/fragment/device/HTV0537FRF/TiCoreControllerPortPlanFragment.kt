/*
 * Shows the irrigation plans and rain-delay status of one port on a sub-device under a main
 * device. onCreate reads the device ids, address and port from the arguments. initData binds the
 * views and creates the presenter, adapter and swipe action, and initView then attaches listeners
 * to those objects, so it relies on initData having run. onResume and the presenter callbacks all
 * end in refreshView, which rebuilds the screen from Business state. onLocationPicked shows one
 * toast dialog at a time, and onDestroy dismisses it.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF

import app.controller.callbacks.ComparisonDispatcher
import app.controller.callbacks.PlanClickHandler
import app.controller.callbacks.PlanDeleteSwipeCallback
import app.controller.callbacks.PlanSettingsCallback
import app.controller.callbacks.PlanUpdateListener
import app.controller.callbacks.PortPlanTouchListener

import org.greenrobot.eventbus.Subscribe

import app.base.LocationCallback

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction

import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration

import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog.DialogBuilder

import app.device3.DeviceCommandPresenter

import app.util2.AppUtils
import app.util2.UiConfigUtils as CheckBoxUtils
import app.util2.StringKey
import app.util2.StringResolver

import app.bundle.BundleUtils

import comparators.ComparatorWrapper

import java.util.Calendar

import click.ClickUtils

import app.util3.ViewUtils

import app.ui.adapter.PortPlanAdapter

class TiCoreControllerPortPlanFragment : BaseMvpFragment<DeviceCommandPresenter>(), LocationCallback {
    val enabled = true

    /**
     * refreshView replaces this list and hands it to the adapter each time, so the empty list
     * passed to the adapter constructor is only a starting value.
     */
    var plans = arrayListOf<PlanBeanNew>()
    var mainDeviceId = ""
    var iotId = ""
    /**
     * Overwritten in onCreate; Bundle.getInt returns 0 when the "port" key is absent.
     */
    var port = 1
    var address = 0
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    var portParam: ControllerPortParam? = null

    private lateinit var adapter: PortPlanAdapter
    private lateinit var swipeAction: QMUIRVItemSwipeAction

    private lateinit var rvPlan: RecyclerView
    private lateinit var btnAdd: ImageButton
    private lateinit var btnDate: ImageButton
    private lateinit var btnBack: ImageButton
    lateinit var cbDelay: CheckBox
    private lateinit var tvTitle: TextView
    private lateinit var tvDelayed: TextView
    private lateinit var tvDelayUntil: TextView
    private lateinit var tvDelayEnd: TextView
    private lateinit var tvTime: TextView
    private lateinit var llDelayTime: LinearLayout

    /**
     * Holds the toast shown by onLocationPicked so a later pick or onDestroy can close it.
     */
    private var dialog: DelayToastDialog? = null

    /**
     * After an error the view is rebuilt from stored state, so controls such as the delay checkbox
     * return to their stored values.
     */
    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        refreshView()
    }

    override fun onLocationPicked(isAll: DelayDuration?) {
        // A null or unlisted duration maps to 0, which selects the turn-off hint below.
        val rainHour = when (isAll) {
            DelayDuration.DURATION_24 -> 24
            DelayDuration.DURATION_48 -> 48
            DelayDuration.DURATION_72 -> 72
            else -> 0
        }
        var hint = ""

        if (rainHour > 0) {
            // For example, DURATION_48 gives 48, and "[hour_num]" in the text becomes "48".
            hint = StringResolver.getText(StringKey.RAIN_DELAY_TURN_ON_HINT).replace("[hour_num]", rainHour.toString())
        } else {
            hint = StringResolver.getText(StringKey.RAIN_DELAY_TURN_OFF_HINT)
        }
        // A dialog that is still showing is closed before a new one replaces it, so only one toast
        // is on screen.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                it.cancel()
                dialog = null
            }
        }
        val builder = DialogBuilder(hostContext)
        builder.dialog.hintView.text = hint
        dialog = builder.build()
        dialog?.show()
    }

    override fun complete() {
        refreshView()
    }

    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Refreshes only when both the type check and the UPDATE_HOME_FRAGMENT action match; other
        // messages are ignored.
        if (BundleUtils.isType(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshView()
        }
    }

    override fun getLayoutId() = R.layout.ti_controller_activity_port_plan

    override fun initView() {
        // The three handlers share one class and are told apart by the codes 0, 1 and 2 built from
        // NONE.
        ClickUtils.setOnClick(btnBack, PlanClickHandler(this, NONE))
        ClickUtils.setOnClick(btnAdd, PlanClickHandler(this, NONE + 1))
        ClickUtils.setOnClick(btnDate, PlanClickHandler(this, NONE + 2))

        // A touch listener rather than a checked-change listener, so refreshView can set isChecked
        // without triggering it.
        cbDelay.setOnTouchListener(PortPlanTouchListener(this))

        adapter.touchListener = PlanSettingsCallback(this)
        adapter.clickListener = PlanUpdateListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing string keys fall back to empty strings, but requireArguments throws if no
        // arguments bundle was set.
        mainDeviceId = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        address = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                it.cancel()
                dialog = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches this fragment as the presenter's view on every resume.
        presenter.view = this
        mainDevice = Business.getMainDevice(mainDeviceId)

        // If the main device no longer exists, the host activity is finished and no views are
        // filled.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        tvTitle.text = StringResolver.getText(StringKey.IRRIGATION_TITLE)
        tvDelayed.text = StringResolver.getText(StringKey.IRRIGATION_DELAY)
        tvDelayUntil.text = StringResolver.getText(StringKey.COMMON_END_TIME)

        refreshView()
    }

    override fun initData() {
        presenter = DeviceCommandPresenter()

        rvPlan = requireView().findViewById(R.id.re_activity_port_plan)
        btnAdd = requireView().findViewById(R.id.add_btn)
        btnDate = requireView().findViewById(R.id.add_date)
        btnBack = requireView().findViewById(R.id.iv_back)
        cbDelay = requireView().findViewById(R.id.cb_rain_delay)
        tvTitle = requireView().findViewById(R.id.controller_port_plan_title)
        tvDelayed = requireView().findViewById(R.id.controller_port_plan_delay_1)
        tvDelayUntil = requireView().findViewById(R.id.controller_port_plan_delay_until)
        tvDelayEnd = requireView().findViewById(R.id.controller_port_plan_time_1)
        tvTime = requireView().findViewById(R.id.controller_port_plan_time_2)
        llDelayTime = requireView().findViewById(R.id.ll_controller_rain_delay_time)

        ViewUtils.styleTitle(tvTitle)
        ViewUtils.styleButton(btnBack)
        ViewUtils.styleButton(btnDate)
        ViewUtils.styleButton(btnAdd)

        BundleUtils.styleLabel(tvDelayed)
        ViewUtils.styleText(tvDelayUntil)
        ViewUtils.styleText(tvTime)

        CheckBoxUtils.styleCheckBox(cbDelay)

        swipeAction = QMUIRVItemSwipeAction(true, PlanDeleteSwipeCallback(this))
        adapter = PortPlanAdapter(hostContext, plans as ArrayList<Any>)

        rvPlan.layoutManager = LinearLayoutManager(hostContext)
        rvPlan.adapter = adapter
    }

    /**
     * Called from resume, presenter completion, errors and home-update events, so it must be able
     * to run again at any time after initData.
     */
    fun refreshView() {
        // Editing is allowed for the home owner or for members with right code 1
        if ((Business.mHome == null || Business.mHome?.owner == null || Business.mHome?.owner != 1)
            && (Business.mHome == null || Business.mHome?.rightCode == null || Business.mHome?.rightCode != 1)
        ) {
            // Editing is turned off when there is no home or when neither owner nor rightCode is
            // 1: the swipe-to-delete action is detached and the add button is hidden.
            swipeAction.clear()
            swipeAction.attachToRecyclerView(null)
            btnAdd.visibility = View.GONE
        } else {
            swipeAction.attachToRecyclerView(rvPlan)
            btnAdd.visibility = View.VISIBLE
        }

        // A missing sub-device ends the screen in the same way as a missing main device in
        // onResume.
        subDevice = Business.getSubDevice(mainDeviceId, address)

        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // A port with no stored parameter string is parsed from "" instead of null.
        portParam = ControllerPortParam.getPortParam(subDevice!!.getPortParamByPort(port) ?: "")
        portParam?.let {
            cbDelay.isChecked = it.rainDelayDate.isOpen()
            if (it.rainDelayDate.isOpen()) {
                llDelayTime.visibility = View.VISIBLE

                val year = it.rainDelayDate.year
                val month = it.rainDelayDate.month
                val day = it.rainDelayDate.date
                val hour = it.rainDelayDate.hour
                val minute = it.rainDelayDate.minute

                val c = Calendar.getInstance()
                c[Calendar.YEAR] = year
                // Calendar months start at 0, so a stored month of 3 becomes index 2.
                c[Calendar.MONTH] = month - 1
                c[Calendar.DAY_OF_MONTH] = day
                c[Calendar.HOUR_OF_DAY] = hour
                c[Calendar.MINUTE] = minute

                val datestr = StringResolver.formatDateTimeShort(Business.mHome?.dateFormat, c.time)

                // A timeUnit of 1 selects a 12-hour clock; every other value uses the 24-hour
                // branch below.
                if (Business.mHome?.timeUnit == 1) {
                    val firstStr =
                        StringResolver.getText(if (hour >= 12) StringKey.DAY_AFTERNOON else StringKey.DAY_MORNING)
                    // Compares the resolved text rather than the hour, so the morning branch runs
                    // for hours 0 to 11.
                    if (firstStr == StringResolver.getText(StringKey.DAY_MORNING)) {
                        // Hour 0 shows as "12", and hour 7 shows as "07".
                        val hourStr = (if (hour == 0) "12"
                        else if (hour < 10) "0" + hour.toString() else hour.toString())
                        val minuteStr = if (minute < 10) "0" + minute.toString() else minute.toString()
                        // isApmStart decides whether the marker comes before the time, as in "AM
                        // 07:05", or after it, as in "07:05 AM".
                        val timeStr = if (Business.languageBean.isApmStart()) "$firstStr $hourStr:$minuteStr"
                        else "$hourStr:$minuteStr $firstStr"
                        tvTime.text = "$datestr  $timeStr"
                    } else {
                        // Subtracts 12 from the hour, so hour 12 shows as "12", hour 15 as "03"
                        // and hour 23 as "11".
                        val hourStr = (if (hour - 12 == 0) "12"
                        else if ((hour - 12) < 10) "0" + (hour - 12).toString() else (hour - 12).toString())
                        val minuteStr = if (minute < 10) "0" + minute.toString() else minute.toString()

                        val timeStr = if (Business.languageBean.isApmStart()) "$firstStr $hourStr:$minuteStr"
                        else "$hourStr:$minuteStr $firstStr"
                        tvTime.text = "$datestr  $timeStr"
                    }
                } else {
                    // Zero-pads the hour and minute, so hour 9 and minute 5 show as "09:05".
                    val hourStr = if (hour < 10) "0" + hour.toString() else hour.toString()
                    val minuteStr = if (minute < 10) "0" + minute.toString() else minute.toString()

                    val timeStr = "$hourStr:$minuteStr"
                    tvTime.text = "$datestr  $timeStr"
                }
            } else {
                llDelayTime.visibility = View.GONE
            }
        } ?: run {
            // When there is no parsed port parameter, the delay time row is hidden and the
            // checkbox keeps its last state.
            llDelayTime.visibility = View.GONE
        }

        // A missing plan string or a null parse result both give an empty list.
        plans = subDevice?.let { s ->
            PlanBeanNew.getPlansByParam(s.getPlanParamByPort(port) ?: "", port) ?: arrayListOf()
        } ?: arrayListOf()

        // Sorted before it reaches the adapter, so the list order stays the same across refreshes.
        plans.sortWith(ComparatorWrapper(ComparisonDispatcher(0), 1))
        // The whole list is replaced, so the adapter is fully rebound instead of updated row by
        // row.
        adapter.plans = plans as ArrayList<Any>
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Base code for the click handlers; the add and date buttons use NONE + 1 and NONE + 2.
         */
        const val NONE = 0
    }
}
