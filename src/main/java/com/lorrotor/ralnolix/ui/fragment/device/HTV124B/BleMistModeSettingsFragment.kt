package com.lorrotor.ralnolix.ui.fragment.device.HTV124B

import android.view.View
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import app.base.LocationCallback
import app.device3.SubDeviceCommandPresenter
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.dialog.PumpDurationDialog
import app.ralnolix.callbacks.MistModeClickHandler
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.msg.Action

/**
 * Mist mode of a BLE controller port ("data" the port parameter, "port", "launcher_type", and for
 * launcher type 1 "MID" and "addr"): mist time and interval in seconds. The BLE twin of
 * MistModeSettingsFragment; mistTime and mistInterval hold the values as opened, savedMistTime and
 * savedMistInterval the picked ones (MistModeClickHandler).
 */
class BleMistModeSettingsFragment : BaseMvpFragment<SubDeviceCommandPresenter>(), LocationCallback {
    var launcherType = 0
    var mid = ""
    var addr = 1
    var port = 1
    var portParam: ControllerPortParam? = null
    var mistTime = 10
    var mistInterval = 30
    var savedMistTime = 10
    var savedMistInterval = 30
    /** The duration picker that shows last. */
    var loader: PumpDurationDialog? = null

    lateinit var tvTitle: TextView
    lateinit var tvMistTime: TextView
    lateinit var tvTime: TextView
    lateinit var tvMistInterval: TextView
    lateinit var tvInterval: TextView

    override fun getLayoutId(): Int = R.layout.ble_fragment_mist_mode_settings

    override fun initData() {
        val args = requireArguments()
        port = args.getInt("port")
        launcherType = args.getInt("launcher_type")
        if (launcherType == 1) {
            mid = args.getString("MID", "")
            addr = args.getInt("addr")
        }
        presenter = SubDeviceCommandPresenter()
        getPresenter().view = this
        val device = Business.getSubDevice(mid, addr)
        portParam = if (device != null) ControllerPortParam.getBlePortParam(args.getString("data", ""), device, port)
        else ControllerPortParam.getPortParam(args.getString("data", ""))
        portParam?.let {
            mistTime = it.mistTime
            mistInterval = it.mistInterval
        }
        savedMistTime = mistTime
        savedMistInterval = mistInterval
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvMistTime = requireView().findViewById(R.id.tv_mist_time)
        tvTime = requireView().findViewById(R.id.tv_time)
        tvMistInterval = requireView().findViewById(R.id.tv_mist_interval)
        tvInterval = requireView().findViewById(R.id.tv_interval)
        tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_MIST)
        tvMistTime.text = LocaleText.getText(StringKey.MIST_MODE_MIST)
        tvMistInterval.text = LocaleText.getText(StringKey.MIST_MODE_INTERVAL)
        updateTimeText(mistTime / 60, mistTime % 60, 1)
        updateTimeText(mistInterval / 60, mistInterval % 60, 2)
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.btn_back).setOnClickListener { MistModeClickHandler(this, 0).invoke(it) }
        requireView().findViewById<View>(R.id.btn_save).setOnClickListener { MistModeClickHandler(this, 2).invoke(it) }
        requireView().findViewById<View>(R.id.rl_mist_time).setOnClickListener { MistModeClickHandler(this, 3).invoke(it) }
        requireView().findViewById<View>(R.id.rl_mist_interval).setOnClickListener { MistModeClickHandler(this, 4).invoke(it) }
    }

    /** [target] 1 shows the mist time, 2 the interval; 0 minutes and 0 seconds read as 0 seconds. */
    fun updateTimeText(minutes: Int, seconds: Int, target: Int) {
        var text = (if (minutes > 0) "$minutes" + LocaleText.getText(StringKey.TIME_MINUTE_S) else "") +
            (if (seconds > 0) "$seconds" + LocaleText.getText(StringKey.TIME_SECOND_S) else "")
        if (text.isEmpty()) text = "0" + LocaleText.getText(StringKey.TIME_SECOND_S)
        if (target == 1) tvTime.text = text else if (target == 2) tvInterval.text = text
    }

    /**
     * Unchanged values just leave; a value below 5 seconds is refused. Launcher type 1 sends the
     * port's new parameter to the device, other launchers hand the values back by message.
     */
    fun save() {
        if (savedMistTime == mistTime && savedMistInterval == mistInterval) {
            navigateBack()
            return
        }
        if (savedMistTime < 5 || savedMistInterval < 5) {
            AppUtils.showToast(LocaleText.getText(StringKey.MIST_MODE_ERR_HINT))
            return
        }
        if (launcherType == 1) {
            val param = portParam ?: return
            val device = Business.getSubDevice(mid, addr)?.copy() ?: return navigateBack()
            param.mistTime = savedMistTime
            param.mistInterval = savedMistInterval
            device.setPortParam(param.getBleParamByPort(port), port)
            getPresenter().sendCommand(Business.mHome?.hid ?: "", mid, Business.getMainDevice(mid)?.iotId ?: "", addr, device.param, null)
        } else {
            val msg = GatewayHelper.createEventMsg("ControllerSettingsFragment")
            msg.action = Action.UPDATE_MIST_PARAM
            msg.data1 = savedMistTime
            msg.data2 = savedMistInterval
            msg.data3 = port
            EventBus.getDefault().post(msg)
        }
        mistTime = savedMistTime
        mistInterval = savedMistInterval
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
