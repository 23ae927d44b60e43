/*
 * Shows the watering plans and rain-delay state for one port of one sub-device, and passes the
 * user's actions on to helper handler classes. onCreate reads the device id, address and port from
 * the arguments. initData binds the views and builds the presenter and adapter. initView then
 * attaches the click, touch and selection handlers, which need the adapter and buttons that
 * initData set up. onResume, presenter errors and completion, and "multi" home-update events all
 * call refreshUi. refreshUi reloads the sub-device from Business, applies the home's edit rights,
 * formats the rain-delay end time, and hands a freshly parsed, sorted plan list to the adapter.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import org.greenrobot.eventbus.Subscribe
import app.ui.adapter.PortPlanAdapter
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog
import comparators.ComparatorWrapper
import app.base.LocationCallback
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.controller.settings.PlanActionHandler
import app.controller.settings.PlanSelectListener
import app.controller.settings.PlanSwipeDeleteCallback
import app.controller.settings.PlanUpdateListener
import app.controller.settings.RainDelayTouchListener
import app.bundle.BundleUtils
import app.device2.ProductModels
import app.device3.DeviceCommandPresenter
import app.controller.callbacks.ComparisonDispatcher
import app.util3.ViewUtils
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigUtils
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements LocationCallback so that a chosen DelayDuration arrives in onLocationPicked; the
 * public fields are what the handler classes built with this fragment can reach.
 */
class ControllerPortPlanFragment : BaseMvpFragment<DeviceCommandPresenter>(), LocationCallback {

