/*
 * Lets the user edit the mist time and mist interval of one controller port, both kept in seconds.
 * onCreate reads the port, its serialized parameters and the launch type from the arguments,
 * initData binds the views and seeds the edited values, and clicks go through
 * MistModeActionListener with a per-view code. saveSettings compares the edited values with the
 * originals: a sub-device launch sends a copied sub-device record through the presenter, and any
 * other launch posts an EventBus message straight back to the controller settings page. The same
 * original-versus-edited comparison decides whether the back key prompts before leaving.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.AddDeviceCallbackE
import app.base.SubDeviceView
import org.greenrobot.eventbus.EventBus
import app.controller.settings.MistModeActionListener
import app.dialog.PumpDurationDialog
import app.device3.ControllerSettingsPresenter
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util3.ViewUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class MistModeSettingsFragment : BaseMvpFragment<ControllerSettingsPresenter>(), AddDeviceCallbackE, SubDeviceView {
    /**
     * Value 1 marks a sub-device launch; only then are MID and addr read, and only then do saving
     * and the back key go through the presenter and the save prompt.
     */
    var launcherType: Int = 0
    var mainDeviceId: String = ""
    var pendingTask: PumpDurationDialog? = null
    /**
     * The originals start at 30 and 10 and are only compared against mistInterval and mistTime to
     * detect unsaved edits.
     */
    var originalMistInterval: Int = 30
    var originalMistTime: Int = 10
    @JvmField
    var port: Int = 1
    var portData: String = ""
    @JvmField
    var portParam: ControllerPortParam? = null
    var subDeviceAddr: Int = 1
    /**
     * The edited values in seconds; updateTimeText splits them into minutes and seconds for
     * display.
     */
    var mistInterval: Int = 30
    var mistTime: Int = 10

    lateinit var btnSave: ImageButton
    lateinit var rlMistInterval: RelativeLayout
    lateinit var rlMistTime: RelativeLayout
    lateinit var tvTitle: TextView
    lateinit var tvTime: TextView
    lateinit var tvMistInterval: TextView
    lateinit var tvInterval: TextView
    lateinit var tvMistTime: TextView
    lateinit var btnBack: ImageButton

    override fun initData() {
        presenter = ControllerSettingsPresenter()
        getPresenter().view = this
        btnSave = requireView().findViewById<ImageButton>(R.id.btn_save)
        rlMistInterval = requireView().findViewById<RelativeLayout>(R.id.rl_mist_interval)
        rlMistTime = requireView().findViewById<RelativeLayout>(R.id.rl_mist_time)
        val ivInterval = requireView().findViewById<ImageView>(R.id.iv_interval)
        val ivTime = requireView().findViewById<ImageView>(R.id.iv_time)
        tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvTime = requireView().findViewById<TextView>(R.id.tv_time)
        tvMistInterval = requireView().findViewById<TextView>(R.id.tv_mist_interval)
        tvInterval = requireView().findViewById<TextView>(R.id.tv_interval)
        tvMistTime = requireView().findViewById<TextView>(R.id.tv_mist_time)
        btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)

        // Only a parsed portParam replaces the defaults, and then both edited values are copied
        // from the originals, so they match until the user changes one.
        val originalMistTime = portParam
        if (originalMistTime != null) {
            this.originalMistTime = originalMistTime.mistTime
            val originalMistInterval = portParam
            if (originalMistInterval != null) {
                this.originalMistInterval = originalMistInterval.mistInterval
            } else {
                this.originalMistInterval = 30
            }
            mistTime = this.originalMistTime
            mistInterval = this.originalMistInterval
        }

        // For example, mistTime 75 gives 1 minute and 15 seconds, and 30 gives 0 minutes and 30
        // seconds, so only the seconds part is shown.
        val value = mistTime
        updateTimeText(value / 60, value % 60, 1)

        val intervalValue = mistInterval
        updateTimeText(intervalValue / 60, intervalValue % 60, 2)
    }

    fun saveSettings() {
        val originalTime = originalMistTime
        val newTime = mistTime
        // Leaving with no change sends nothing to the device or the settings page.
        if (originalTime == newTime && originalMistInterval == mistInterval) {
            popBackStack()
        } else if ((newTime < 5) || (mistInterval < 5)) {
            AppUtils.showToast(StringResolver.getText(StringKey.MIST_MODE_ERR_HINT))
        } else {
            if (launcherType == 1) {
                val mainDeviceInfo = Business.getMainDevice(mainDeviceId)
                val subDeviceInfo = Business.getSubDevice(mainDeviceId, subDeviceAddr)
                val controllerPortParam = portParam
                if (controllerPortParam != null) {
                    // The new values are written into the shared portParam object before the
                    // request is sent.
                    controllerPortParam.mistTime = mistTime
                    controllerPortParam.mistInterval = mistInterval
                    if (subDeviceInfo != null) {
                        // The copy carries the new port parameters, and the unmodified
                        // subDeviceInfo is passed alongside it.
                        val newSubDeviceInfo = subDeviceInfo.copy()
                        newSubDeviceInfo.setPortParam(controllerPortParam.getParamByPort(), port)
                        val presenter2 = getPresenter()
                        val mHome = Business.mHome
                        // A missing home or main device falls back to an empty id instead of
                        // skipping the request.
                        val hid = mHome?.hid ?: ""
                        val iotId = mainDeviceInfo?.iotId ?: ""
                        presenter2.setSubDevice(hid, iotId, newSubDeviceInfo, subDeviceInfo)
                    } else {
                        popBackStack()
                    }
                }
            } else {
                // A message with data1 as time, data2 as interval and data3 as port goes to the
                // controller settings page, and the fragment closes without waiting for a reply.
                val msg = GatewayHelper.createEventMsg("ControllerSettingsFragment")
                msg.action = Action.UPDATE_MIST_PARAM
                msg.data1 = mistTime
                msg.data2 = mistInterval
                msg.data3 = port
                EventBus.getDefault().post(msg)
                popBackStack()
            }
        }
    }

    // target 1 shows the mist time, target 2 the interval
    fun updateTimeText(minutes: Int, seconds: Int, target: Int) {
        var text = ViewUtils.concatStrings(if (minutes > 0) ViewHelpers.concatInt(minutes, StringResolver.getText(StringKey.TIME_MINUTE_S)) else "", if (seconds > 0) ViewHelpers.concatInt(seconds, StringResolver.getText(StringKey.TIME_SECOND_S)) else "")
        // When both parts are zero the label reads 0 seconds instead of being blank.
        if (text.length == 0) {
            text = "0" + StringResolver.getText(StringKey.TIME_SECOND_S)
        }
        if (target == 1) {
            tvTime.setText(text)
        } else if (target == 2) {
            tvInterval.setText(text)
        }
    }

    // The device accepted the new values: pass them back to the controller settings page
    override fun complete() {
        val time = mistTime
        val interval = mistInterval
        val msg = GatewayHelper.createEventMsg("ControllerSettingsFragment")
        // This uses the same payload layout as the non-sub-device path in saveSettings, but with
        // the SET_MIST_PARAM action instead of UPDATE_MIST_PARAM.
        msg.action = Action.SET_MIST_PARAM
        msg.data1 = time
        msg.data2 = interval
        msg.data3 = port
        EventBus.getDefault().post(msg)
        popBackStack()
    }

    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean?) {
    }

    fun onFailure() {
    }

    /**
     * The back key is always consumed by returning true; every other key returns false and is left
     * to the caller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launcherType == 1) {
                // With nothing changed, the fragment closes at once without showing the save
                // prompt.
                if (originalMistTime == mistTime && originalMistInterval == mistInterval) {
                    popBackStack()
                    return true
                }
                val hintDialogBuilder = HintDialog.DialogBuilder(hostContext)
                hintDialogBuilder.setMessage(StringResolver.getText(StringKey.SAVE_HINT))
                hintDialogBuilder.setNegativeButton(StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT), MistModeActionListener(this, 4))
                hintDialogBuilder.setPositiveButton(StringResolver.getText(StringKey.BUTTON_SAVE_TEXT), MistModeActionListener(this, 5))
                // The dialog is not cancelable, so the user must choose discard (code 4) or save
                // (code 5) to dismiss it.
                hintDialogBuilder.setCancelable(false).show()
                return true
            }
            // A launch that is not for a sub-device closes without a prompt, even if edits are
            // unsaved.
            popBackStack()
            return true
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mist_mode_settings
    }

    override fun initView() {
        // Each view gets its own action code; codes 4 and 5 are used by the dialog buttons in
        // onKeyDown.
        ViewUtils.setOnClick(btnBack, MistModeActionListener(this, 0))
        ViewUtils.setOnClick(btnSave, MistModeActionListener(this, 1))
        ViewUtils.setOnClick(rlMistTime, MistModeActionListener(this, 2))
        ViewUtils.setOnClick(rlMistInterval, MistModeActionListener(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // portParam is parsed here from the "data" string, so it is ready when initData, which
        // needs the view, seeds the values from it.
        portData = requireArguments().getString("data", "")
        port = requireArguments().getInt("port")
        portParam = ControllerPortParam.getPortParam(portData)
        val i = requireArguments().getInt("launcher_type")
        launcherType = i
        if (i == 1) {
            val string = requireArguments().getString("MID", "")
            mainDeviceId = string
            subDeviceAddr = requireArguments().getInt("addr")
        }
    }

    /**
     * On resume the fragment registers itself as the presenter's view again and sets the title and
     * labels from StringResolver.
     */
    override fun onResume() {
        super.onResume()
        val presenter2 = getPresenter()
        presenter2.view = this
        tvTitle.setText(StringResolver.getText(StringKey.CONTROLLER_MIST))
        tvMistTime.setText(StringResolver.getText(StringKey.MIST_MODE_MIST))
        tvMistInterval.setText(StringResolver.getText(StringKey.MIST_MODE_INTERVAL))
    }
}
