/*
 * Shows the settings page for one sub-device, found by a main-device id and an address taken from
 * the fragment arguments. onCreate reads those arguments and looks up the main device, the
 * sub-device and its panel through Business. initData binds the views and sets the first
 * visibility of the sensor rows, and initView gives each row a DeviceSettingsClickHandler with its
 * own index. onResume sets the row titles from StringResolver and calls refreshViews, which
 * reloads the devices and redraws the texts, the owner-only controls, the model icon and the
 * battery icon. When a device cannot be found, exitPage leaves the page at most once, guarded by
 * lock and exitRequested.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bundle.BundleUtils
import org.greenrobot.eventbus.Subscribe
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.base.AddDeviceCallbackB
import app.device2.ProductModels
import org.greenrobot.eventbus.ThreadMode
import app.device3.SubDeviceSettingsPresenter
import app.device.hcs.DeviceSettingsClickHandler
import settings.DeviceSettingsRunnable
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.ColorKey
import app.util2.StringKey
import app.util2.StringResolver
import views.FragmentViews
import app.util3.ViewUtils

class HCS666FRF_XSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(), AddDeviceCallbackB {
    /**
     * Address of the sub-device under the main device, read from the "addr" argument; getInt gives
     * 0 when the key is absent.
     */
    var deviceAddr: Int = 0
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    var mainDevice: MainDevice? = null
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvDeviceAddress: TextView
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var rlName: RelativeLayout
    lateinit var rlCustomization: RelativeLayout
    lateinit var rlDeviceModel: RelativeLayout
    lateinit var btnDelete: ImageButton
    lateinit var tvWarning: TextView
    lateinit var ivChevron4: ImageView
    lateinit var rlCorrection: RelativeLayout
    lateinit var ivChevron3: ImageView
    lateinit var tvCorrectionTitle: TextView
    lateinit var ivChevron2: ImageView
    lateinit var ivBat: ImageView
    lateinit var ivChevron1: ImageView
    lateinit var tvBatTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var tvDisplacement: TextView
    lateinit var rlModel: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var tvModel: TextView
    lateinit var line: View
    lateinit var ivModel: ImageView
    /**
     * Chooses how exitPage leaves: true runs DeviceSettingsRunnable with index 1 on a new thread,
     * false finishes the hosting activity.
     */
    private var fromWeatherStation: Boolean = false
    /**
     * Monitor for exitPage, so the check and set of exitRequested happen as one step even when
     * exits are requested from more than one thread.
     */
    private val lock = Any()
    /**
     * Set once by the first exitPage call and never cleared, so later calls from loadDevices,
     * onResume or a click do nothing.
     */
    private var exitRequested: Boolean = false
    lateinit var rlWarning: RelativeLayout
    /**
     * Key passed to every Business lookup in this class; it is "" when the "MID" argument is
     * missing, and lookups with it then follow Business's handling of an unknown id.
     */
    var mainDeviceId: String = ""

    /**
     * Called with the configuration for adding a sub-device. It takes the step at index 0 through
     * GatewayHelper and looks up the main device again rather than using the cached field. Only
     * when that device exists does it fill a Bundle and open SmartConfigActivity hosting
     * AddSubDeviceStepFragment. If the main device is gone, the callback does nothing.
     */
    override fun onConfigReady(configList: AddDeviceConfigBean) {
        val step: AddDeviceStep = GatewayHelper.configStepAt(configList, "get(...)", 0) as AddDeviceStep
        val mainDevice: MainDevice? = Business.getMainDevice(mainDeviceId)
        if (mainDevice != null) {
            val bundle: Bundle = BundleUtils.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", configList)
            bundle.putString("MID", mainDevice.mid)
            bundle.putString("iot_id", mainDevice.iotId)
            // Falls back to "0" when there is no sub-device or its did is null.
            bundle.putString("device_id", subDevice?.did ?: "0")
            startActivity(
                QMUIFragmentActivity.intentOf(
                    hostContext,
                    SmartConfigActivity::class.java,
                    AddSubDeviceStepFragment::class.java,
                    bundle
                )
            )
        }
    }

    fun onExitRequested() {
        exitPage()
    }

    /**
     * Puts the stored display name back into tvName, undoing any text shown before the failure; a
     * null subDevice clears the field.
     */
    override fun onFailed(name: String) {
        tvName.text = subDevice?.displayName
    }

    /**
     * Runs on the main thread. Only messages accepted by BundleUtils.matches for the "msg"/"multi"
     * pair and carrying Action.UPDATE_HOME_FRAGMENT, compared by reference, post
     * DeviceSettingsRunnable with index 2 to the activity's UI thread. Without an activity the
     * event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.matches(msg, "msg", "multi") && msg.action === Action.UPDATE_HOME_FRAGMENT) {
            AppUtils.getBaseActivity(this)?.runOnUiThread(DeviceSettingsRunnable(this, 2))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hcs666frf_settings
    }

    /**
     * Needs the lateinit views from initData; reading one before it is assigned throws
     * UninitializedPropertyAccessException. Indexes 2 to 8 go to the rows and DEFAULT_INDEX (0) to
     * the delete button; the handler tells the rows apart only by this number.
     */
    override fun initView() {
        ViewUtils.setOnClick(btnBack, DeviceSettingsClickHandler(this, 2))
        ViewUtils.setOnClick(rlName, DeviceSettingsClickHandler(this, 3))
        ViewUtils.setOnClick(rlCustomization, DeviceSettingsClickHandler(this, 4))
        ViewUtils.setOnClick(rlModel, DeviceSettingsClickHandler(this, 5))
        ViewUtils.setOnClick(rlWarning, DeviceSettingsClickHandler(this, 6))
        ViewUtils.setOnClick(rlCorrection, DeviceSettingsClickHandler(this, 7))
        ViewUtils.setOnClick(rlDisplacement, DeviceSettingsClickHandler(this, 8))
        ViewUtils.setOnClick(btnDelete, DeviceSettingsClickHandler(this, DEFAULT_INDEX))
    }

    /**
     * requireArguments throws IllegalStateException when the fragment has no arguments. Missing
     * keys give "", 0 and false. loadDevices may call exitPage here, before any view exists, which
     * is possible because exitPage touches no views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mainDeviceId = requireArguments().getString("MID", "")
        this.deviceAddr = requireArguments().getInt("addr")
        this.fromWeatherStation = requireArguments().getBoolean("from_weather_station")
        loadDevices()
        // The panel is resolved here first. refreshViews resolves it again with the devices.
        this.devicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            this.mainDeviceId,
            this.deviceAddr,
            1,
            DEFAULT_INDEX
        )
    }

    /**
     * Re-binds the presenter view on every resume, then sets all row titles and redraws, so
     * changes made on other pages (such as a rename) appear when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        this.presenter.view = this
        tvTitle.text = StringResolver.getString(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = StringResolver.getString(StringKey.DEVICE_NAME)
        tvCustomization.text = StringResolver.getString(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvModel.text = StringResolver.getString(StringKey.SENSOR_MODEL_SELECTION)
        tvDeviceIdTitle.text = StringResolver.getString(StringKey.DEVICE_ID)
        tvDeviceModelTitle.text = StringResolver.getString(StringKey.DEVICE_MODEL)
        tvDeviceAddressTitle.text = StringResolver.getString(StringKey.DEVICE_ADDRESS)
        tvWarning.text = StringResolver.getString(StringKey.SENSOR_WARNING_SETTINGS)
        tvBatTitle.text = StringResolver.getString(StringKey.DEVICE_BAT)
        tvDisplacement.text = StringResolver.getString(StringKey.DEVICE_DISPLACEMENT)
        tvCorrectionTitle.text = StringResolver.getString(StringKey.DEVICE_CORRECTION)
        refreshViews()
    }

    /**
     * Creates the presenter, binds every view and sets the first state of the page from the
     * subDevice loaded in onCreate. It must run before initView and refreshViews, which read the
     * views assigned here.
     */
    override fun initData() {
        presenter = SubDeviceSettingsPresenter()
        presenter.view = this
        tvTitle = FragmentViews.findView(this, R.id.tvTitle, "findViewById(...)") as TextView
        tvName = FragmentViews.findView(this, R.id.tvName, "findViewById(...)") as TextView
        tvNameTitle = FragmentViews.findView(this, R.id.tvNameTitle, "findViewById(...)") as TextView
        tvDeviceModel = FragmentViews.findView(this, R.id.tvDeviceModel, "findViewById(...)") as TextView
        tvDeviceId = FragmentViews.findView(this, R.id.tvDeviceId, "findViewById(...)") as TextView
        tvCustomization = FragmentViews.findView(this, R.id.tvCustomization, "findViewById(...)") as TextView
        tvDeviceModelTitle = FragmentViews.findView(this, R.id.tvDeviceModelTitle, "findViewById(...)") as TextView
        tvDeviceIdTitle = FragmentViews.findView(this, R.id.tvDeviceIdTitle, "findViewById(...)") as TextView
        tvDeviceAddress = FragmentViews.findView(this, R.id.tvDeviceAddress, "findViewById(...)") as TextView
        tvDeviceAddressTitle = FragmentViews.findView(this, R.id.tvDeviceAddressTitle, "findViewById(...)") as TextView
        rlName = FragmentViews.findView(this, R.id.rlName, "findViewById(...)") as RelativeLayout
        rlCustomization = FragmentViews.findView(this, R.id.rlCustomization, "findViewById(...)") as RelativeLayout
        rlDeviceModel = FragmentViews.findView(this, R.id.rlDeviceModel, "findViewById(...)") as RelativeLayout
        btnDelete = FragmentViews.findView(this, R.id.btnDelete, "findViewById(...)") as ImageButton
        ivChevron4 = FragmentViews.findView(this, R.id.ivChevron4, "findViewById(...)") as ImageView
        ivChevron3 = FragmentViews.findView(this, R.id.ivChevron3, "findViewById(...)") as ImageView
        ivChevron2 = FragmentViews.findView(this, R.id.ivChevron2, "findViewById(...)") as ImageView
        ivChevron1 = FragmentViews.findView(this, R.id.ivChevron1, "findViewById(...)") as ImageView
        btnBack = FragmentViews.findView(this, R.id.btnBack, "findViewById(...)") as ImageButton
        val llNormal: LinearLayout = FragmentViews.findView(this, R.id.llNormal, "findViewById(...)") as LinearLayout
        rlModel = FragmentViews.findView(this, R.id.rlModel, "findViewById(...)") as RelativeLayout
        tvModel = FragmentViews.findView(this, R.id.tvModel, "findViewById(...)") as TextView
        ivModel = FragmentViews.findView(this, R.id.ivModel, "findViewById(...)") as ImageView
        rlWarning = FragmentViews.findView(this, R.id.rlWarning, "findViewById(...)") as RelativeLayout
        tvWarning = FragmentViews.findView(this, R.id.tvWarning, "findViewById(...)") as TextView
        ivBat = FragmentViews.findView(this, R.id.ivBat, "findViewById(...)") as ImageView
        tvBatTitle = FragmentViews.findView(this, R.id.tvBatTitle, "findViewById(...)") as TextView
        tvDisplacement = FragmentViews.findView(this, R.id.tvDisplacement, "findViewById(...)") as TextView
        rlDisplacement = FragmentViews.findView(this, R.id.rlDisplacement, "findViewById(...)") as RelativeLayout
        val layout1: LinearLayout = FragmentViews.findView(this, 2131297244, "findViewById(...)") as LinearLayout
        val layout2: LinearLayout = FragmentViews.findView(this, 2131297245, "findViewById(...)") as LinearLayout
        rlCorrection = FragmentViews.findView(this, R.id.rlCorrection, "findViewById(...)") as RelativeLayout
        tvCorrectionTitle = FragmentViews.findView(this, R.id.tvCorrectionTitle, "findViewById(...)") as TextView
        line = FragmentViews.findView(this, R.id.line, "findViewById(...)")
        val context: Context = hostContext
        val colorKey = ColorKey.APP_BACKGROUND_COLOR
        // Tint the delete button with the colour resolved from the theme attribute
        val value = TypedValue()
        // SRC_IN keeps the button's drawn shape but replaces its colour with the resolved theme
        // colour.
        btnDelete.setColorFilter(
            PorterDuffColorFilter(
                ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId),
                PorterDuff.Mode.SRC_IN
            )
        )
        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        // Only an empty displayModel falls back to model; a null displayModel stays null and
        // clears the text.
        var displayModel: String? = subDevice?.displayModel
        if (displayModel != null && displayModel.length == 0) {
            displayModel = subDevice?.model
        }
        tvDeviceModel.text = displayModel
        tvDeviceAddress.text = subDevice?.addr.toString()
        // Device at address 1 of the same main device; its pcode decides whether the model row
        // stays.
        val device1 = Business.getSubDevice(this.mainDeviceId, 1)
        // Displacement, correction and warning rows only apply to these sensor models
        if (subDevice?.modelCode != ProductModels.sensorHcs014Arf.modelCode && subDevice?.modelCode != ProductModels.sensorHcs888ArfV1.modelCode && subDevice?.modelCode != ProductModels.sensorHcs0600Arf.modelCode && subDevice?.modelCode != ProductModels.sensorHcs802Arf.modelCode && subDevice?.modelCode != ProductModels.sensorHcs015Arf.modelCode) {
            rlDisplacement.visibility = View.GONE
            rlCorrection.visibility = View.GONE
            rlWarning.visibility = View.GONE
            line.visibility = View.GONE
        } else {
            if (device1?.pcode != ProductModels.sensorHws019WrfV2.pCode) {
                rlModel.visibility = View.GONE
                line.visibility = View.GONE
            }
            // Of the five models, only sensorHcs015Arf fails this test, so it is the one that
            // loses the correction row.
            if (subDevice?.modelCode != ProductModels.sensorHcs014Arf.modelCode && subDevice?.modelCode != ProductModels.sensorHcs888ArfV1.modelCode && subDevice?.modelCode != ProductModels.sensorHcs0600Arf.modelCode && subDevice?.modelCode != ProductModels.sensorHcs802Arf.modelCode) {
                rlCorrection.visibility = View.GONE
            }
        }
    }

    /**
     * Can be called from any thread. The first call either starts the runnable on a new thread or
     * finishes the activity; every later call returns without doing anything.
     */
    fun exitPage() {
        // Leave the page at most once
        synchronized(lock) {
            if (!exitRequested) {
                exitRequested = true
                if (fromWeatherStation) {
                    Thread(DeviceSettingsRunnable(this, 1)).start()
                } else {
                    AppUtils.getBaseActivity(this)?.finish()
                }
            }
        }
    }

    /**
     * Reloads both devices from Business. A missing main device exits and returns early, leaving
     * subDevice as it was; a missing sub-device exits with subDevice set to null. Callers continue
     * after this call, so everything below it must cope with a null subDevice.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            exitPage()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, deviceAddr)
        if (subDevice == null) {
            exitPage()
        }
    }

    /**
     * Reloads devices and panel, then redraws everything that depends on them. When subDevice is
     * null, only the name, id, model and address texts and rlDeviceModel are updated; the
     * controls, icons and battery stay as they were.
     */
    fun refreshViews() {
        loadDevices()
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, deviceAddr, 1, DEFAULT_INDEX)
        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        if (subDevice != null) {
            // The device-model row is hidden only for sensorHcs666FrfX and shown for every other
            // model, including when there is no sub-device.
            if (subDevice?.modelCode == ProductModels.sensorHcs666FrfX.modelCode) {
                rlDeviceModel.visibility = View.GONE
            } else {
                rlDeviceModel.visibility = View.VISIBLE
            }
        } else {
            rlDeviceModel.visibility = View.VISIBLE
        }
        var displayModel: String? = subDevice?.displayModel
        if (displayModel != null && displayModel.length == 0) {
            displayModel = subDevice?.model
        }
        tvDeviceModel.text = displayModel
        tvDeviceAddress.text = subDevice?.addr.toString()
        if (subDevice != null) {
            // Either owner == 1 or rightCode == 1 on the current home shows the delete button and
            // chevrons; otherwise all five are made invisible, keeping their space in the layout.
            if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                btnDelete.visibility = View.VISIBLE
                ivChevron1.visibility = View.VISIBLE
                ivChevron2.visibility = View.VISIBLE
                // A panel with linkedPosition 1 keeps ivChevron3 hidden even for users allowed to
                // edit.
                if (devicePanel != null && devicePanel!!.linkedPosition == 1) {
                    ivChevron3.visibility = View.INVISIBLE
                } else {
                    ivChevron3.visibility = View.VISIBLE
                }
                ivChevron4.visibility = View.VISIBLE
            } else {
                btnDelete.visibility = View.INVISIBLE
                ivChevron1.visibility = View.INVISIBLE
                ivChevron2.visibility = View.INVISIBLE
                ivChevron3.visibility = View.INVISIBLE
                ivChevron4.visibility = View.INVISIBLE
            }
            val device1 = Business.getSubDevice(this.mainDeviceId, 1)
            // Modules linked to the address-1 device: the V2 list for the sensorHws019WrfV2 pCode,
            // otherwise v7WeatherStationModules. It stays null when that device is missing.
            var moduleBeans: ArrayList<ModuleBean>? = null
            if (device1 != null) {
                if (device1.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                    moduleBeans = device1.getV2WeatherStationLinkedModules(false)
                } else {
                    moduleBeans = device1.v7WeatherStationModules
                }
            }
            // Last linked module whose address matches this sensor
            var moduleBean: ModuleBean? = null
            // Collects every module whose addr equals this sensor's and keeps the last one. With
            // matches at list positions 1 and 4, position 4 is used; with none, moduleBean stays
            // null.
            if (moduleBeans != null) {
                val list = ArrayList<ModuleBean>()
                for (moduleBean1 in moduleBeans) {
                    if (subDevice != null && moduleBean1.addr == subDevice!!.addr) {
                        list.add(moduleBean1)
                    }
                }
                for (moduleBean2 in list) {
                    moduleBean = moduleBean2
                }
            }
            // The icon is set only for the two pCodes checked below; with any other pCode the
            // previous image remains.
            if (moduleBean != null) {
                val device2Pcode = device1?.pcode
                if (device2Pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                    if (moduleBean.lcdIcon == 1 || moduleBean.addr == 2) {
                        ivModel.setImageResource(2131689737)
                    } else {
                        ivModel.setImageResource(2131689736)
                    }
                } else if (device2Pcode == ProductModels.sensorHws019WrfV2.pCode) {
                    // lcdIcon 2, or a panel with linkedPosition 1, picks the first icon. lcdIcon 0
                    // picks by model code and leaves the image unchanged for models outside the
                    // five. Any other lcdIcon value picks the second icon.
                    if (moduleBean.lcdIcon == 2 || (devicePanel != null && devicePanel!!.linkedPosition == 1)) {
                        ivModel.setImageResource(2131689737)
                    } else if (moduleBean.lcdIcon == 0) {
                        val modelCode = subDevice?.modelCode
                        if (
                            modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                            modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                            modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                            modelCode == ProductModels.sensorHcs802Arf.modelCode
                        ) {
                            ivModel.setImageResource(2131689737)
                        } else if (modelCode == ProductModels.sensorHcs015Arf.modelCode) {
                            ivModel.setImageResource(2131689736)
                        }
                    } else {
                        ivModel.setImageResource(2131689736)
                    }
                }
            } else if (device1?.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                if (subDevice?.modelCode == ProductModels.sensorHcs014Arf.modelCode || subDevice?.modelCode == ProductModels.sensorHcs888ArfV1.modelCode || subDevice?.modelCode == ProductModels.sensorHcs0600Arf.modelCode || subDevice?.modelCode == ProductModels.sensorHcs802Arf.modelCode) {
                    ivModel.setImageResource(2131689737)
                } else if (subDevice?.modelCode == ProductModels.sensorHcs015Arf.modelCode) {
                    ivModel.setImageResource(2131689736)
                }
                ivChevron3.visibility = View.INVISIBLE
            }
            // Battery levels 1 to 3 have an icon; any other level clears it
            if (devicePanel != null && devicePanel!!.isTakeOn) {
                if (devicePanel?.bat == 1) {
                    ivBat.setImageResource(2131689685)
                } else if (devicePanel?.bat == 2) {
                    ivBat.setImageResource(2131689746)
                } else if (devicePanel?.bat == 3) {
                    ivBat.setImageResource(2131689787)
                } else {
                    ivBat.setImageDrawable(null)
                }
            } else if (devicePanel?.bat == 3) {
                ivBat.setImageResource(2131689787)
            } else {
                ivBat.setImageDrawable(null)
            }
            tvDeviceId.text = subDevice?.did
            var displayModel2: String? = subDevice?.displayModel
            if (displayModel2 != null && displayModel2.length == 0) {
                displayModel2 = subDevice?.model
            }
            tvDeviceModel.text = displayModel2
            tvDeviceAddress.text = subDevice?.addr.toString()
        }
    }

    companion object {
        /**
         * Passed as the last argument to getSubDevicePanel and used as the click index of the
         * delete button.
         */
        const val DEFAULT_INDEX: Int = 0
    }
}