    /**
     * Read from the "addr" argument; together with mid it selects the sub-device in refreshUi and
     * is stamped onto every plan.
     */
    var address: Int = 0
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Holds the port parameters parsed in the latest refreshUi, or null when the parser returned
     * null.
     */
    var portParam: ControllerPortParam? = null
    private lateinit var adapter: PortPlanAdapter
    lateinit var rvPlan: RecyclerView
    lateinit var btnAdd: ImageButton
    lateinit var btnDate: ImageButton
    private lateinit var btnBack: ImageButton
    lateinit var cbDelay: CheckBox
    private lateinit var tvTitle: TextView
    private lateinit var tvDelayed: TextView
    private lateinit var tvDelayUntil: TextView
    private lateinit var tvHint: TextView
    private lateinit var tvTime: TextView
    private lateinit var llDelayTime: LinearLayout
    private var toastDialog: DelayToastDialog? = null
    var mid: String = ""
    var iotId: String = ""
    /**
     * The default of 1 is always overwritten in onCreate, where getInt gives 0 if "port" is
     * absent.
     */
    var port = 1
    private lateinit var swipeAction: QMUIRVItemSwipeAction
    /**
     * Only recomputed for the HTV103FRF model, so for other models it keeps its previous value,
     * starting at true.
     */
    var newVersion = true
    /**
     * Replaced by a new list on each refresh, and the adapter is given that same instance.
     */
    var plans = ArrayList<PlanBeanNew>()
    /**
     * On an error the screen is redrawn from the device data held in Business.
     */
    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        refreshUi()
    }

    override fun onLocationPicked(type: DelayDuration?) {
        // Maps the duration to hours: 24, 48 or 72, and any other value, null included, gives 0.
        // For example, DURATION_48 puts "48" into the turn-on hint, while 0 picks the turn-off
        // hint.
        val hour: Int = when (type) {
            DelayDuration.DURATION_24 -> {
                24
            }

            DelayDuration.DURATION_48 -> {
                48
            }

            DelayDuration.DURATION_72 -> {
                72
            }

            else -> 0
        }
        val hint = if (hour > 0) {
            LocaleText.getText(StringKey.RAIN_DELAY_TURN_ON_HINT).replace(
                "[hour_num]",
                hour.toString()
            )
        } else {
            LocaleText.getText(StringKey.RAIN_DELAY_TURN_OFF_HINT)
        }
        // Keeps at most one of these dialogs on screen by dismissing a visible one before building
        // the next; a dialog that is no longer showing is simply replaced.
        if (toastDialog?.isShowing == true) {
            toastDialog?.dismiss()
            toastDialog?.cancel()
            toastDialog = null
        }
        val builder = DelayToastDialog.DialogBuilder(hostContext)
        builder.dialog.hintView.text = hint
        toastDialog = builder.build()
        toastDialog?.show()
    }

    override fun complete() {
        refreshUi()
    }

    /**
     * Reacts only when the message carries the "msg"/"multi" tag and its action is
     * UPDATE_HOME_FRAGMENT; every other event is ignored.
     */
    @Subscribe
    fun dealMessage(msg: EventMsg) {
        if (BundleUtils.hasTag(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                refreshUi()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_controller_port_plane2
    }

    override fun initView() {
        // The integer tells PlanActionHandler which button it serves: 0 back, 1 add, 2 date.
        ClickUtils.setOnSingleClick(btnBack, PlanActionHandler(this, 0))
        ClickUtils.setOnSingleClick(btnAdd, PlanActionHandler(this, 1))
        ClickUtils.setOnSingleClick(btnDate, PlanActionHandler(this, 2))
        cbDelay.setOnTouchListener(RainDelayTouchListener(this))
        adapter.touchListener = PlanSelectListener(this)
        adapter.clickListener = PlanUpdateListener(this)
    }

    /**
     * requireArguments throws if the fragment was created without arguments; the missing strings
     * default to "" and the missing ints to 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        address = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes an open dialog so that it does not outlive the fragment.
        if (toastDialog != null && toastDialog?.isShowing == true) {
            toastDialog?.dismiss()
            toastDialog?.cancel()
            toastDialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-points the presenter at this view on every resume. If the main device is gone, the
        // host activity is finished and refreshing is skipped.
        presenter.view = this
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        refreshUi()
        // Uses the subDevice just loaded by refreshUi. If refreshUi finished the activity,
        // subDevice may be null, and the irrigation title is used.
        tvTitle.text = if (subDevice?.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
            LocaleText.getText(StringKey.DEVICE_FLUSH_PROGRAM)
        } else {
            LocaleText.getText(StringKey.IRRIGATION_TITLE)
        }

        tvDelayed.text = LocaleText.getText(StringKey.IRRIGATION_DELAY)
        tvDelayUntil.text = LocaleText.getText(StringKey.COMMON_END_TIME)

    }

    override fun initData() {
        this.presenter = DeviceCommandPresenter()
        rvPlan = requireView().findViewById(R.id.m15);
        btnAdd = requireView().findViewById(R.id.add)
        btnDate = requireView().findViewById(R.id.btnDate)
        btnBack = requireView().findViewById(R.id.back)
        cbDelay = requireView().findViewById(R.id.cb_delay)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvDelayed = requireView().findViewById(R.id.tv_delayed)
        tvDelayUntil = requireView().findViewById(R.id.tv_delay_until)
        tvHint = requireView().findViewById(R.id.tv_hint)
        tvTime = requireView().findViewById(R.id.tv_time)
        llDelayTime = requireView().findViewById(R.id.ll_delay_time)
        ViewUtils.applyTitleStyle(tvTitle)
        ViewUtils.applyIconStyle(btnBack)
        ViewUtils.applyIconStyle(btnDate)
        ViewUtils.applyIconStyle(btnAdd)
        BundleUtils.applyLabelStyle(tvDelayed)
        ViewUtils.applyTextStyle(tvDelayUntil)
        ViewUtils.applyTextStyle(tvTime)
        UiConfigUtils.applyCheckBoxDrawable(cbDelay)

        // Created here but attached to the list only in refreshUi, and only for users with edit
        // rights.
        swipeAction = QMUIRVItemSwipeAction(true, PlanSwipeDeleteCallback(this))
        // The adapter receives the same list object as plans, viewed as ArrayList<Any>.
        adapter = PortPlanAdapter(hostContext, plans as ArrayList<Any>)
        rvPlan.layoutManager = LinearLayoutManager(hostContext)
        rvPlan.adapter = adapter
    }

    fun refreshUi() {
        val mHome = Business.mHome
        // Editing is allowed only when the home's owner or rightCode is 1. A null home fails both
        // checks, so swipe-delete is detached and the add button is hidden.
        if (mHome?.owner != 1 && mHome?.rightCode != 1) {
            swipeAction.clear()
            swipeAction.attachToRecyclerView(null)
            btnAdd.visibility = View.GONE
        } else {
            swipeAction.attachToRecyclerView(rvPlan)
            btnAdd.visibility = View.VISIBLE
        }
        subDevice = Business.getSubDevice(mid, address)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        try {
            // softVer "10" gives 10 > 9, so true; "9" gives false; null gives -1, so false. A
            // non-numeric value throws, is caught, and leaves newVersion unchanged.
            val modelCode = subDevice!!.modelCode
            if (modelCode == ProductModels.thermostatHtv103Frf.modelCode) {
                val s = subDevice!!.softVer
                newVersion = (s?.toInt() ?: -1) > 9
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        // A missing port parameter string is parsed as ""; if parsing yields null, the delay row
        // is hidden.
        val portParamStr = subDevice?.getPortParamByPort(port) ?: ""
        val param = ControllerPortParam.getPortParam(portParamStr)
        portParam = param
        if (param != null) {
            cbDelay.isChecked = param.rainDelayDate.isOpen()
            if (param.rainDelayDate.isOpen()) {
                llDelayTime.visibility = View.VISIBLE
                val year = param.rainDelayDate.year
                val month = param.rainDelayDate.month
                val date = param.rainDelayDate.date
                val hour = param.rainDelayDate.hour
                val minute = param.rainDelayDate.minute
                val calendar = Calendar.getInstance()
                calendar[Calendar.YEAR] = year
                // Calendar months start at 0 while the stored month starts at 1, so a stored 3
                // becomes index 2, which is March.
                calendar[Calendar.MONTH] = month - 1
                calendar[Calendar.DATE] = date
                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute
                val fullDate = LocaleText.formatDateTimeShort(Business.mHome?.dateFormat, calendar.time)
                val hourStr: String
                val minuteStr: String
                val timeStr: String
                // 12-hour clock with a morning/afternoon label
                if (Business.mHome?.timeUnit == 1) {
                    // Converts to a 12-hour clock with zero padding: hour 0 shows "12" with the
                    // morning label, 9 shows "09", 12 shows "12" with the afternoon label, 13
                    // shows "01", and 23 shows "11".
                    val apmStart = LocaleText.getText(
                        if (hour < 12) {
                            StringKey.DAY_MORNING
                        } else
                            StringKey.DAY_AFTERNOON
                    )

                    if (apmStart == LocaleText.getText(StringKey.DAY_MORNING)) {
                        if (hour == 0) {
                            hourStr = "12"
                        } else if (hour < 10) {
                            hourStr = "0$hour"
                        } else {
                            hourStr = hour.toString()
                        }
                    } else if (hour - 12 == 0) {
                        hourStr = "12"
                    } else if (hour - 12 < 10) {
                        hourStr = "0" + (hour - 12)
                    } else {
                        hourStr = (hour - 12).toString()
                    }

                    minuteStr = if (minute < 10) "0$minute" else minute.toString()
                    // The language setting decides whether the morning/afternoon label goes before
                    // or after the time.
                    timeStr = if (Business.languageBean.isApmStart()) {
                        "$apmStart $hourStr:$minuteStr"

                    } else {
                        "$hourStr:$minuteStr $apmStart"
                    }
                    tvTime.text = "$fullDate  $timeStr"


                } else {
                    // In 24-hour mode both parts are zero-padded, so 7:05 shows as "07:05".
                    hourStr = if (hour < 10) "0$hour" else hour.toString()
                    minuteStr = if (minute < 10) "0$minute" else minute.toString()
                    timeStr = "$hourStr:$minuteStr"
                    tvTime.text = "$fullDate  $timeStr"
                }



            } else {
                llDelayTime.visibility = View.GONE
            }
        } else {
            llDelayTime.visibility = View.GONE
        }
        if (subDevice != null) {
            // Plans are parsed from the port's plan string, and a null result becomes an empty
            // list. This is a new instance, so the adapter's reference is replaced below.
            plans = PlanBeanNew.getPlansByParam(subDevice?.getPlanParamByPort(port) ?: "", port)
                ?: ArrayList<PlanBeanNew>()
        } else {
            plans = ArrayList<PlanBeanNew>()
        }
        val comparator = ComparisonDispatcher(1)
        // Sorted before display, so the list shows the plans in the order the wrapped comparator
        // gives.
        plans.sortWith(ComparatorWrapper(comparator, 2))
        // Each plan carries the device id and address of this screen, so a single plan item is
        // enough to tell which device it belongs to.
        plans.forEach {
            it.MID = mid
            it.addr = address

        }
        adapter.plans = plans as ArrayList<Any>
        // A full rebind, because the whole list object was replaced.
        adapter.notifyDataSetChanged()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
