/*
 * Shows a hint screen that asks the user to scan a device-share code, with a back button and a
 * scan button. initData binds and styles the views and sets their localized texts. initView
 * attaches click handlers to those same views, so initData has to run first. A
 * DEVICE_SHARE_SCAN_FINISH bus message sent to this fragment closes the host activity.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.device.handler.DeviceShareHintClickListener

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import click.onClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.bundle.BundleUtils as MsgUtils
import iconstyle.styleBackIcon
import app.util3.ViewUtils.defaultButtonStyle
import style.styleButton
import style.styleTitle
import theme.styleHintText
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver

class DeviceShareHintFragment : BaseFragment() {

    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var btnScan: Button

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_share_hint
    }

    override fun initView() {
        // The back button finishes the host activity directly, if one is attached.
        btnBack.onClick { activity?.finish() }
        // The scan button opens the code scanner in share mode.
        btnScan.onClick(DeviceShareHintClickListener(this, 1))
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.btn_title_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        btnScan = requireView().findViewById(R.id.btn_scan)
        val ivShare: ImageView = requireView().findViewById(R.id.iv_share)
        tvTitle.styleTitle()
        btnBack.styleBackIcon()
        tvHint.styleHintText()
        btnScan.styleButton(defaultButtonStyle())
        tvTitle.text = StringResolver.getText(StringKey.DEVICE_SHARE_DEVICE)
        tvHint.text = StringResolver.getText(StringKey.DEVICE_SHARE_SCAN_CODE_HINT)
        btnScan.text = StringResolver.getText(StringKey.BUTTON_SCAN_QRCODE_TEXT)
    }

    /**
     * Acts only on "single" messages whose target is this class name, and only on the scan-finish
     * action. It finishes the base activity when one is found.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (MsgUtils.checkMsg(msg, "msg", "single")) {
            if (msg.target != "DeviceShareHintFragment") return
            val action = msg.action
            if (action == Action.DEVICE_SHARE_SCAN_FINISH) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }
    }
}
