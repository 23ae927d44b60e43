package com.lorrotor.ralnolix.ui.fragment.device.HTV124B

import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device3.SubDeviceCommandPresenter
import app.ralnolix.callbacks.PlanSwipeCallback
import app.ralnolix.callbacks.PortPlanClickHandler
import app.ralnolix.callbacks.PortPlanTouchListener
import app.ui.adapter.PortPlanAdapter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import app.base.LocationCallback
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction

/**
 * Plans of one port of a BLE controller ("MID", "addr", "port", "iot_id"): the plan list (at most
 * six; swipe to delete), add, calendar and season buttons, and the rain-delay switch. The BLE twin
 * of ControllerPortPlanFragment; the handlers in app.ralnolix.callbacks do the actions.
 */
class BleControllerPortPlanFragment : BaseMvpFragment<SubDeviceCommandPresenter>(), LocationCallback {
    var mainDeviceId = ""
    var iotId = ""
    var addr = 0
    var port = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var portParam: ControllerPortParam? = null
    var planList = ArrayList<PlanBeanNew>()
    /** The rain-delay hint that shows last. */
    var loadingDialog: BaseDialog? = null

    lateinit var rvPlan: RecyclerView
    lateinit var btnBack: ImageButton
    lateinit var btnAdd: ImageButton
    lateinit var btnDate: ImageButton
    lateinit var btnSeason: ImageButton
    lateinit var cbDelay: CheckBox
    lateinit var tvTitle: TextView
    lateinit var tvDelayed: TextView
    lateinit var tvTime: TextView
    lateinit var llDelayTime: LinearLayout
    lateinit var adapter: PortPlanAdapter
    lateinit var swipeAction: QMUIRVItemSwipeAction

    override fun getLayoutId(): Int = R.layout.ble_fragment_controller_port_plan

    override fun initData() {
        mainDeviceId = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        addr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port", 1)
        presenter = SubDeviceCommandPresenter()
        rvPlan = requireView().findViewById(R.id.rv_plan)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnAdd = requireView().findViewById(R.id.btn_add)
        btnDate = requireView().findViewById(R.id.btn_date)
        btnSeason = requireView().findViewById(R.id.btn_season)
        cbDelay = requireView().findViewById(R.id.cb_delay)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvDelayed = requireView().findViewById(R.id.tv_delayed)
        tvTime = requireView().findViewById(R.id.tv_time)
        llDelayTime = requireView().findViewById(R.id.ll_delay_time)
        swipeAction = QMUIRVItemSwipeAction(true, PlanSwipeCallback(this))
        adapter = PortPlanAdapter(hostContext, ArrayList<Any>(planList))
        rvPlan.layoutManager = LinearLayoutManager(hostContext)
        rvPlan.adapter = adapter
    }

    override fun initView() {
        btnBack.setOnClickListener { PortPlanClickHandler(this, 0).invoke(it) }
        btnAdd.setOnClickListener { PortPlanClickHandler(this, 1).invoke(it) }
        btnDate.setOnClickListener { PortPlanClickHandler(this, 2).invoke(it) }
        btnSeason.setOnClickListener { PortPlanClickHandler(this, 3).invoke(it) }
        cbDelay.setOnTouchListener(PortPlanTouchListener(this))
    }

    override fun onResume() {
        super.onResume()
        getPresenter().view = this
        tvTitle.text = LocaleText.getText(StringKey.IRRIGATION_TITLE)
        tvDelayed.text = LocaleText.getText(StringKey.IRRIGATION_DELAY)
        refreshUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
        loadingDialog = null
    }

    /** A picked rain delay is handed on by PortPlanTouchListener; nothing is left to do here. */
    override fun onLocationPicked(result: DelayDuration?) {}

    /** The controller took the changed plans or rain delay: the page shows them again. */
    override fun complete() {
        refreshUi()
    }

    override fun navigateBack() {
        popBackStack()
    }

    /** A device whose panel reports no connection is offline; the user is told so. */
    fun checkDeviceOnline(): Boolean {
        val panel = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, addr, port, 1)
        if (panel == null || panel.isConnType == 0) {
            AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
            return false
        }
        return true
    }

    /** Re-reads the devices, the port's rain delay and plans; the activity ends when a device is gone. */
    fun refreshUi() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        val device = Business.getSubDevice(mainDeviceId, addr)
        subDevice = device
        if (mainDevice == null || device == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        val home = Business.mHome
        if (home?.owner != 1 && home?.rightCode != 1) {
            swipeAction.attachToRecyclerView(null)
            btnAdd.visibility = View.GONE
        } else {
            swipeAction.attachToRecyclerView(rvPlan)
            btnAdd.visibility = View.VISIBLE
        }
        val param = ControllerPortParam.getBlePortParam(device.getPortParamByPort(port), device, port)
        portParam = param
        val delayed = param?.rainDelayDate?.isOpen() == true
        cbDelay.isChecked = delayed
        llDelayTime.visibility = if (delayed) View.VISIBLE else View.GONE
        if (delayed) tvTime.text = param!!.rainDelayDate.toString()
        planList = PlanBeanNew.getPlansByParam(device.getPlanParamByPort(port), port, true) ?: ArrayList()
        planList.sortWith(compareBy { it.planIndex })
        planList.forEach {
            it.MID = mainDeviceId
            it.addr = addr
        }
        adapter.plans = ArrayList<Any>(planList)
        adapter.notifyDataSetChanged()
    }

    companion object {
        const val FLAG_NONE = 0
    }
}
