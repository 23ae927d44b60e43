/*
 * Shows and manages the settings screen for one sub-device, identified by the "MID" and "addr"
 * arguments read in onCreate. onCreate loads the main device, sub-device and panel from Business.
 * initData then binds the views, localizes the labels and fills in the name, id, model and
 * address. Every onResume relabels the screen and calls refreshDeviceState, which reloads the same
 * records and redraws the battery icon and the controls gated by home rights. Clicks go to
 * numbered TELROVEXSettingsClickHandler instances, a matching event-bus message posts a runnable,
 * onConfigReady launches the add-sub-device flow, and closePage uses lock and finishing so
 * teardown happens at most once.
 */
package com.lorrotor.ralnolix.ui.fragment.device.TELROVEX

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.gateway.ViewHelpers
import org.greenrobot.eventbus.Subscribe
import app.util3.ViewUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.base.AddDeviceCallbackB
import app.bundle.BundleUtils
import finder.ViewFinder
import app.telrovex.TELROVEXSettingsClickHandler
import handlers.HCS012ARFSettingsRunnable
import org.greenrobot.eventbus.ThreadMode
import app.device3.SubDeviceSettingsPresenter
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.ColorKey
import app.util2.LocaleText
import app.util2.StringKey

/**
 * TELROVEX 设置页面
 */
class TELROVEXSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(), AddDeviceCallbackB {
    lateinit var tvTitle: TextView
    /**
     * Sub-device address within the main device; it stays 0 until onCreate reads the arguments.
     */
    var addr = 0
    /**
     * Null when no sub-device matches mid and addr; all reads below use safe calls, so the fields
     * get null text rather than throwing.
     */
    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    /**
     * Chooses how closePage leaves: true starts a background runnable, false finishes the host
     * activity.
     */
    var fromWeatherStation = false
    var mid = ""
    lateinit var btnBack: ImageButton
    lateinit var tvName: TextView
    lateinit var tvNameTitle: TextView
    lateinit var rlName: RelativeLayout
    lateinit var rlCustomization: RelativeLayout
    lateinit var rlRainfallCalibration: RelativeLayout
    lateinit var tvDisplacement: TextView
    lateinit var rlDisplacement: RelativeLayout
    lateinit var tvDeviceId: TextView
    lateinit var tvDeviceAddress: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var btnDelete: ImageButton
    /**
     * Monitor for closePage, so concurrent calls see one consistent value of finishing.
     */
    val lock = Any()
    /**
     * Set by the first closePage call and never cleared, so every later call does nothing.
     */
    var finishing = false
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var tvBatTitle: TextView
    lateinit var ivBat: ImageView
    lateinit var tvRainfallCalibrationTitle: TextView
    var devicePanel: DevicePanel? = null
    lateinit var separatorView: View

    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean)
    {
        // Takes the step at index 0 of the received config and passes it on to the launched flow.
        val step = GatewayHelper.configStepAt(addDeviceConfigBean, "get(...)", 0) as AddDeviceStep

        val mainDevice = Business.getMainDevice(mid)
        // Without the main device nothing is launched and the callback has no effect.
        if (mainDevice != null)
        {
            val initData = ViewHelpers.newIntBundle(1, "add_device_branch")


            GatewayHelper.putStepAndConfig(step, initData, "add_device_step", "add_device_config", addDeviceConfigBean)
            initData.putString("MID", mainDevice.mid)
            initData.putString("iot_id", mainDevice.iotId)

            // Falls back to "0" when the sub-device could not be loaded.
            initData.putString("device_id", subDevice?.did ?: "0")

            this.startActivity(QMUIFragmentActivity.intentOf(
                this.hostContext, SmartConfigActivity::class.java, AddSubDeviceStepFragment::class.java, initData)
            )



        }
    }

    fun onClosePage() {
        closePage()
    }

    /**
     * Puts the stored display name back into tvName, replacing whatever the name field showed.
     */
    override fun onFailed(name: String) {
        tvName.setText(subDevice?.displayName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg)
    {
        // Only messages matching "msg"/"multi" whose action is the very same UPDATE_HOME_FRAGMENT
        // object (=== is a reference check) lead to a runnable with code 2, posted to the UI
        // thread.
        if (BundleUtils.matches(msg, "msg", "multi") && (msg.action === Action.UPDATE_HOME_FRAGMENT))
        {
            runOnUi(HCS012ARFSettingsRunnable(this, 2))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_telrovex_settings
    }

    override fun initView() {
        // Six click targets share one handler class, told apart by the number 1 to 6 passed with
        // this fragment.
        ViewUtils.setOnClick(btnBack, TELROVEXSettingsClickHandler(this, 1))

        ViewUtils.setOnClick(rlName, TELROVEXSettingsClickHandler(this, 2))

        ViewUtils.setOnClick(rlCustomization, TELROVEXSettingsClickHandler(this, 3))

        ViewUtils.setOnClick(rlRainfallCalibration, TELROVEXSettingsClickHandler(this, 4))

        ViewUtils.setOnClick(rlDisplacement, TELROVEXSettingsClickHandler(this, 5))

        ViewUtils.setOnClick(btnDelete, TELROVEXSettingsClickHandler(this, 6))

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Missing arguments default to an empty mid, address 0 and false.
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        fromWeatherStation = requireArguments().getBoolean("from_weather_station")

        // This may call closePage before any view exists; closePage itself touches no views.
        loadDeviceInfo()


        // The panel is read at creation, and refreshDeviceState reads it again on each refresh.
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)
    }

    public override fun onResume() {
        super.onResume()
        // Re-attaches the view on each resume; the presenter is created in initData, so initData
        // must have run before the first onResume or the !! throws.
        presenter!!.view = this
        tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_TITLE))
        tvNameTitle.setText(LocaleText.getText(StringKey.DEVICE_NAME))
        tvCustomization.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        tvDeviceIdTitle.setText(LocaleText.getText(StringKey.DEVICE_ID))
        tvDeviceAddressTitle.setText(LocaleText.getText(StringKey.DEVICE_ADDRESS))

        tvRainfallCalibrationTitle.setText(LocaleText.getText(StringKey.DEVICE_CORRECTION))

        refreshDeviceState()
    }

    override fun initData() {
        presenter = SubDeviceSettingsPresenter()
        presenter!!.view = this

        // Every lateinit view is assigned here and must be set before onResume and
        // refreshDeviceState touch it.
        tvTitle = ViewFinder.find(this, R.id.tv_title, "findViewById(...)") as TextView
        tvName = ViewFinder.find(this, R.id.tv_name, "findViewById(...)") as TextView
        tvNameTitle = ViewFinder.find(this, R.id.tv_name_title, "findViewById(...)") as TextView
        tvDeviceModel = ViewFinder.find(this, R.id.tv_device_model, "findViewById(...)") as TextView
        tvDeviceId = ViewFinder.find(this, R.id.tv_device_id, "findViewById(...)") as TextView
        tvDisplacement = ViewFinder.find(this, R.id.tv_displacement, "findViewById(...)") as TextView
        tvDeviceModelTitle = ViewFinder.find(this, R.id.tv_device_model_title, "findViewById(...)") as TextView
        tvDeviceIdTitle = ViewFinder.find(this, R.id.tv_device_id_title, "findViewById(...)") as TextView
        tvRainfallCalibrationTitle = ViewFinder.find(this, R.id.tv_rainfall_calibration_title, "findViewById(...)") as TextView
        ivBat = ViewFinder.find(this, R.id.iv_bat, "findViewById(...)") as ImageView
        tvBatTitle = ViewFinder.find(this, R.id.tv_bat_title, "findViewById(...)") as TextView
        tvDeviceAddress = ViewFinder.find(this, R.id.tv_device_address, "findViewById(...)") as TextView
        tvDeviceAddressTitle = ViewFinder.find(this, R.id.tv_device_address_title, "findViewById(...)") as TextView
        separatorView = ViewFinder.find(this, R.id.view_separator, "findViewById(...)")
        rlName = ViewFinder.find(this, R.id.rl_name, "findViewById(...)") as RelativeLayout
        rlDisplacement = ViewFinder.find(this, R.id.rl_displacement, "findViewById(...)") as RelativeLayout
        rlRainfallCalibration = ViewFinder.find(this, R.id.rl_rainfall_calibration, "findViewById(...)") as RelativeLayout
        btnDelete = ViewFinder.find(this, R.id.btn_delete, "findViewById(...)") as ImageButton
        ivChevron3 = ViewFinder.find(this, R.id.iv_chevron1, "findViewById(...)") as ImageView
        ivChevron2 = ViewFinder.find(this, R.id.iv_chevron2, "findViewById(...)") as ImageView
        ivChevron1 = ViewFinder.find(this, R.id.iv_chevron3, "findViewById(...)") as ImageView
        btnBack = ViewFinder.find(this, R.id.btn_back, "findViewById(...)") as ImageButton
        tvCustomization = ViewFinder.find(this, R.id.tv_customization, "findViewById(...)") as TextView
        rlCustomization = ViewFinder.find(this, R.id.rl_customization, "findViewById(...)") as RelativeLayout

        // The model and battery titles are set only here, while onResume repeats just the other
        // labels.
        tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_TITLE))
        tvNameTitle.setText(LocaleText.getText(StringKey.DEVICE_NAME))
        tvCustomization.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        tvDeviceIdTitle.setText(LocaleText.getText(StringKey.DEVICE_ID))
        tvDeviceModelTitle.setText(LocaleText.getText(StringKey.DEVICE_MODEL))
        tvDeviceAddressTitle.setText(LocaleText.getText(StringKey.DEVICE_ADDRESS))
        tvBatTitle.setText(LocaleText.getText(StringKey.DEVICE_BAT))

        tvDisplacement.setText(LocaleText.getText(StringKey.DEVICE_DISPLACEMENT))

        val context = hostContext
        val colorKey = ColorKey.APP_BACKGROUND_COLOR
        val typedValue = TypedValue()
        // Resolves the theme's app_background_color attribute through its resource id into a
        // colour.
        val backgroundColor = ThemeResolver.resolveAttribute(
            context, R.attr.app_background_color, typedValue, true
        ).getColor(typedValue.resourceId)
        // SRC_IN keeps the icon's shape but paints it entirely in that colour.
        btnDelete.setColorFilter(PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN))

        tvName.setText(subDevice?.displayName)
        tvDeviceId.setText(subDevice?.did)
        // An empty display model falls back to the raw model
        val modelName = if (subDevice?.displayModel?.isEmpty() == true) subDevice?.model else subDevice?.displayModel
        // When displayModel is null the check is null == true, which is false, so the text becomes
        // null rather than the raw model.
        tvDeviceModel.text = modelName
        // If subDevice is null, toString on the null address yields the text "null".
        tvDeviceAddress.text = subDevice?.addr.toString()
    }

    override fun closePage() {
        synchronized(lock) {
            if (!finishing) {
                finishing = true
                if (fromWeatherStation) {
                    // Runs the code-1 runnable off the main thread; this branch does not finish
                    // the activity itself.
                    Thread(HCS012ARFSettingsRunnable( this, 1)).start()
                } else {
                    // If no base activity is found nothing happens, and since finishing is already
                    // true a later call will not try again.
                    val activity = AppUtils.getBaseActivity(this)
                    if (activity != null) {
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Reloads both records from Business; a missing main device closes the page and skips the
     * sub-device lookup, so subDevice keeps its previous value.
     */
    fun loadDeviceInfo() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            closePage()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        // A missing sub-device also closes the page, but the caller's code after this still runs.
        if (subDevice == null) {
            closePage()
        }
    }

    fun refreshDeviceState() {
        // Reloading first means renames or removals made elsewhere show on every resume; if the
        // load closes the page, the rest of this method still runs on null-safe reads.
        loadDeviceInfo()
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)
        tvName.setText(subDevice?.displayName)
        tvDeviceId.setText(subDevice?.did)
        tvDeviceAddress.text = subDevice?.addr.toString()
        // Example: with isTakeOn true, bat 1 shows ic_device_bat_3, bat 2 shows ic_device_bat_2
        // and bat 3 shows ic_device_bat_1, while any other value or null clears the icon. With
        // isTakeOn false or no panel, only bat 3 draws ic_device_bat_1 and everything else clears
        // it.
        if (devicePanel?.isTakeOn == true) {
            when (devicePanel?.bat) {
                1 -> ivBat.setImageResource(R.mipmap.ic_device_bat_3)
                2 -> ivBat.setImageResource(R.mipmap.ic_device_bat_2)
                3 -> ivBat.setImageResource(R.mipmap.ic_device_bat_1)
                else -> ivBat.setImageDrawable(null)
            }
        } else if (devicePanel?.bat == 3) {
            ivBat.setImageResource(R.mipmap.ic_device_bat_1)
        } else {
            ivBat.setImageDrawable(null)
        }
        // Either an owner flag of 1 or a rightCode of 1 shows the controls; a null mHome counts as
        // neither and hides them.
        val isHomeOwner = Business.mHome?.owner == 1
        val hasRight = Business.mHome?.rightCode == 1
        if (!isHomeOwner && !hasRight) {
            // INVISIBLE keeps the layout space, so the rows do not shift when these controls hide.
            btnDelete.visibility = View.INVISIBLE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
        } else {
            btnDelete.visibility = View.VISIBLE
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
        }
    }
}
