/*
 * Shows the add-device timeout screen with a subtitle and hint chosen from the branch or type
 * arguments, plus a retry button. In onCreate it reads the arguments and finishes the activity
 * when there is no config. Unless elapsedTime is -1, it also sends one UDP report built from
 * AddWifiDevBean with permission and radio states, Wi-Fi credentials, scan duration, scanned
 * devices and isSuc 0. initData themes the views, fills the text, then asks the presenter for the
 * customer-service email, which onNameEntered appends to the hint. An elapsedTime of -1 also hides
 * retry and makes the back key pop the back stack instead of finishing.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.IconSpanHelper
import app.util2.Logger2
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.text2.ViewUtils
import logging.LogHelper
import app.device3.CustomerServicePresenter
import app.base.NameCallback
import click.ClickUtils
import sydaTra.AddMainDeviceTimeoutClickHandler

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.udp.UdpUtils
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddScanDevBean
import com.lorrotor.ralnolix.bean.AddWifiDevBean

import ble.BleManager

import display.DensityUtils

import collections.CollectionUtils

class AddMainDeviceTimeoutFragment : BaseMvpFragment<CustomerServicePresenter>(), NameCallback {

    /**
     * -1 means no "add_device_branch" argument, which selects the type-based text path in
     * initData.
     */
    private var addDeviceBranch = -1
    /**
     * Sent in the UDP report and passed to the hint lookup. Without a branch, 0 selects the plain
     * timeout subtitle and any other value selects the AP one.
     */
    private var type = 0
    private var addDeviceConfig : AddDeviceConfigBean ? = null
    private var scanDevs : ArrayList<AddScanDevBean>?=null
    private lateinit var btnBack : ImageButton
    private var ssid = ""
    private var password = ""
    private lateinit var btnSwitch: Button
    private lateinit var btnRetry: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvHint: TextView
    /**
     * Kept so onNameEntered can rebuild the hint with the email appended.
     */
    private var hintText = ""
    /**
     * Defaults to 120 when the argument is missing. It is reported as scanDuration, and -1
     * switches off the report and the retry button.
     */
    var elapsedTime = 120
    companion object {
        const val ZERO_INDEX = 0
    }
    /**
     * A null or empty name leaves the hint unchanged. Otherwise the hint becomes hintText plus two
     * line breaks and " Email: name". Because it is rebuilt from hintText, repeated calls replace
     * the email instead of stacking it.
     */
    override fun onNameEntered(name: String?) {
        name?.let {
            if(it.isNotEmpty()){
                val email = "\n" + "\n" + " Email: " + it
                tvHint.text = IconSpanHelper.buildIconText(hostContext,hintText+email)
            }
        }
    }
    /**
     * The back key is consumed here (returns true). All other keys return false so normal handling
     * continues.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(elapsedTime == -1){
                popBackStack()
            }else{
                AppUtils.findActivity(this)?.finish()
            }
            return true
        }
        return false
    }
    override fun getLayoutId()=R.layout.fragment_add_main_device_timeout
    override fun initData(){
        presenter = CustomerServicePresenter()
        presenter.view = this
        btnBack = requireView().findViewById(R.id.btnBack)
        btnSwitch = requireView().findViewById(R.id.btnSwitch)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint = requireView().findViewById(R.id.tvHint)
        btnRetry = requireView().findViewById(R.id.btnRetry)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)
        ViewUtils.applyLevel3TitleFont(tvHint)
        ViewUtils.applyDisabledButtonStyle(btnSwitch, ViewUtils.getImageTheme())

        // mutate() keeps the stroke change from affecting other views that share this drawable's
        // state. The cast requires the retry background to be a GradientDrawable.
        val drawable = btnRetry.background.mutate() as GradientDrawable
        drawable.setStroke(DensityUtils.dpToPx(1),UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)  //设置边框宽度dp和颜色
        TextStyleUtils.applyFontStyle(btnRetry, UiConfigHolder.uiConfig.fontStyle.text_information_t3)

        tvTitle.text = StringResolver.getText(StringKey.ADD_DEVICE)
        // Runs only when a branch was given, because apply returns the non-null Int. Branch 1 gets
        // the generic timeout subtitle and any other branch, such as 2, gets the AP one.
        addDeviceBranch.takeIf {
            it != -1
        }?.apply {
            if (addDeviceBranch == 1) {
                tvSubTitle.text = StringResolver.getText(StringKey.ADD_DEVICE_TIME_OUT)
            } else {
                tvSubTitle.text = StringResolver.getText(StringKey.ADD_DEVICE_AP_TIME_OUT)
            }
            // Uses the content of the first step in this group flagged "timeout".
            addDeviceConfig?.steps?.find {
                it.group == addDeviceBranch && it.flag == "timeout"
            }?.let {
                hintText = it.content
            }
            // Falls back to the resolver text when no timeout step exists or its content is empty.
            if(hintText.isEmpty()){
                hintText = StringResolver.getAddDeviceTimeoutHint(type,GlobalModelCache.findModelByCode(addDeviceConfig?.modelCode)?.code?:"")
            }
            tvHint.text = IconSpanHelper.buildIconText(hostContext,hintText)
        }?:run {
            if (type == 0) {
                tvSubTitle.text = StringResolver.getText(StringKey.ADD_DEVICE_TIME_OUT)
            } else {
                tvSubTitle.text = StringResolver.getText(StringKey.ADD_DEVICE_AP_TIME_OUT)
            }
            hintText = StringResolver.getAddDeviceTimeoutHint(type,GlobalModelCache.findModelByCode(addDeviceConfig?.modelCode)?.code?:"")
            tvHint.text = IconSpanHelper.buildIconText(hostContext,hintText)
        }
        btnRetry.text = StringResolver.getText(StringKey.BUTTON_RETRY)
        btnSwitch.text = StringResolver.getText(StringKey.ADD_DEVICE_OTHER_MODE)
        // The switch button is always hidden on this screen.
        btnSwitch.visibility = View.GONE
        if(elapsedTime == -1){
            btnRetry.visibility = View.GONE
        }
        // The hint is extended later through onNameEntered, the callback that receives a name.
        presenter.loadCustomerServiceEmail()
    }
    override fun initView() {
        ClickUtils.setOnClick(btnBack, AddMainDeviceTimeoutClickHandler(this, 0))
        ClickUtils.setOnClick(btnRetry, AddMainDeviceTimeoutClickHandler(this, 1))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDeviceBranch = requireArguments().getInt("add_device_branch",-1)
        type = requireArguments().getInt("type")
        ssid = requireArguments().getString("ssid","")
        password = requireArguments().getString("password","")
        requireArguments().getString("bssid","")
        requireArguments().getString("localIP","")
        requireArguments().getInt("errCode",0)
        elapsedTime = requireArguments().getInt("elapsedTime",120)
        // The scanned devices are copied into this fragment's own list through
        // CollectionUtils.copyList.
        val scanDevices = requireArguments().getParcelableArrayList<AddScanDevBean>("scanDevs")
        scanDevices?.let {
            scanDevs = arrayListOf<AddScanDevBean>().apply {
                CollectionUtils.copyList(it,this)
            }
        }
        requireArguments().getBoolean("need_filter")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")
        addDeviceConfig?.let {
            LogHelper.logJoined("目标model: ", it.model, Logger2, logTag)
        }?:AppUtils.findActivity(this)?.finish()
        // Each scanned device is added with updateAddScanDevs, and the report is sent as the
        // bean's toString() text.
        if(elapsedTime != -1){
            val uDeviceInfo = AddWifiDevBean(
                Business.UID,
                type = type,
                locationPerm = AppUtils.hasLocationPermissions(hostContext),
                isWIFIOn = AppUtils.isWlanConnected,
                wifiName = ssid,
                wifiPwd = password,
                blePerm = AppUtils.hasBlePermissions(hostContext),
                isBleOn = BleManager.instance.isBluetoothEnabled,
                groupCode = addDeviceConfig?.model ?: "",
                addModelCode = 0,
                scanDuration = elapsedTime,
                isSuc = 0)
            scanDevs?.forEach {
                uDeviceInfo.updateAddScanDevs(it)
            }
            UdpUtils.sendUdpMessage(uDeviceInfo.toString())
        }
    }
    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on every resume.
        presenter.view = this
    }
}
