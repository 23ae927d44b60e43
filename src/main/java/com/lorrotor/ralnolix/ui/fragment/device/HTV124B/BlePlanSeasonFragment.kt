package com.lorrotor.ralnolix.ui.fragment.device.HTV124B

import android.view.View
import android.widget.TextView
import app.core.ByteBuffer2
import app.base.LocationCallback
import app.device3.SubDeviceCommandPresenter
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.ralnolix.callbacks.PlanSeasonClickHandler
import app.util.ByteUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.PercentSelectDialog

/**
 * Seasonal adjustment of a BLE controller port ("MID", "addr", "port"): one percent a month (12
 * bytes, 24 hex digits in the device's season parameter; 100 when unset). A month row opens the
 * percent picker; "all" gives every month the picked percent; save sends the new parameter.
 */
class BlePlanSeasonFragment : BaseMvpFragment<SubDeviceCommandPresenter>(), LocationCallback {
    var mid = ""
    var addr = 0
    var port = 1
    var subDevice: SubDevice? = null
    /** The months' percents being edited. */
    var planBytes: ByteArray? = null
    var planValue = ""
    var savedValue = ""
    /** The next picked percent goes to every month. */
    var applyToAll = false

    lateinit var monthViews: List<TextView>

    override fun getLayoutId(): Int = R.layout.ble_fragment_plan_season

    override fun initData() {
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port", 1)
        presenter = SubDeviceCommandPresenter()
        getPresenter().view = this
        subDevice = Business.getSubDevice(mid, addr)
        val season = subDevice?.getSeasonParam(port) ?: ""
        planBytes = if (season.length == 24) {
            ByteArray(12) { (season.substring(it * 2, it * 2 + 2).toInt(16) and 0xff).toByte() }
        } else {
            ByteArray(12) { 100 }
        }
        planValue = ByteUtils.fromBytes(planBytes!!)
        savedValue = planValue
        val ids = intArrayOf(
            R.id.tv_month_1, R.id.tv_month_2, R.id.tv_month_3, R.id.tv_month_4, R.id.tv_month_5, R.id.tv_month_6,
            R.id.tv_month_7, R.id.tv_month_8, R.id.tv_month_9, R.id.tv_month_10, R.id.tv_month_11, R.id.tv_month_12,
        )
        monthViews = ids.map { requireView().findViewById<TextView>(it) }
        refreshPlan()
    }

    override fun initView() {
        // Months 1 to 8 are modes 0 to 7, months 9 to 12 modes 14 to 17 (PlanSeasonClickHandler).
        monthViews.forEachIndexed { month, view ->
            val mode = if (month < 8) month else month + 6
            view.setOnClickListener { PlanSeasonClickHandler(this, mode).invoke(it) }
        }
        requireView().findViewById<View>(R.id.btn_back).setOnClickListener { PlanSeasonClickHandler(this, 13).invoke(it) }
        requireView().findViewById<View>(R.id.btn_select_all).setOnClickListener { PlanSeasonClickHandler(this, 18).invoke(it) }
        requireView().findViewById<View>(R.id.btn_save).setOnClickListener { PlanSeasonClickHandler(this, 19).invoke(it) }
    }

    /** Opens the percent picker for [month] (0 = January). */
    fun selectMonth(month: Int) {
        applyToAll = false
        val dialog = PercentSelectDialog(hostContext)
        dialog.selectedPercent = planBytes!![month].toInt() and 0xff
        dialog.valueListener = ByteBuffer2(this).also { it.len = month }
        dialog.show()
    }

    fun selectAll() {
        selectMonth(0)
        applyToAll = true
    }

    /** Shows the months' percents (after a pick for all months, copies it to each month first). */
    fun refreshPlan() {
        val bytes = planBytes ?: return
        if (applyToAll) {
            applyToAll = false
            bytes.fill(bytes[0])
            planValue = ByteUtils.fromBytes(bytes)
        }
        monthViews.forEachIndexed { month, view -> view.text = "${bytes[month].toInt() and 0xff}%" }
    }

    fun hasChanges(): Boolean = planValue != savedValue

    /** Sends the device parameter with the new season value, then leaves. */
    fun save() {
        val copy = subDevice?.copy() ?: return
        copy.setSeasonParam(planValue)
        getPresenter().sendCommand(Business.mHome?.hid ?: "", mid, Business.getMainDevice(mid)?.iotId ?: "", addr, copy.param, null)
        savedValue = planValue
        navigateBack()
    }

    /** A picked rain delay is not part of this page. */
    override fun onLocationPicked(result: DelayDuration?) {}

    /** The controller took the command; the page has already gone back after sending it. */
    override fun complete() {}

    override fun navigateBack() {
        popBackStack()
    }
}
