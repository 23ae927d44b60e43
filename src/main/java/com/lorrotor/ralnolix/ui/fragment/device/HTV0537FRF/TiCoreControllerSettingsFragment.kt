/*
 * Shows and edits the settings of one sub-device, a controller with one to four ports, that
 * belongs to a main device. onCreate loads the stored sub-device as a baseline and makes an
 * editable copy. EventBus messages then change that copy port by port, and refreshPortViews draws
 * the copy. needRefresh defers redrawing until onResume whenever an edit arrives while the
 * fragment is not resumed. The back key and saveSettings compare name, port description and param
 * of the copy with the baseline: if they match the page just goes back, otherwise a save dialog
 * appears or the presenter sends the copy. initData must bind the lateinit views before initView
 * or onResume touch them, or the first access throws.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF

import org.greenrobot.eventbus.Subscribe
import app.base.AddDeviceCallbackE
import app.controller.callbacks.ControllerSettingsClickHandler
import app.controller.callbacks.SectionToggleListener
import app.dispatch.ActionRunnable
import app.device3.ControllerSettingsPresenter
import app.base.SubDeviceView
import app.gateway.ViewHelpers
import finder.ViewFinder
import app.text2.ViewUtils
import click.ClickUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.bundle.BundleUtils
import org.greenrobot.eventbus.ThreadMode

class TiCoreControllerSettingsFragment : BaseMvpFragment<ControllerSettingsPresenter>(), AddDeviceCallbackE, SubDeviceView {

    /**
     * Read from the "MID" argument in onCreate, with an empty string when the argument is absent;
     * every Business lookup in this class is keyed by it.
     */
    var mainDeviceId: String = ""
    /**
     * Read from the "addr" argument, -1 when absent; together with mainDeviceId it selects the
     * stored sub-device.
     */
    var subDeviceAddr: Int = -1
    /**
     * Baseline loaded from Business; onKeyDown and saveSettings compare the edit copy against it.
     * Only SET_MIST_PARAM and UPDATE_DEVICE_STYLE change it after onCreate.
     */
    var subDevice: SubDevice? = null
    lateinit var btnDelete: Button
    lateinit var btnSave: ImageButton
    lateinit var btnBack: ImageButton
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvDisplacement: TextView
    lateinit var rlName: RelativeLayout
    lateinit var rlCustomization: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var tvName: TextView
    lateinit var tvCustomization: TextView
    /**
     * Each portViewN is one port block in the layout. The blocks share child ids, so their rows,
     * texts and chevrons are looked up inside the block rather than through the fragment.
     */
    lateinit var portView1: LinearLayout
    /**
     * Reloaded in onResume and on UPDATE_HOME_FRAGMENT; a null result there closes the page or
     * posts an action, so it reflects whether the main device still exists.
     */
    var mainDevice: MainDevice? = null
    /**
     * Copy of subDevice that receives every user edit; refreshPortViews renders it and
     * saveSettings sends it. It stays null when the stored sub-device was not found.
     */
    var editDevice: SubDevice? = null
    /**
     * Starts true so the first onResume draws the ports. refreshPortViews clears it, and edits
     * that arrive while the fragment is not resumed set it again.
     */
    var needRefresh: Boolean = true
    lateinit var rlInfo: RelativeLayout
    lateinit var tvInfo: TextView
    lateinit var rlZone1: RelativeLayout
    /**
     * Port 1's content block; refreshPortViews forces it visible when the device has a single
     * port, because the zone header that toggles it is hidden then.
     */
    lateinit var llContent1: LinearLayout
    lateinit var rlDesc1: RelativeLayout
    lateinit var rlDuration1: RelativeLayout
    lateinit var tvDesc1: TextView
    lateinit var tvDuration1: TextView
    lateinit var tvZone1Title: TextView
    lateinit var tvDesc1Title: TextView
    lateinit var tvDuration1Title: TextView
    /**
     * Per-port chevrons; the permission check in initData changes only the second and third of
     * each port's set.
     */
    lateinit var iv1Chevron1: ImageView
    lateinit var iv1Chevron2: ImageView
    lateinit var iv1Chevron3: ImageView
    lateinit var portView2: LinearLayout
    lateinit var rlZone2: RelativeLayout
    lateinit var port2Content: LinearLayout
    lateinit var rlDesc2: RelativeLayout
    lateinit var rlDuration2: RelativeLayout
    lateinit var tvDesc2: TextView
    lateinit var tvDuration2: TextView
    lateinit var tvZone2Title: TextView
    lateinit var tvDesc2Title: TextView
    lateinit var tvDuration2Title: TextView
    lateinit var iv2Chevron1: ImageView
    lateinit var iv2Chevron2: ImageView
    lateinit var iv2Chevron3: ImageView
    lateinit var portView3: LinearLayout
    lateinit var rlZone3: RelativeLayout
    lateinit var port3Content: LinearLayout
    lateinit var rlDesc3: RelativeLayout
    lateinit var rlDuration3: RelativeLayout
    lateinit var tvDesc3: TextView
    lateinit var tvDuration3: TextView
    lateinit var tvZone3Title: TextView
    lateinit var tvDesc3Title: TextView
    lateinit var tvDuration3Title: TextView
    lateinit var iv3Chevron1: ImageView
    lateinit var iv3Chevron2: ImageView
    lateinit var iv3Chevron3: ImageView
    lateinit var portView4: LinearLayout
    lateinit var rlZone4: RelativeLayout
    lateinit var port4Content: LinearLayout
    lateinit var rlDesc4: RelativeLayout
    lateinit var rlDuration4: RelativeLayout
    lateinit var tvDesc4: TextView
    lateinit var tvDuration4: TextView
    lateinit var tvZone4Title: TextView
    lateinit var tvDesc4Title: TextView
    lateinit var tvDuration4Title: TextView
    lateinit var iv4Chevron1: ImageView
    lateinit var iv4Chevron2: ImageView
    lateinit var iv4Chevron3: ImageView

    /**
     * Takes the add-device step returned by configStepAt for index 0 and casts it to
     * AddDeviceStep, which throws if that result is another type. If the main device still exists,
     * it packs step and config into a bundle together with MID, iot_id and device_id. device_id is
     * "0" when the sub-device or its did is null. It then opens SmartConfigActivity hosting
     * AddSubDeviceStepFragment. If the main device is gone, nothing happens.
     */
    override fun onConfigReady(addDeviceStep: AddDeviceConfigBean) {
        val addDeviceStep1: AddDeviceStep =
            GatewayHelper.configStepAt(addDeviceStep, "get(...)", 0) as AddDeviceStep
        val mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice != null) {
            val bundle: Bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(
                addDeviceStep1,
                bundle,
                "add_device_step",
                "add_device_config",
                addDeviceStep
            )
            bundle.putString("MID", mainDevice.mid)
            bundle.putString("iot_id", mainDevice.iotId)
            val did = subDevice?.did ?: "0"
            bundle.putString("device_id", did)
            val intent = QMUIFragmentActivity.intentOf(
                getHostContext(),
                SmartConfigActivity::class.java,
                AddSubDeviceStepFragment::class.java,
                bundle
            )
            startActivity(intent)
        }
    }

    /**
     * Finishes the hosting activity; does nothing when AppUtils finds no base activity.
     */
    override fun finishPage() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /** The presenter's end of a save: the page closes the same way. */
    override fun complete() = finishPage()

    /**
     * Key code 4 is Android's KEYCODE_BACK. Returning true consumes it; any other key returns
     * false so normal handling continues.
     */
    override fun onKeyDown(i: Int, keyEvent: KeyEvent?): Boolean {
        if (i == 4) {
            // back key: leave directly when nothing was edited, otherwise ask whether to save
            if (editDevice?.name == subDevice?.name
                && editDevice?.portDescribe == subDevice?.portDescribe
                && editDevice?.param == subDevice?.param
            ) {
                goBack()
                return true
            }
            val builder = HintDialog.DialogBuilder(getHostContext())
            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setNegativeButton(
                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                ControllerSettingsClickHandler(this, 10)
            )
            builder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                ControllerSettingsClickHandler(this, 13)
            )
            // Not cancelable, so the user must choose discard (handler code 10) or save (code 13)
            // to leave the dialog.
            builder.setCancelable(false).show()
            return true
        }
        return false
    }

    /**
     * Delivered on the main thread, so view updates here need no thread switch. Targeted edits
     * must pass the "msg"/"single" type check and name this class as target. UPDATE_HOME_FRAGMENT
     * and UPDATE_SOIL_SENSOR are only checked when that type check fails. data1 to data3 are cast
     * with as, so a sender passing another type or null makes the cast throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(eventMsg: EventMsg) {
        var portParam: ControllerPortParam
        var portParamByPort: ControllerPortParam
        if (BundleUtils.matchesType(eventMsg, "msg", "single")) {
            if (eventMsg.target == "TiCoreControllerSettingsFragment") {
                // data1 = mist time, data2 = mist interval, data3 = port number. The port's param
                // string comes from the copy ("" when missing). A new ControllerPortParam is used
                // when parsing yields null. The result is written back only to the copy, so it
                // counts as an unsaved edit.
                if (eventMsg.action == Action.UPDATE_MIST_PARAM) {
                    val intValue = eventMsg.data1 as Int
                    val intValue2 = eventMsg.data2 as Int
                    val intValue3 = eventMsg.data3 as Int
                    portParamByPort = ControllerPortParam.getPortParam(
                        editDevice?.getPortParamByPort(
                            intValue3
                        ) ?: ""
                    ) ?: ControllerPortParam()
                    portParamByPort.mistTime = intValue
                    portParamByPort.mistInterval = intValue2
                    editDevice?.setPortParam(portParamByPort.getParamByPort(), intValue3)
                    // Same pattern in every branch: redraw now if the fragment is resumed,
                    // otherwise mark needRefresh so the next onResume redraws.
                    if (this.isResumed) {
                        this.refreshPortViews()
                    } else {
                        needRefresh = true
                    }
                } else if (eventMsg.action == Action.SET_MIST_PARAM) {
                    val intValue = eventMsg.data1 as Int
                    val intValue2 = eventMsg.data2 as Int
                    val intValue3 = eventMsg.data3 as Int
                    portParamByPort = ControllerPortParam.getPortParam(
                        editDevice?.getPortParamByPort(
                            intValue3
                        ) ?: ""
                    ) ?: ControllerPortParam()
                    portParamByPort.mistTime = intValue
                    portParamByPort.mistInterval = intValue2
                    editDevice?.setPortParam(portParamByPort.getParamByPort(), intValue3)
                    portParam = ControllerPortParam.getPortParam(
                        subDevice?.getPortParamByPort(
                            intValue3
                        ) ?: ""
                    ) ?: ControllerPortParam()
                    portParam.mistTime = intValue
                    portParam.mistInterval = intValue2
                    subDevice?.setPortParam(portParam.getParamByPort(), intValue3)
                    if (this.isResumed) {
                        this.refreshPortViews()
                    } else {
                        needRefresh = true
                    }
                } else if (eventMsg.action == Action.UPDATE_STOP_HUM) {
                    val intValue = eventMsg.data1 as Int
                    val intValue3 = eventMsg.data2 as Int
                    portParamByPort = ControllerPortParam.getPortParam(
                        editDevice?.getPortParamByPort(
                            intValue3
                        ) ?: ""
                    ) ?: ControllerPortParam()
                    if (portParamByPort.breakHumidityValue != intValue) {
                        portParamByPort.breakHumidityValue = intValue
                        editDevice?.setPortParam(portParamByPort.getParamByPort(), intValue3)
                        if (this.isResumed) {
                            this.refreshPortViews()
                        } else {
                            needRefresh = true
                        }
                    }
                } else if (eventMsg.action == Action.UPDATE_START_HUM) {
                    val stringByPort = eventMsg.data1 as String
                    val intValue = eventMsg.data2 as Int
                    if (stringByPort != editDevice?.getLowHumidityIrrByPort(intValue)) {
                        editDevice?.setLowHumidityIrrParamByPort(stringByPort, intValue)
                        if (this.isResumed) {
                            this.refreshPortViews()
                        } else {
                            needRefresh = true
                        }
                    }
                } else if (eventMsg.action == Action.UPDATE_WATER_CORRECTION) {
                    val intValue = eventMsg.data1 as Int
                    val intValue2 = eventMsg.data2 as Int
                    val intValue3 = eventMsg.data3 as Int
                    portParamByPort = ControllerPortParam.getPortParam(
                        editDevice?.getPortParamByPort(
                            intValue3
                        ) ?: ""
                    ) ?: ControllerPortParam()
                    portParamByPort.correctionFactor = intValue
                    portParamByPort.pressureFactor = intValue2
                    editDevice?.setPortParam(portParamByPort.getParamByPort(), intValue3)
                    if (this.isResumed) {
                        this.refreshPortViews()
                    } else {
                        needRefresh = true
                    }
                } else if (eventMsg.action == Action.UPDATE_DEVICE_STYLE) {
                    val subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
                    this.subDevice?.style = subDevice?.style
                    editDevice?.style = subDevice?.style
                }
            }
        } else if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
            mainDevice = Business.getMainDevice(mainDeviceId)
            if (mainDevice == null) {
                AppUtils.getBaseActivity(this)?.runOnUiThread(ActionRunnable(this, 26))
            }
        } else if (eventMsg.action == Action.UPDATE_SOIL_SENSOR && eventMsg.data1 == this.subDevice?.did) {
            val intValue = eventMsg.data2 as Int
            val intValue3 =eventMsg.data3 as Int
            portParam = ControllerPortParam.getPortParam(
                editDevice?.getPortParamByPort(
                    intValue3
                ) ?: ""
            ) ?: ControllerPortParam()
            // data2 = soil device value, data3 = port. As with the humidity branches, an equal
            // value changes nothing and triggers no redraw.
            if (portParam.soilDevice != intValue) {
                portParam.soilDevice = intValue
                editDevice?.setPortParam(portParam.getParamByPort(), intValue3)
                if (this.isResumed) {
                    this.refreshPortViews()
                } else {
                    needRefresh = true
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ti_core_controller_settings
    }

    /**
     * Each tappable row gets a ControllerSettingsClickHandler with its own integer code. The codes
     * do not follow port order (port 3's duration is 0, port 4 uses 1 and 2), so find a row's
     * handler by its code, not by position.
     */
    override fun initView() {
        ClickUtils.setClickListener(this.btnBack, ControllerSettingsClickHandler(this, 14))
        ClickUtils.setClickListener(this.btnSave, ControllerSettingsClickHandler(this, 4))
        ClickUtils.setClickListener(this.rlName, ControllerSettingsClickHandler(this, 5))
        ClickUtils.setClickListener(this.rlInfo, ControllerSettingsClickHandler(this, 6))
        ClickUtils.setClickListener(this.rlCustomization, ControllerSettingsClickHandler(this, 7))
        ClickUtils.setClickListener(this.rlDisplacement, ControllerSettingsClickHandler(this, 8))
        //init click events for ports
        this.rlZone1.setOnClickListener(SectionToggleListener(this, 0))
        this.rlZone2.setOnClickListener(SectionToggleListener(this, 1))
        this.rlZone3.setOnClickListener(SectionToggleListener(this, 2))
        this.rlZone4.setOnClickListener(SectionToggleListener(this, 3))
        //init click events for ports settings
        ClickUtils.setClickListener(this.rlDesc1, ControllerSettingsClickHandler(this, 15))
        ClickUtils.setClickListener(this.rlDuration1, ControllerSettingsClickHandler(this, 16))
        ClickUtils.setClickListener(this.rlDesc2, ControllerSettingsClickHandler(this, 17))
        ClickUtils.setClickListener(this.rlDuration2, ControllerSettingsClickHandler(this, 18))
        ClickUtils.setClickListener(this.rlDesc3, ControllerSettingsClickHandler(this, 19))
        ClickUtils.setClickListener(this.rlDuration3, ControllerSettingsClickHandler(this, 0))
        ClickUtils.setClickListener(this.rlDesc4, ControllerSettingsClickHandler(this, 1))
        ClickUtils.setClickListener(this.rlDuration4, ControllerSettingsClickHandler(this, 2))

        ClickUtils.setClickListener(this.btnDelete, ControllerSettingsClickHandler(this, 3))
    }

    /**
     * requireArguments throws if the fragment was created without arguments. The lookups run here,
     * before any view exists, so editDevice is ready when onResume first calls refreshPortViews.
     * If no sub-device is stored, editDevice stays null and the page shows empty texts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        subDeviceAddr = requireArguments().getInt("addr", -1)
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
        editDevice = subDevice?.copy()
        mainDevice = Business.getMainDevice(mainDeviceId)
    }

    /**
     * Reattaches this fragment as the presenter's view on every resume. If the main device has
     * disappeared, the page closes before any view is touched.
     */
    override fun onResume() {
        super.onResume()
        requirePresenter().view = this
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Labels are reapplied on every resume, so a language change made on another page shows up
        // when the user returns.
        this.tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        this.tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        this.tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        this.tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        this.tvInfo.text = LocaleText.getText(StringKey.DEVICE_INFORMATION)
        this.btnDelete.text = LocaleText.getText(StringKey.BUTTON_DELETE_TEXT)
        val stringZone = LocaleText.getText(StringKey.ZONE_NAME)
        val stringDuration = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WORK_DURATION)
        this.tvDesc1Title.text = stringZone
        this.tvDesc2Title.text = stringZone
        this.tvDesc3Title.text = stringZone
        this.tvDesc4Title.text = stringZone
        this.tvDuration1Title.text = stringDuration
        this.tvDuration2Title.text = stringDuration
        this.tvDuration3Title.text = stringDuration
        this.tvDuration4Title.text = stringDuration
        // Port rows are redrawn only when needed: on the first resume, or after edits that arrived
        // while the fragment was paused.
        if (needRefresh) {
            refreshPortViews()
        }
    }

    /**
     * Creates the presenter before anything else, then binds every view, styles it and applies the
     * permission check. Port children are found through their portViewN container because all four
     * blocks reuse the same ids.
     */
    override fun initData() {
        presenter = ControllerSettingsPresenter()
        this.btnDelete = ViewFinder.find(this, R.id.btn_delete_device, "findViewById(...)") as Button
        this.btnSave = ViewFinder.find(this, R.id.btn_settings_save, "findViewById(...)") as ImageButton
        this.btnBack = ViewFinder.find(this, R.id.btn_settings_back, "findViewById(...)") as ImageButton
        this.ivChevron1 = ViewFinder.find(this, R.id.iv_chevron_1, "findViewById(...)") as ImageView
        this.ivChevron2 = ViewFinder.find(this, R.id.iv_chevron_2, "findViewById(...)") as ImageView
        this.ivChevron3 = ViewFinder.find(this, R.id.iv_chevron_3, "findViewById(...)") as ImageView
        this.ivChevron4 = ViewFinder.find(this, R.id.iv_chevron_4, "findViewById(...)") as ImageView
        this.tvTitle = ViewFinder.find(this, R.id.tv_title, "findViewById(...)") as TextView
        this.tvNameTitle = ViewFinder.find(this, R.id.tv_name_title, "findViewById(...)") as TextView
        this.tvDisplacement = ViewFinder.find(this, R.id.tv_displacement, "findViewById(...)") as TextView
        this.rlName = ViewFinder.find(this, R.id.rl_name, "findViewById(...)") as RelativeLayout
        this.rlCustomization = ViewFinder.find(this, R.id.rl_customization, "findViewById(...)") as RelativeLayout
        this.rlDisplacement = ViewFinder.find(this, R.id.rl_displacement, "findViewById(...)") as RelativeLayout
        this.rlInfo = ViewFinder.find(this, R.id.rl_info, "findViewById(...)") as RelativeLayout
        this.tvInfo = ViewFinder.find(this, R.id.tv_info, "findViewById(...)") as TextView
        this.tvName = ViewFinder.find(this, R.id.tv_name, "findViewById(...)") as TextView
        this.tvCustomization = ViewFinder.find(this, R.id.tv_customization, "findViewById(...)") as TextView
        //ports settings
        this.portView1 = ViewFinder.find(this, R.id.port_1, "findViewById(...)") as LinearLayout
        // findViewById returns null if the included block lacks this id, and assigning that to the
        // lateinit property fails here rather than later.
        this.rlZone1 = portView1.findViewById(R.id.rl_zone)
        this.llContent1 = portView1.findViewById(R.id.ll_content)
        this.rlDesc1 = portView1.findViewById(R.id.rl_desc)
        this.rlDuration1 = portView1.findViewById(R.id.rl_duration)
        this.tvDesc1 = portView1.findViewById(R.id.tv_desc)
        this.tvDuration1 = portView1.findViewById(R.id.tv_duration)
        this.tvZone1Title = portView1.findViewById(R.id.tv_zone_title)
        this.tvDesc1Title = portView1.findViewById(R.id.tv_desc_title)
        this.tvDuration1Title = portView1.findViewById(R.id.tv_duration_title)
        this.portView2 = ViewFinder.find(this, R.id.port_2, "findViewById(...)") as LinearLayout
        this.rlZone2 = portView2.findViewById(R.id.rl_zone)
        this.port2Content = portView2.findViewById(R.id.ll_content)
        this.rlDesc2 = portView2.findViewById(R.id.rl_desc)
        this.rlDuration2 = portView2.findViewById(R.id.rl_duration)
        this.tvDesc2 = portView2.findViewById(R.id.tv_desc)
        this.tvDuration2 = portView2.findViewById(R.id.tv_duration)
        this.tvZone2Title = portView2.findViewById(R.id.tv_zone_title)
        this.tvDesc2Title = portView2.findViewById(R.id.tv_desc_title)
        this.tvDuration2Title = portView2.findViewById(R.id.tv_duration_title)
        this.portView3 = ViewFinder.find(this, R.id.port_3, "findViewById(...)") as LinearLayout
        this.rlZone3 = portView3.findViewById(R.id.rl_zone)
        this.port3Content = portView3.findViewById(R.id.ll_content)
        this.rlDesc3 = portView3.findViewById(R.id.rl_desc)
        this.rlDuration3 = portView3.findViewById(R.id.rl_duration)
        this.tvDesc3 = portView3.findViewById(R.id.tv_desc)
        this.tvDuration3 = portView3.findViewById(R.id.tv_duration)
        this.tvZone3Title = portView3.findViewById(R.id.tv_zone_title)
        this.tvDesc3Title = portView3.findViewById(R.id.tv_desc_title)
        this.tvDuration3Title = portView3.findViewById(R.id.tv_duration_title)
        this.portView4 = ViewFinder.find(this, R.id.port_4, "findViewById(...)") as LinearLayout
        this.rlZone4 = portView4.findViewById(R.id.rl_zone)
        this.port4Content = portView4.findViewById(R.id.ll_content)
        this.rlDesc4 = portView4.findViewById(R.id.rl_desc)
        this.rlDuration4 = portView4.findViewById(R.id.rl_duration)
        this.tvDesc4 = portView4.findViewById(R.id.tv_desc)
        this.tvDuration4 = portView4.findViewById(R.id.tv_duration)
        this.tvZone4Title = portView4.findViewById(R.id.tv_zone_title)
        this.tvDesc4Title = portView4.findViewById(R.id.tv_desc_title)
        this.tvDuration4Title = portView4.findViewById(R.id.tv_duration_title)
        this.iv1Chevron1 = portView1.findViewById(R.id.iv_chevron_2special)
        this.iv1Chevron2 = portView1.findViewById(R.id.iv_chevron_2special_2)
        this.iv1Chevron3 = portView1.findViewById(R.id.iv_chevron_2special_3)
        this.iv2Chevron1 = portView2.findViewById(R.id.iv_chevron_2special)
        this.iv2Chevron2 = portView2.findViewById(R.id.iv_chevron_2special_2)
        this.iv2Chevron3 = portView2.findViewById(R.id.iv_chevron_2special_3)
        this.iv3Chevron1 = portView3.findViewById(R.id.iv_chevron_2special)
        this.iv3Chevron2 = portView3.findViewById(R.id.iv_chevron_2special_2)
        this.iv3Chevron3 = portView3.findViewById(R.id.iv_chevron_2special_3)
        this.iv4Chevron1 = portView4.findViewById(R.id.iv_chevron_2special)
        this.iv4Chevron2 = portView4.findViewById(R.id.iv_chevron_2special_2)
        this.iv4Chevron3 = portView4.findViewById(R.id.iv_chevron_2special_3)
        //ui
        ViewUtils.applyNavigationTitleFont(this.tvTitle)
        ViewUtils.applyImportantIcon(this.btnBack)
        ViewUtils.applyImportantIcon(this.btnSave)
        BundleUtils.applyLevel2TitleFont(this.tvNameTitle)
        BundleUtils.applyLevel2TitleFont(this.tvCustomization)
        BundleUtils.applyLevel2TitleFont(this.tvInfo)
        UiConfigUtils.applyFontStyle(
            this.btnDelete,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm
        )
        ViewUtils.applyLevel3TitleFont(this.tvName)
        //ports settings
        BundleUtils.applyLevel2TitleFont(this.tvZone1Title)
        BundleUtils.applyLevel2TitleFont(this.tvDesc1Title)
        BundleUtils.applyLevel2TitleFont(this.tvDuration1Title)
        ViewUtils.applyLevel3TitleFont(this.tvDesc1)
        ViewUtils.applyLevel3TitleFont(this.tvDuration1)
        BundleUtils.applyLevel2TitleFont(this.tvZone2Title)
        BundleUtils.applyLevel2TitleFont(this.tvDesc2Title)
        BundleUtils.applyLevel2TitleFont(this.tvDuration2Title)
        ViewUtils.applyLevel3TitleFont(this.tvDesc2)
        ViewUtils.applyLevel3TitleFont(this.tvDuration2)
        BundleUtils.applyLevel2TitleFont(this.tvZone3Title)
        BundleUtils.applyLevel2TitleFont(this.tvDesc3Title)
        BundleUtils.applyLevel2TitleFont(this.tvDuration3Title)
        ViewUtils.applyLevel3TitleFont(this.tvDesc3)
        ViewUtils.applyLevel3TitleFont(this.tvDuration3)
        BundleUtils.applyLevel2TitleFont(this.tvZone4Title)
        BundleUtils.applyLevel2TitleFont(this.tvDesc4Title)
        BundleUtils.applyLevel2TitleFont(this.tvDuration4Title)
        ViewUtils.applyLevel3TitleFont(this.tvDesc4)
        ViewUtils.applyLevel3TitleFont(this.tvDuration4)

        ViewUtils.applyAuxiliaryIcon(this.ivChevron1)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron2)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron3)
        ViewUtils.applyAuxiliaryIcon(this.ivChevron4)
        ViewUtils.applyAuxiliaryIcon(this.iv1Chevron1)
        ViewUtils.applyAuxiliaryIcon(this.iv1Chevron2)
        ViewUtils.applyAuxiliaryIcon(this.iv1Chevron3)
        ViewUtils.applyAuxiliaryIcon(this.iv2Chevron1)
        ViewUtils.applyAuxiliaryIcon(this.iv2Chevron2)
        ViewUtils.applyAuxiliaryIcon(this.iv2Chevron3)
        ViewUtils.applyAuxiliaryIcon(this.iv3Chevron1)
        ViewUtils.applyAuxiliaryIcon(this.iv3Chevron2)
        ViewUtils.applyAuxiliaryIcon(this.iv3Chevron3)
        ViewUtils.applyAuxiliaryIcon(this.iv4Chevron1)
        ViewUtils.applyAuxiliaryIcon(this.iv4Chevron2)
        ViewUtils.applyAuxiliaryIcon(this.iv4Chevron3)
        // editing controls are shown only when the home's owner or right code is 1
        val home:Home? = Business.mHome
        // Checks owner against the local home but rightCode against Business.mHome directly; both
        // are the same object read at this moment.
        if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
            btnDelete.visibility = View.VISIBLE
            btnSave.visibility = View.VISIBLE
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            iv1Chevron2.visibility = View.VISIBLE
            iv1Chevron3.visibility = View.VISIBLE
            iv2Chevron2.visibility = View.VISIBLE
            iv2Chevron3.visibility = View.VISIBLE
            iv3Chevron2.visibility = View.VISIBLE
            iv3Chevron3.visibility = View.VISIBLE
            iv4Chevron2.visibility = View.VISIBLE
            iv4Chevron3.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the hidden buttons and chevrons taking up space, so
            // rows stay aligned for users without editing rights.
            btnDelete.visibility = View.INVISIBLE
            btnSave.visibility = View.INVISIBLE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
            iv1Chevron2.visibility = View.INVISIBLE
            iv1Chevron3.visibility = View.INVISIBLE
            iv2Chevron2.visibility = View.INVISIBLE
            iv2Chevron3.visibility = View.INVISIBLE
            iv3Chevron2.visibility = View.INVISIBLE
            iv3Chevron3.visibility = View.INVISIBLE
            iv4Chevron2.visibility = View.INVISIBLE
            iv4Chevron3.visibility = View.INVISIBLE
        }
    }

    /**
     * Renders editDevice into the views and clears needRefresh first, so an edit arriving during
     * the redraw sets it again.
     */
    fun refreshPortViews() {
        needRefresh = false
        tvName.text = editDevice?.name ?: ""
        val stringZone = LocaleText.getText(StringKey.ZONE_PORT)
        // Languages flagged needSpace get a trailing space after the zone label before
        // setPrefixedText combines it with each port number 1 to 4.
        val zoneText = if (Business.languageBean.needSpace) "$stringZone " else stringZone
        GatewayHelper.setPrefixedText(zoneText, "1", this.tvZone1Title)
        GatewayHelper.setPrefixedText(zoneText, "2", this.tvZone2Title)
        GatewayHelper.setPrefixedText(zoneText, "3", this.tvZone3Title)
        GatewayHelper.setPrefixedText(zoneText, "4", this.tvZone4Title)
        // portNumber 1 hides port 1's zone header and forces its content open. For 2 to 4, header
        // and content stay as SectionToggleListener left them. Any other value, including null,
        // leaves all visibilities unchanged.
        when(editDevice?.portNumber){
            1->{
                this.portView1.visibility = View.VISIBLE
                this.portView2.visibility = View.GONE
                this.portView3.visibility = View.GONE
                this.portView4.visibility = View.GONE
                this.rlZone1.visibility = View.GONE
                this.llContent1.visibility = View.VISIBLE
            }2->{
                this.portView1.visibility = View.VISIBLE
                this.portView2.visibility = View.VISIBLE
                this.portView3.visibility = View.GONE
                this.portView4.visibility = View.GONE
            }3->{
                this.portView1.visibility = View.VISIBLE
                this.portView2.visibility = View.VISIBLE
                this.portView3.visibility = View.VISIBLE
                this.portView4.visibility = View.GONE
            }4->{
                this.portView1.visibility = View.VISIBLE
                this.portView2.visibility = View.VISIBLE
                this.portView3.visibility = View.VISIBLE
                this.portView4.visibility = View.VISIBLE
            }
        }
        var portParam: ControllerPortParam =
            ControllerPortParam.getPortParam(editDevice?.getPortParamByPort(1)?:"")?: ControllerPortParam()
        Logger2.logError(logTag, "portParam1:$portParam")
        // Description falls back from the port's own description to displayModel and then model.
        // Duration text comes from the parsed param, or from a fresh ControllerPortParam when the
        // copy has none for that port.
        this.tvDesc1.text = editDevice?.getDescByPort(1)?:editDevice?.displayModel?:editDevice?.model
        this.tvDuration1.text = portParam.getDurationParam()

        // Ports above portNumber are not filled. Example: portNumber 2 fills ports 1 and 2, while
        // blocks 3 and 4 are GONE and keep their old texts.
        if ((editDevice?.portNumber?:0)>1) {
            portParam =
                ControllerPortParam.getPortParam(editDevice?.getPortParamByPort(2)?:"")?: ControllerPortParam()
            Logger2.logError(logTag, "portParam2:$portParam")
            this.tvDesc2.text = editDevice?.getDescByPort(2)?:editDevice?.displayModel?:editDevice?.model
            this.tvDuration2.text = portParam.getDurationParam()
        }
        if ((editDevice?.portNumber?:0)>2) {
            portParam =
                ControllerPortParam.getPortParam(editDevice?.getPortParamByPort(3)?:"")?: ControllerPortParam()
            this.tvDesc3.text = editDevice?.getDescByPort(3)?:editDevice?.displayModel?:editDevice?.model
            this.tvDuration3.text = portParam.getDurationParam()
        }
        if ((editDevice?.portNumber?:0)>3) {
            portParam =
                ControllerPortParam.getPortParam(editDevice?.getPortParamByPort(4)?:"")?: ControllerPortParam()
            this.tvDesc4.text = editDevice?.getDescByPort(4)?:editDevice?.displayModel?:editDevice?.model;
            this.tvDuration4.text = portParam.getDurationParam();
        }
    }

    /**
     * Uses the same three-field comparison as onKeyDown: unchanged means goBack. Otherwise both
     * copies must be non-null for the presenter to send the copy with the current home's hid and
     * the main device's iotId, each "" when missing. If either copy is null, nothing happens.
     */
    fun saveSettings() {
        if (editDevice?.name == subDevice?.name && editDevice?.portDescribe == subDevice?.portDescribe && editDevice?.param == subDevice?.param) {
            goBack()
        } else {
            val device = editDevice
            val subDevice = this.subDevice
            if (device != null && subDevice != null) {
                val disposable = requirePresenter().setSubDevice(
                    Business.mHome?.hid?:"",
                    mainDevice?.iotId?: "",
                    device,
                    subDevice
                )
                // Keeps the request's Disposable in the inherited disposable field, replacing
                // whatever that field held before.
                this.disposable = disposable
            }
        }
    }

    companion object{
        const val DEFAULT_VALUE = 0
    }

}
