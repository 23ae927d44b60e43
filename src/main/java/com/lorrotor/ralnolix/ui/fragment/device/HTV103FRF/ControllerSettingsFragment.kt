/*
 * Shows and edits the settings of one sub-device, a controller with up to four ports, that belongs
 * to a main device. onCreate takes the MID and addr arguments, loads the stored sub-device as
 * originalDevice and makes editDevice from its copy(); EventBus messages then change editDevice,
 * and refreshUi draws editDevice into the views of each port. Leaving by back key or saveChanges
 * compares name, portDescribe and param of the two objects, and either goes back, asks in a
 * dialog, or hands both to the presenter's setSubDevice. initData must run before initView and
 * onResume, because it creates the presenter and assigns the lateinit view fields that those
 * methods read.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF

import app.text.UiHelpers
import app.dispatch6.TaskRunner
import app.controller.settings.ControllerSettingsClickListener
import org.greenrobot.eventbus.Subscribe
import app.base.AddDeviceCallbackE
import app.base.SubDeviceView
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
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
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.device3.ControllerSettingsPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.bundle.BundleUtils
import app.util3.ViewUtils
import app.gateway.ViewHelpers
import theme.ThemeResolver
import display.DensityUtils
import org.greenrobot.eventbus.ThreadMode

class ControllerSettingsFragment : BaseMvpFragment<ControllerSettingsPresenter>(), AddDeviceCallbackE, SubDeviceView {

    /**
     * All view fields are lateinit and assigned in initData; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnBack: ImageButton
    lateinit var btnDelete: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var tvName: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvInfo: TextView
    lateinit var tvDisplacement: TextView
    /**
     * ivChevron1 to ivChevron3 are the chevrons of the device-level rows; initData shows or hides
     * them with the save and delete buttons according to the home permission check.
     */
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var rlName: RelativeLayout
    lateinit var rlCustomization: RelativeLayout
    lateinit var rlInfo: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    /**
     * portViewN is the container of port N, and every field ending in N (rows, values, titles) is
     * found inside it, because all four containers use the same child ids.
     */
    lateinit var portView1: LinearLayout
    lateinit var rlDesc1: RelativeLayout
    lateinit var rlMistMode1: RelativeLayout
    lateinit var rlDuration1: RelativeLayout
    lateinit var rlSoilHygr1: RelativeLayout
    lateinit var rlStopIrrHum1: RelativeLayout
    lateinit var rlStartIrrHum1: RelativeLayout
    lateinit var tvDesc1: TextView
    lateinit var tvDuration1: TextView
    lateinit var tvStation1: TextView
    lateinit var tvMistMode1: TextView
    lateinit var tvSoilHygr1: TextView
    lateinit var tvStopIrrHum1: TextView
    lateinit var tvStartIrrHum1: TextView
    lateinit var tvDesc1Title: TextView
    lateinit var tvMistMode1Title: TextView
    lateinit var tvDuration1Title: TextView
    lateinit var tvSoilHygr1Title: TextView
    lateinit var tvStopIrrHum1Title: TextView
    lateinit var tvStartIrrHum1Title: TextView
    lateinit var tvTitle: TextView
    lateinit var tvNameTitle: TextView
    /**
     * ivNChevronM are the seven chevrons of port N, looked up by the same seven raw ids in each
     * port container and toggled together by the permission check in initData.
     */
    lateinit var iv1Chevron1: ImageView
    lateinit var iv1Chevron2: ImageView
    lateinit var iv1Chevron3: ImageView
    lateinit var iv1Chevron4: ImageView
    lateinit var iv1Chevron5: ImageView
    lateinit var iv1Chevron6: ImageView
    lateinit var iv1Chevron7: ImageView
    lateinit var portView2: LinearLayout
    lateinit var rlDesc2: RelativeLayout
    lateinit var rlMistMode2: RelativeLayout
    lateinit var rlDuration2: RelativeLayout
    lateinit var rlSoilHygr2: RelativeLayout
    lateinit var rlStopIrrHum2: RelativeLayout
    lateinit var rlStartIrrHum2: RelativeLayout
    lateinit var tvDesc2: TextView
    lateinit var tvDuration2: TextView
    lateinit var tvStation2: TextView
    lateinit var tvMistMode2: TextView
    lateinit var tvSoilHygr2: TextView
    lateinit var tvStopIrrHum2: TextView
    lateinit var tvStartIrrHum2: TextView
    lateinit var tvDesc2Title: TextView
    lateinit var tvMistMode2Title: TextView
    lateinit var tvDuration2Title: TextView
    lateinit var tvSoilHygr2Title: TextView
    lateinit var tvStopIrrHum2Title: TextView
    lateinit var tvStartIrrHum2Title: TextView
    lateinit var iv2Chevron1: ImageView
    lateinit var iv2Chevron2: ImageView
    lateinit var iv2Chevron3: ImageView
    lateinit var iv2Chevron4: ImageView
    lateinit var iv2Chevron5: ImageView
    lateinit var iv2Chevron6: ImageView
    lateinit var iv2Chevron7: ImageView
    lateinit var iv3Chevron1: ImageView
    lateinit var iv3Chevron2: ImageView
    lateinit var iv3Chevron3: ImageView
    lateinit var iv3Chevron4: ImageView
    lateinit var iv3Chevron5: ImageView
    lateinit var iv3Chevron6: ImageView
    lateinit var iv3Chevron7: ImageView
    lateinit var iv4Chevron1: ImageView
    lateinit var iv4Chevron2: ImageView
    lateinit var iv4Chevron3: ImageView
    lateinit var iv4Chevron4: ImageView
    lateinit var iv4Chevron5: ImageView
    lateinit var iv4Chevron6: ImageView
    lateinit var iv4Chevron7: ImageView
    lateinit var portView3: LinearLayout
    /**
     * Ports 3 and 4 keep only the two humidity rows as fields, since refreshUi toggles those rows;
     * their other rows are local values in initData.
     */
    lateinit var rlStopIrrHum3: RelativeLayout
    lateinit var rlStartIrrHum3: RelativeLayout
    lateinit var tvDesc3: TextView
    lateinit var tvDuration3: TextView
    lateinit var tvStation3: TextView
    lateinit var tvMistMode3: TextView
    lateinit var tvSoilHygr3: TextView
    lateinit var tvStopIrrHum3: TextView
    lateinit var tvStartIrrHum3: TextView
    lateinit var tvDesc3Title: TextView
    lateinit var tvMistMode3Title: TextView
    lateinit var tvDuration3Title: TextView
    lateinit var tvSoilHygr3Title: TextView
    lateinit var tvStopIrrHum3Title: TextView
    lateinit var tvStartIrrHum3Title: TextView
    lateinit var portView4: LinearLayout
    lateinit var rlStopIrrHum4: RelativeLayout
    lateinit var rlStartIrrHum4: RelativeLayout
    lateinit var tvDesc4: TextView
    lateinit var tvDuration4: TextView
    lateinit var tvStation4: TextView
    lateinit var tvMistMode4: TextView
    lateinit var tvSoilHygr4: TextView
    lateinit var tvStopIrrHum4: TextView
    lateinit var tvStartIrrHum4: TextView
    lateinit var tvDesc4Title: TextView
    lateinit var tvMistMode4Title: TextView
    lateinit var tvDuration4Title: TextView
    lateinit var tvSoilHygr4Title: TextView
    lateinit var tvStopIrrHum4Title: TextView
    lateinit var tvStartIrrHum4Title: TextView
    /**
     * The water-correction titles are the only water-correction views kept for every port; the
     * rows themselves are fields only for ports 1 and 2, which get click handlers.
     */
    lateinit var tvWaterCorrection1Title: TextView
    lateinit var rlWaterCorrection1: RelativeLayout
    lateinit var tvWaterCorrection2Title: TextView
    lateinit var rlWaterCorrection2: RelativeLayout
    lateinit var tvWaterCorrection4Title: TextView
    lateinit var tvWaterCorrection3Title: TextView

    /**
     * Key of the main device, read from the "MID" argument; every Business lookup in this fragment
     * is made with it.
     */
    var mid: String = ""
    /**
     * Address of the edited sub-device under mid, from the "addr" argument, or -1 when the
     * argument is missing.
     */
    var addr: Int = -1
    /**
     * Starts true so the first onResume draws the page; event handlers set it when they change
     * editDevice while the fragment is not resumed, and refreshUi clears it.
     */
    var needsRefresh: Boolean = true
    /**
     * Baseline read from Business in onCreate; the unsaved-changes checks compare editDevice
     * against it, and only SET_MIST_PARAM and UPDATE_DEVICE_STYLE change it afterwards.
     */
    var originalDevice: SubDevice? = null
    /**
     * Re-read in onResume and on UPDATE_HOME_FRAGMENT; when it comes back null the page closes,
     * and saveChanges sends its iotId.
     */
    var mainDevice: MainDevice? = null
    /**
     * Working object that refreshUi draws and the event handlers change; a difference from
     * originalDevice in name, portDescribe or param is what counts as unsaved.
     */
    var editDevice: SubDevice? = null

    /**
     * Root layout of the page; it must contain port1 to port4 and the other ids that initData
     * looks up.
     */
    override fun getLayoutId() = R.layout.fragment_controller_settings

    /**
     * Wires the device rows and the port 1 and port 2 rows to ControllerSettingsClickListener
     * instances that differ only by their integer code; ports 3 and 4 get no handlers here.
     */
    override fun initView() {
        ViewUtils.setOnClick(btnBack, ControllerSettingsClickListener(this, 10))
        ViewUtils.setOnClick(btnSave, ControllerSettingsClickListener(this, 2))
        ViewUtils.setOnClick(rlName, ControllerSettingsClickListener(this, 4))
        ViewUtils.setOnClick(rlCustomization, ControllerSettingsClickListener(this, 5))
        ViewUtils.setOnClick(rlInfo, ControllerSettingsClickListener(this, 6))
        ViewUtils.setOnClick(rlDisplacement, ControllerSettingsClickListener(this, 7))
        ViewUtils.setOnClick(rlDesc1, ControllerSettingsClickListener(this, 8))
        ViewUtils.setOnClick(rlMistMode1, ControllerSettingsClickListener(this, 9))
        ViewUtils.setOnClick(rlDuration1, ControllerSettingsClickListener(this, 11))
        ViewUtils.setOnClick(rlSoilHygr1, ControllerSettingsClickListener(this, 12))
        ViewUtils.setOnClick(rlStopIrrHum1, ControllerSettingsClickListener(this, 16))
        ViewUtils.setOnClick(rlStartIrrHum1, ControllerSettingsClickListener(this, 19))
        ViewUtils.setOnClick(rlWaterCorrection1, ControllerSettingsClickListener(this, 20))
        // Port 2 rows use codes 21 to 25 and then 0 and 1, so the code order does not follow the
        // row order of port 1.
        ViewUtils.setOnClick(rlDesc2, ControllerSettingsClickListener(this, 21))
        ViewUtils.setOnClick(rlMistMode2, ControllerSettingsClickListener(this, 22))
        ViewUtils.setOnClick(rlDuration2, ControllerSettingsClickListener(this, 23))
        ViewUtils.setOnClick(rlSoilHygr2, ControllerSettingsClickListener(this, 24))
        ViewUtils.setOnClick(rlStopIrrHum2, ControllerSettingsClickListener(this, 25))
        ViewUtils.setOnClick(rlStartIrrHum2, ControllerSettingsClickListener(this, 0))
        ViewUtils.setOnClick(rlWaterCorrection2, ControllerSettingsClickListener(this, 1))
        // Codes 13 and 14 are also taken, by the discard and save buttons of the dialog built in
        // onKeyDown.
        ViewUtils.setOnClick(btnDelete, ControllerSettingsClickListener(this, 3))
    }

    /**
     * Reads its arguments once per fragment instance; requireArguments throws
     * IllegalStateException when the fragment was created without a Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr", -1)

        // If no sub-device matches mid and addr, originalDevice and editDevice stay null and every
        // ?. call on them in this class does nothing.
        originalDevice = Business.getSubDevice(mid, addr)
        // Edits made through editDevice are detected by the comparisons in onKeyDown and
        // saveChanges only as long as they do not also reach originalDevice.
        editDevice = originalDevice?.copy()
        mainDevice = Business.getMainDevice(mid)
    }

    /**
     * Runs on each return to the page: it re-attaches this view to the presenter, checks that the
     * main device still exists, sets all labels, and redraws only when needsRefresh is set.
     */
    override fun onResume() {
        super.onResume()
        requirePresenter().view = this
        // When the main device has been removed meanwhile, the host activity is finished and the
        // method returns before any view is touched.
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Labels are set from LocaleText on every resume rather than once, so they follow whatever
        // text LocaleText returns at that moment.
        tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_TITLE))
        tvNameTitle.setText(LocaleText.getText(StringKey.DEVICE_NAME))
        tvCustomization.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        tvInfo.setText(LocaleText.getText(StringKey.DEVICE_INFORMATION))
        tvDisplacement.setText(LocaleText.getText(StringKey.DEVICE_DISPLACEMENT))

        // Each label is fetched once and written to the matching title of all four ports, visible
        // or not.
        val description = LocaleText.getText(StringKey.DEVICE_DESCRIPTION)
        val mist = LocaleText.getText(StringKey.CONTROLLER_MIST)
        val duration = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WORK_DURATION)
        val soilHygrometer = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_SOIL_HYGROMETER)
        val stopIrrigation = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_STOP_IRRIGATION_HUMIDITY)
        val waterCorrection = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_CORRECTION)
        val soilMoistureIrrigation = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION)
        tvDesc1Title.setText(description)
        tvDesc2Title.setText(description)
        tvDesc3Title.setText(description)
        tvDesc4Title.setText(description)
        tvMistMode1Title.setText(mist)
        tvMistMode2Title.setText(mist)
        tvMistMode3Title.setText(mist)
        tvMistMode4Title.setText(mist)
        tvDuration1Title.setText(duration)
        tvDuration2Title.setText(duration)
        tvDuration3Title.setText(duration)
        tvDuration4Title.setText(duration)
        tvSoilHygr1Title.setText(soilHygrometer)
        tvSoilHygr2Title.setText(soilHygrometer)
        tvSoilHygr3Title.setText(soilHygrometer)
        tvSoilHygr4Title.setText(soilHygrometer)
        tvStopIrrHum1Title.setText(stopIrrigation)
        tvStopIrrHum2Title.setText(stopIrrigation)
        tvStopIrrHum3Title.setText(stopIrrigation)
        tvStopIrrHum4Title.setText(stopIrrigation)
        // The start-irrigation titles use the CONTROLLER_SETTINGS_SOIL_MOISTURE_IRRIGATION text,
        // not a key named after start humidity.
        tvStartIrrHum1Title.setText(soilMoistureIrrigation)
        tvStartIrrHum2Title.setText(soilMoistureIrrigation)
        tvStartIrrHum3Title.setText(soilMoistureIrrigation)
        tvStartIrrHum4Title.setText(soilMoistureIrrigation)
        tvWaterCorrection1Title.setText(waterCorrection)
        tvWaterCorrection2Title.setText(waterCorrection)
        tvWaterCorrection3Title.setText(waterCorrection)
        tvWaterCorrection4Title.setText(waterCorrection)
        // Events that arrived while paused only set needsRefresh, so this is where their changes
        // first become visible.
        if (needsRefresh) {
            refreshUi()
        }
    }

    /**
     * Creates the presenter and binds every view reference, then applies the home permission to
     * the edit controls; all other methods depend on what this assigns.
     */
    override fun initData() {
        presenter = ControllerSettingsPresenter()
        btnDelete = UiHelpers.findViewControllerSettings(this, R.id.btnDelete, "findViewById(...)") as ImageButton
        btnSave = UiHelpers.findViewControllerSettings(this, R.id.btnSave, "findViewById(...)") as ImageButton
        btnBack = UiHelpers.findViewControllerSettings(this, R.id.btnBack, "findViewById(...)") as ImageButton
        ivChevron1 = UiHelpers.findViewControllerSettings(this, R.id.ivChevron1, "findViewById(...)") as ImageView
        ivChevron2 = UiHelpers.findViewControllerSettings(this, R.id.ivChevron2, "findViewById(...)") as ImageView
        ivChevron3 = UiHelpers.findViewControllerSettings(this, R.id.ivChevron3, "findViewById(...)") as ImageView
        tvTitle = UiHelpers.findViewControllerSettings(this, R.id.tvTitle, "findViewById(...)") as TextView
        tvNameTitle = UiHelpers.findViewControllerSettings(this, R.id.tvNameTitle, "findViewById(...)") as TextView
        tvInfo = UiHelpers.findViewControllerSettings(this, R.id.tvInfo, "findViewById(...)") as TextView
        tvDisplacement = UiHelpers.findViewControllerSettings(this, R.id.tvDisplacement, "findViewById(...)") as TextView
        tvName = UiHelpers.findViewControllerSettings(this, R.id.tvName, "findViewById(...)") as TextView
        tvCustomization = UiHelpers.findViewControllerSettings(this, R.id.tvCustomization, "findViewById(...)") as TextView
        rlName = UiHelpers.findViewControllerSettings(this, R.id.rlName, "findViewById(...)") as RelativeLayout
        rlCustomization = UiHelpers.findViewControllerSettings(this, R.id.rlCustomization, "findViewById(...)") as RelativeLayout
        rlInfo = UiHelpers.findViewControllerSettings(this, R.id.rlInfo, "findViewById(...)") as RelativeLayout
        rlDisplacement = UiHelpers.findViewControllerSettings(this, R.id.rlDisplacement, "findViewById(...)") as RelativeLayout

        // Child views of each port are found through its own container; a lookup from the fragment
        // root would return only the first match of an id shared by all four ports.
        portView1 = UiHelpers.findViewControllerSettings(this, R.id.port1, "findViewById(...)") as LinearLayout
        rlDesc1 = portView1.findViewById(R.id.rlDesc)
        rlMistMode1 = portView1.findViewById(R.id.rlMistMode)
        rlDuration1 = portView1.findViewById(R.id.rlDuration)
        rlSoilHygr1 = portView1.findViewById(R.id.rlSoilHygr)
        rlStopIrrHum1 = portView1.findViewById(R.id.rlStopIrrHum)
        rlStartIrrHum1 = portView1.findViewById(R.id.rlStartIrrHum)
        rlWaterCorrection1 = portView1.findViewById(R.id.rlWaterCorrection)
        tvDesc1 = portView1.findViewById(R.id.tvDesc)
        tvDuration1 = portView1.findViewById(R.id.tvDuration)
        tvStation1 = portView1.findViewById(R.id.tvStation)
        tvMistMode1 = portView1.findViewById(R.id.tvMistMode)
        tvSoilHygr1 = portView1.findViewById(R.id.tvSoilHygr)
        tvWaterCorrection1Title = portView1.findViewById(R.id.tvWaterCorrectionTitle)
        tvStopIrrHum1 = portView1.findViewById(R.id.tvStopIrrHum)
        tvStartIrrHum1 = portView1.findViewById(R.id.tvStartIrrHum)
        tvDesc1Title = portView1.findViewById(R.id.tvDescTitle)
        tvMistMode1Title = portView1.findViewById(R.id.tvMistModeTitle)
        tvDuration1Title = portView1.findViewById(R.id.tvDurationTitle)
        tvSoilHygr1Title = portView1.findViewById(R.id.tvSoilHygrTitle)
        tvStopIrrHum1Title = portView1.findViewById(R.id.tvStopIrrHumTitle)
        tvStartIrrHum1Title = portView1.findViewById(R.id.tvStartIrrHumTitle)

        portView2 = UiHelpers.findViewControllerSettings(this, R.id.port2, "findViewById(...)") as LinearLayout
        rlDesc2 = portView2.findViewById(R.id.rlDesc)
        rlMistMode2 = portView2.findViewById(R.id.rlMistMode)
        rlDuration2 = portView2.findViewById(R.id.rlDuration)
        rlSoilHygr2 = portView2.findViewById(R.id.rlSoilHygr)
        rlStopIrrHum2 = portView2.findViewById(R.id.rlStopIrrHum)
        rlStartIrrHum2 = portView2.findViewById(R.id.rlStartIrrHum)
        rlWaterCorrection2 = portView2.findViewById(R.id.rlWaterCorrection)
        tvDesc2 = portView2.findViewById(R.id.tvDesc)
        tvDuration2 = portView2.findViewById(R.id.tvDuration)
        tvStation2 = portView2.findViewById(R.id.tvStation)
        tvMistMode2 = portView2.findViewById(R.id.tvMistMode)
        tvSoilHygr2 = portView2.findViewById(R.id.tvSoilHygr)
        tvWaterCorrection2Title = portView2.findViewById(R.id.tvWaterCorrectionTitle)
        tvStopIrrHum2 = portView2.findViewById(R.id.tvStopIrrHum)
        tvStartIrrHum2 = portView2.findViewById(R.id.tvStartIrrHum)
        tvDesc2Title = portView2.findViewById(R.id.tvDescTitle)
        tvMistMode2Title = portView2.findViewById(R.id.tvMistModeTitle)
        tvDuration2Title = portView2.findViewById(R.id.tvDurationTitle)
        tvSoilHygr2Title = portView2.findViewById(R.id.tvSoilHygrTitle)
        tvStopIrrHum2Title = portView2.findViewById(R.id.tvStopIrrHumTitle)
        tvStartIrrHum2Title = portView2.findViewById(R.id.tvStartIrrHumTitle)

        // Rows of ports 3 and 4 without click handlers are only looked up
        portView3 = UiHelpers.findViewControllerSettings(this, R.id.port3, "findViewById(...)") as LinearLayout
        // These rows of ports 3 and 4 are local values, found but not kept or wired.
        val rlDesc3: RelativeLayout = portView3.findViewById(R.id.rlDesc)
        val rlMistMode3: RelativeLayout = portView3.findViewById(R.id.rlMistMode)
        val rlDuration3: RelativeLayout = portView3.findViewById(R.id.rlDuration)
        val rlSoilHygr3: RelativeLayout = portView3.findViewById(R.id.rlSoilHygr)
        rlStopIrrHum3 = portView3.findViewById(R.id.rlStopIrrHum)
        rlStartIrrHum3 = portView3.findViewById(R.id.rlStartIrrHum)
        val rlWaterCorrection3: RelativeLayout = portView3.findViewById(R.id.rlWaterCorrection)
        tvDesc3 = portView3.findViewById(R.id.tvDesc)
        tvDuration3 = portView3.findViewById(R.id.tvDuration)
        tvStation3 = portView3.findViewById(R.id.tvStation)
        tvMistMode3 = portView3.findViewById(R.id.tvMistMode)
        tvSoilHygr3 = portView3.findViewById(R.id.tvSoilHygr)
        tvWaterCorrection3Title = portView3.findViewById(R.id.tvWaterCorrectionTitle)
        tvStopIrrHum3 = portView3.findViewById(R.id.tvStopIrrHum)
        tvStartIrrHum3 = portView3.findViewById(R.id.tvStartIrrHum)
        tvDesc3Title = portView3.findViewById(R.id.tvDescTitle)
        tvMistMode3Title = portView3.findViewById(R.id.tvMistModeTitle)
        tvDuration3Title = portView3.findViewById(R.id.tvDurationTitle)
        tvSoilHygr3Title = portView3.findViewById(R.id.tvSoilHygrTitle)
        tvStopIrrHum3Title = portView3.findViewById(R.id.tvStopIrrHumTitle)
        tvStartIrrHum3Title = portView3.findViewById(R.id.tvStartIrrHumTitle)

        portView4 = UiHelpers.findViewControllerSettings(this, R.id.port4, "findViewById(...)") as LinearLayout
        val rlDesc4: RelativeLayout = portView4.findViewById(R.id.rlDesc)
        val rlMistMode4: RelativeLayout = portView4.findViewById(R.id.rlMistMode)
        val rlDuration4: RelativeLayout = portView4.findViewById(R.id.rlDuration)
        val rlSoilHygr4: RelativeLayout = portView4.findViewById(R.id.rlSoilHygr)
        rlStopIrrHum4 = portView4.findViewById(R.id.rlStopIrrHum)
        rlStartIrrHum4 = portView4.findViewById(R.id.rlStartIrrHum)
        val rlWaterCorrection4: RelativeLayout = portView4.findViewById(R.id.rlWaterCorrection)
        tvDesc4 = portView4.findViewById(R.id.tvDesc)
        tvDuration4 = portView4.findViewById(R.id.tvDuration)
        tvStation4 = portView4.findViewById(R.id.tvStation)
        tvMistMode4 = portView4.findViewById(R.id.tvMistMode)
        tvSoilHygr4 = portView4.findViewById(R.id.tvSoilHygr)
        tvWaterCorrection4Title = portView4.findViewById(R.id.tvWaterCorrectionTitle)
        tvStopIrrHum4 = portView4.findViewById(R.id.tvStopIrrHum)
        tvStartIrrHum4 = portView4.findViewById(R.id.tvStartIrrHum)
        tvDesc4Title = portView4.findViewById(R.id.tvDescTitle)
        tvMistMode4Title = portView4.findViewById(R.id.tvMistModeTitle)
        tvDuration4Title = portView4.findViewById(R.id.tvDurationTitle)
        tvSoilHygr4Title = portView4.findViewById(R.id.tvSoilHygrTitle)
        tvStopIrrHum4Title = portView4.findViewById(R.id.tvStopIrrHumTitle)
        tvStartIrrHum4Title = portView4.findViewById(R.id.tvStartIrrHumTitle)

        // The same seven chevron ids are resolved inside each port container, giving one set of
        // seven chevrons per port.
        iv1Chevron1 = portView1.findViewById(2131296883)
        iv1Chevron2 = portView1.findViewById(2131296889)
        iv1Chevron3 = portView1.findViewById(2131296890)
        iv1Chevron4 = portView1.findViewById(2131296891)
        iv1Chevron5 = portView1.findViewById(2131296892)
        iv1Chevron6 = portView1.findViewById(2131296893)
        iv1Chevron7 = portView1.findViewById(2131296894)

        iv2Chevron1 = portView2.findViewById(2131296883)
        iv2Chevron2 = portView2.findViewById(2131296889)
        iv2Chevron3 = portView2.findViewById(2131296890)
        iv2Chevron4 = portView2.findViewById(2131296891)
        iv2Chevron5 = portView2.findViewById(2131296892)
        iv2Chevron6 = portView2.findViewById(2131296893)
        iv2Chevron7 = portView2.findViewById(2131296894)

        iv3Chevron1 = portView3.findViewById(2131296883)
        iv3Chevron2 = portView3.findViewById(2131296889)
        iv3Chevron3 = portView3.findViewById(2131296890)
        iv3Chevron4 = portView3.findViewById(2131296891)
        iv3Chevron5 = portView3.findViewById(2131296892)
        iv3Chevron6 = portView3.findViewById(2131296893)
        iv3Chevron7 = portView3.findViewById(2131296894)

        iv4Chevron1 = portView4.findViewById(2131296883)
        iv4Chevron2 = portView4.findViewById(2131296889)
        iv4Chevron3 = portView4.findViewById(2131296890)
        iv4Chevron4 = portView4.findViewById(2131296891)
        iv4Chevron5 = portView4.findViewById(2131296892)
        iv4Chevron6 = portView4.findViewById(2131296893)
        iv4Chevron7 = portView4.findViewById(2131296894)

        // Resolves the colorApp theme attribute into typedValue and tints the delete icon with
        // that colour; SRC_IN keeps the icon's shape and replaces its colours.
        val typedValue = TypedValue()
        btnDelete.setColorFilter(PorterDuffColorFilter(ThemeResolver.resolveAttribute(
            hostContext,
            R.attr.colorApp,
            typedValue,
            true
        ).getColor(typedValue.resourceId), PorterDuff.Mode.SRC_IN))
        // Edit controls are shown only when the home's owner or rightCode equals 1; with
        // Business.mHome null both comparisons are true, so the controls are hidden.
        if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
            // INVISIBLE, not GONE, keeps the hidden buttons and chevrons taking their space, so
            // the layout does not shift between the two permission states.
            btnDelete.setVisibility(View.INVISIBLE)
            btnSave.setVisibility(View.INVISIBLE)
            ivChevron1.setVisibility(View.INVISIBLE)
            ivChevron2.setVisibility(View.INVISIBLE)
            ivChevron3.setVisibility(View.INVISIBLE)
            iv1Chevron1.setVisibility(View.INVISIBLE)
            iv1Chevron2.setVisibility(View.INVISIBLE)
            iv1Chevron3.setVisibility(View.INVISIBLE)
            iv1Chevron4.setVisibility(View.INVISIBLE)
            iv1Chevron5.setVisibility(View.INVISIBLE)
            iv1Chevron6.setVisibility(View.INVISIBLE)
            iv1Chevron7.setVisibility(View.INVISIBLE)
            iv2Chevron1.setVisibility(View.INVISIBLE)
            iv2Chevron2.setVisibility(View.INVISIBLE)
            iv2Chevron2.setVisibility(View.INVISIBLE)
            iv2Chevron3.setVisibility(View.INVISIBLE)
            iv2Chevron4.setVisibility(View.INVISIBLE)
            iv2Chevron5.setVisibility(View.INVISIBLE)
            iv2Chevron6.setVisibility(View.INVISIBLE)
            iv2Chevron7.setVisibility(View.INVISIBLE)
            iv3Chevron1.setVisibility(View.INVISIBLE)
            iv3Chevron2.setVisibility(View.INVISIBLE)
            iv3Chevron3.setVisibility(View.INVISIBLE)
            iv3Chevron4.setVisibility(View.INVISIBLE)
            iv3Chevron5.setVisibility(View.INVISIBLE)
            iv3Chevron6.setVisibility(View.INVISIBLE)
            iv3Chevron7.setVisibility(View.INVISIBLE)
            iv4Chevron1.setVisibility(View.INVISIBLE)
            iv4Chevron2.setVisibility(View.INVISIBLE)
            iv4Chevron3.setVisibility(View.INVISIBLE)
            iv4Chevron4.setVisibility(View.INVISIBLE)
            iv4Chevron5.setVisibility(View.INVISIBLE)
            iv4Chevron6.setVisibility(View.INVISIBLE)
            iv4Chevron7.setVisibility(View.INVISIBLE)
            // Returning here skips the block below, which sets the opposite visibility for the
            // same set of views.
            return
        }
        // Both states are set explicitly, so the result does not depend on what the layout file
        // declares.
        btnDelete.setVisibility(View.VISIBLE)
        btnSave.setVisibility(View.VISIBLE)
        ivChevron1.setVisibility(View.VISIBLE)
        ivChevron2.setVisibility(View.VISIBLE)
        ivChevron3.setVisibility(View.VISIBLE)
        iv1Chevron1.setVisibility(View.VISIBLE)
        iv1Chevron2.setVisibility(View.VISIBLE)
        iv1Chevron3.setVisibility(View.VISIBLE)
        iv1Chevron4.setVisibility(View.VISIBLE)
        iv1Chevron5.setVisibility(View.VISIBLE)
        iv1Chevron6.setVisibility(View.VISIBLE)
        iv1Chevron7.setVisibility(View.VISIBLE)
        iv2Chevron1.setVisibility(View.VISIBLE)
        iv2Chevron2.setVisibility(View.VISIBLE)
        iv2Chevron2.setVisibility(View.VISIBLE)
        iv2Chevron3.setVisibility(View.VISIBLE)
        iv2Chevron4.setVisibility(View.VISIBLE)
        iv2Chevron5.setVisibility(View.VISIBLE)
        iv2Chevron6.setVisibility(View.VISIBLE)
        iv2Chevron7.setVisibility(View.VISIBLE)
        iv3Chevron1.setVisibility(View.VISIBLE)
        iv3Chevron2.setVisibility(View.VISIBLE)
        iv3Chevron3.setVisibility(View.VISIBLE)
        iv3Chevron4.setVisibility(View.VISIBLE)
        iv3Chevron5.setVisibility(View.VISIBLE)
        iv3Chevron6.setVisibility(View.VISIBLE)
        iv3Chevron7.setVisibility(View.VISIBLE)
        iv4Chevron1.setVisibility(View.VISIBLE)
        iv4Chevron2.setVisibility(View.VISIBLE)
        iv4Chevron3.setVisibility(View.VISIBLE)
        iv4Chevron4.setVisibility(View.VISIBLE)
        iv4Chevron5.setVisibility(View.VISIBLE)
        iv4Chevron6.setVisibility(View.VISIBLE)
        iv4Chevron7.setVisibility(View.VISIBLE)
    }

    /**
     * Runs on the main thread, so the handlers can change views and call refreshUi directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Messages for which BundleUtils.isType(msg, "msg", "single") is false are treated as
        // general updates; the others are handled below only when their target names this
        // fragment.
        if (!BundleUtils.isType(msg, "msg", "single")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                // On a home refresh the main device is looked up again; if it is gone,
                // TaskRunner(this, 1) is posted to the UI thread, and nothing happens when no
                // activity is attached.
                mainDevice = Business.getMainDevice(mid)
                if (mainDevice == null) {
                    val activity = AppUtils.getBaseActivity(this) ?: return
                    activity.runOnUiThread(TaskRunner(this, 1))
                }
            } else if (msg.action == Action.UPDATE_SOIL_SENSOR) {
                // Only updates for the edited sub-device count, matched on originalDevice.did;
                // with originalDevice null, did is null and only a null data1 would match.
                if (msg.data1 == originalDevice?.did) {
                    // data2 is the address of the soil sensor sub-device and data3 the port
                    // number; each cast throws if the payload is missing or of another type.
                    val soilDevice = msg.data2 as Int
                    val port = msg.data3 as Int

                    // The port parameters are read, changed and written back: getPortParam parses
                    // the port's stored text, falling back to a new ControllerPortParam, and
                    // getParamByPort serializes it again for setPortParam.
                    val portParam = ControllerPortParam.getPortParam(
                        editDevice?.getPortParamByPort(port) ?: "") ?: ControllerPortParam()
                    // Nothing is written or redrawn when the port already has this sensor; for
                    // example soilDevice 5 on port 2 with a stored 0 updates port 2 and redraws.
                    if (portParam.soilDevice != soilDevice) {
                        portParam.soilDevice = soilDevice
                        editDevice?.setPortParam(portParam.getParamByPort(), port)
                        // While paused, the redraw is deferred to onResume through needsRefresh,
                        // so views are not redrawn in the background.
                        if (isResumed) {
                            refreshUi()
                        } else {
                            needsRefresh = true
                        }
                    }
                }
            }
        } else if (msg.target == "ControllerSettingsFragment") {
            // This update changes only editDevice, so the new mist time and interval count as
            // unsaved until a save.
            if (msg.action == Action.UPDATE_MIST_PARAM) {
                val mistTime = msg.data1 as Int
                val mistInterval = msg.data2 as Int
                val port = msg.data3 as Int

                val portParam = ControllerPortParam.getPortParam(
                    editDevice?.getPortParamByPort(port) ?: "") ?: ControllerPortParam()
                portParam.mistTime = mistTime
                portParam.mistInterval = mistInterval
                editDevice?.setPortParam(portParam.getParamByPort(), port)
                if (isResumed) {
                    refreshUi()
                } else {
                    needsRefresh = true
                }
            } else if (msg.action == Action.SET_MIST_PARAM) {
                val mistTime = msg.data1 as Int
                val mistInterval = msg.data2 as Int
                val port = msg.data3 as Int

                val portParam = ControllerPortParam.getPortParam(
                    editDevice?.getPortParamByPort(port) ?: "") ?: ControllerPortParam()
                portParam.mistTime = mistTime
                portParam.mistInterval = mistInterval
                editDevice?.setPortParam(portParam.getParamByPort(), port)
                val originalParam = ControllerPortParam.getPortParam(
                    originalDevice?.getPortParamByPort(port) ?: "") ?: ControllerPortParam()
                originalParam.mistTime = mistTime
                originalParam.mistInterval = mistInterval
                originalDevice?.setPortParam(originalParam.getParamByPort(), port)
                if (isResumed) {
                    refreshUi()
                    return
                } else {
                    needsRefresh = true
                }
            } else if (msg.action == Action.UPDATE_STOP_HUM) {
                val humidity = msg.data1 as Int
                val port = msg.data2 as Int
                val portParam = ControllerPortParam.getPortParam(
                    editDevice?.getPortParamByPort(port) ?: "") ?: ControllerPortParam()
                // An unchanged humidity value leaves editDevice and the views as they are.
                if (portParam.breakHumidityValue != humidity) {
                    portParam.breakHumidityValue = humidity
                    editDevice?.setPortParam(portParam.getParamByPort(), port)
                    if (isResumed) {
                        refreshUi()
                    } else {
                        needsRefresh = true
                    }
                }
            } else if (msg.action == Action.UPDATE_START_HUM) {
                // The start-humidity setting arrives as a String and is stored per port through
                // its own getter and setter, not through ControllerPortParam.
                val lowHumidityIrr = msg.data1 as String
                val port = msg.data2 as Int
                val lowHumidityIrrByPort = editDevice?.getLowHumidityIrrByPort(port)
                if (lowHumidityIrr != lowHumidityIrrByPort) {
                    editDevice?.setLowHumidityIrrParamByPort(lowHumidityIrr, port)
                    if (isResumed) {
                        refreshUi()
                    } else {
                        needsRefresh = true
                    }
                }
            } else if (msg.action == Action.UPDATE_WATER_CORRECTION) {
                // Correction and pressure factors are written without comparing to the stored
                // values, so every such message redraws or sets needsRefresh.
                val correctionFactor = msg.data1 as Int
                val pressureFactor = msg.data2 as Int
                val port = msg.data3 as Int
                val portParam = ControllerPortParam.getPortParam(
                    editDevice?.getPortParamByPort(port) ?: "") ?: ControllerPortParam()
                portParam.correctionFactor = correctionFactor
                portParam.pressureFactor = pressureFactor
                editDevice?.setPortParam(portParam.getParamByPort(), port)
                if (isResumed) {
                    refreshUi()
                } else {
                    needsRefresh = true
                }
            } else if (msg.action == Action.UPDATE_DEVICE_STYLE) {
                val find = Business.getSubDevice(mid, addr)
                originalDevice?.style = find?.style
                editDevice?.style = find?.style
            }
        }
    }

    /**
     * Returns false for every key but back, leaving those keys to other handlers; for back it
     * returns true, so the key is consumed whether the page leaves or the dialog opens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) = if (keyCode != KeyEvent.KEYCODE_BACK) {
        false
    } else {
        // Only name, portDescribe and param are compared; a change that touches none of them leads
        // straight to goBack.
        if (editDevice?.name == originalDevice?.name && editDevice?.portDescribe == originalDevice?.portDescribe && editDevice?.param == originalDevice?.param) {
            goBack()
        } else {
            // The dialog's discard and save buttons hand codes 13 and 14 to
            // ControllerSettingsClickListener, which decides what each does.
            val builder = DialogBuilder(hostContext)
            builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setLeftButton(
                LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                ControllerSettingsClickListener(this, 13)
            )
            builder.setRightButton(
                LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                ControllerSettingsClickListener(this, 14)
            )
            builder.create(false).show()
        }
        true
    }

    /**
     * Skips the request when nothing differs and just goes back; otherwise sends both the edited
     * and the original sub-device to the presenter.
     */
    fun saveChanges() {
        if (editDevice?.name == originalDevice?.name &&
            editDevice?.portDescribe == originalDevice?.portDescribe &&
            editDevice?.param == originalDevice?.param
        ) {
            goBack()
        } else {
            val edited = editDevice
            val original = originalDevice
            // With either object null no request is sent and the page stays open.
            if (edited != null && original != null) {
                // The returned disposable is kept in the base class field disposable; the home id
                // and the main device's iotId fall back to an empty string when absent.
                disposable =
                    requirePresenter().setSubDevice(
                        Business.mHome?.hid ?: "",
                        mainDevice?.iotId ?: "",
                        edited,
                        original
                    )
            }
        }
    }

    /**
     * Redraws all port views from editDevice; needsRefresh is cleared first, so a change that
     * lands during the redraw is not lost behind a stale flag.
     */
    fun refreshUi() {
        needsRefresh = false
        tvName.setText(editDevice?.name ?: "")
        // The port count picks which port containers are visible; a null portNumber or a value
        // outside 1 to 4 matches no branch and leaves visibility as it was.
        when (editDevice?.portNumber) {
            1 -> {
                portView1.setVisibility(View.VISIBLE)
                // With a single port the station header of port 1 is emptied, since there is
                // nothing to tell apart.
                tvStation1.setText("")
                portView2.setVisibility(View.GONE)
                portView3.setVisibility(View.GONE)
                portView4.setVisibility(View.GONE)
            }
            2 -> {
                // With two or more ports each visible station header gets a fixed height of 30 dp,
                // converted to pixels by DensityUtils.dp2px for the current screen.
                tvStation1.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                tvStation2.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                portView1.setVisibility(View.VISIBLE)
                portView2.setVisibility(View.VISIBLE)
                portView3.setVisibility(View.GONE)
                portView4.setVisibility(View.GONE)
                // Only the two-port layout names its stations, as left and right valve; the three-
                // and four-port branches set no station text.
                tvStation1.setText(LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT))
                tvStation2.setText(LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT))
            }
            3 -> {
                tvStation1.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                tvStation2.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                tvStation3.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )
                portView1.setVisibility(View.VISIBLE)
                portView2.setVisibility(View.VISIBLE)
                portView3.setVisibility(View.VISIBLE)
                portView4.setVisibility(View.GONE)
            }
            4 -> {
                tvStation1.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                tvStation2.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                tvStation3.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )

                tvStation4.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(hostContext, 30)
                    )
                )
                portView1.setVisibility(View.VISIBLE)
                portView2.setVisibility(View.VISIBLE)
                portView3.setVisibility(View.VISIBLE)
                portView4.setVisibility(View.VISIBLE)
            }
        }
        // Port 1 is filled in every case; later ports are filled only when portNumber is high
        // enough.
        val portParam1 = ControllerPortParam.getPortParam(
            editDevice?.getPortParamByPort(1) ?: ""
        ) ?: ControllerPortParam()
        Logger2.logError(logTag, "portParam1:$portParam1")
        // The description falls back from the port's own description to displayModel and then to
        // model.
        tvDesc1.setText(editDevice?.getDescByPort(1) ?: editDevice?.displayModel ?: editDevice?.model)
        tvMistMode1.setText(portParam1.getMistModeParam())
        tvDuration1.setText(portParam1.getDurationParam())
        // soilDevice holds the address of another sub-device under the same mid, and 0 means no
        // sensor; with a sensor the stop row appears, and the start row too when getNewPortParam()
        // is true.
        val soilText = if (portParam1.soilDevice != 0) {
            rlStopIrrHum1.setVisibility(View.VISIBLE)
            if (editDevice?.getNewPortParam() == true) {
                rlStartIrrHum1.setVisibility(View.VISIBLE)
            } else {
                rlStartIrrHum1.setVisibility(View.GONE)
            }
            // If no sub-device exists at that address, the text is null and the field shows no
            // text.
            Business.getSubDevice(mid, portParam1.soilDevice)?.displayName
        } else {
            rlStopIrrHum1.setVisibility(View.GONE)
            rlStartIrrHum1.setVisibility(View.GONE)
            LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        }
        tvSoilHygr1.setText(soilText)
        // A break humidity of 0 or less shows the DEVICE_DISABLE text; a positive value is passed
        // to ViewHelpers.concatInt with "%".
        tvStopIrrHum1.setText(
            if (portParam1.breakHumidityValue > 0) {
                ViewHelpers.concatInt(portParam1.breakHumidityValue, "%")
            } else {
                LocaleText.getText(StringKey.DEVICE_DISABLE)
            }
        )
        tvStartIrrHum1.setText(editDevice?.getLowHumidityIrrStatusByPort(1))
        // portNumber falls back to 0 without a device, so then only port 1 is filled; with 3,
        // ports 1 to 3 are filled and port 4 keeps its old texts while hidden.
        val portNumber = editDevice?.portNumber ?: 0
        if (portNumber > 1) {
            val portParam2 = ControllerPortParam.getPortParam(
                editDevice?.getPortParamByPort(2) ?: ""
            ) ?: ControllerPortParam()
            Logger2.logError(logTag, "portParam2:$portParam2")
            tvDesc2.setText(editDevice?.getDescByPort(2) ?: editDevice?.displayModel ?: editDevice?.model)
            tvMistMode2.setText(portParam2.getMistModeParam())
            tvDuration2.setText(portParam2.getDurationParam())
            val soilText2 = if (portParam2.soilDevice != 0) {
                rlStopIrrHum2.setVisibility(View.VISIBLE)
                if (editDevice?.getNewPortParam() == true) {
                    rlStartIrrHum2.setVisibility(View.VISIBLE)
                } else {
                    rlStartIrrHum2.setVisibility(View.GONE)
                }
                Business.getSubDevice(mid, portParam2.soilDevice)?.displayName
            } else {
                rlStopIrrHum2.setVisibility(View.GONE)
                rlStartIrrHum2.setVisibility(View.GONE)
                LocaleText.getText(StringKey.DEVICE_BAT_NONE)
            }
            tvSoilHygr2.setText(soilText2)
            tvStopIrrHum2.setText(
                if (portParam2.breakHumidityValue > 0) {
                    ViewHelpers.concatInt(portParam2.breakHumidityValue, "%")
                } else {
                    LocaleText.getText(StringKey.DEVICE_DISABLE)
                }
            )
            tvStartIrrHum2.setText(editDevice?.getLowHumidityIrrStatusByPort(2))
        }
        if (portNumber > 2) {
            val portParam3 = ControllerPortParam.getPortParam(
                editDevice?.getPortParamByPort(3) ?: ""
            ) ?: ControllerPortParam()
            tvDesc3.setText(editDevice?.getDescByPort(3) ?: editDevice?.displayModel ?: editDevice?.model)
            tvMistMode3.setText(portParam3.getMistModeParam())
            tvDuration3.setText(portParam3.getDurationParam())
            val soilText3 = if (portParam3.soilDevice != 0) {
                rlStopIrrHum3.setVisibility(View.VISIBLE)
                if (editDevice?.getNewPortParam() == true) {
                    rlStartIrrHum3.setVisibility(View.VISIBLE)
                } else {
                    rlStartIrrHum3.setVisibility(View.GONE)
                }
                Business.getSubDevice(mid, portParam3.soilDevice)?.displayName
            } else {
                rlStopIrrHum3.setVisibility(View.GONE)
                rlStartIrrHum3.setVisibility(View.GONE)
                LocaleText.getText(StringKey.DEVICE_BAT_NONE)
            }
            tvSoilHygr3.setText(soilText3)
            tvStopIrrHum3.setText(
                if (portParam3.breakHumidityValue > 0) {
                    ViewHelpers.concatInt(portParam3.breakHumidityValue, "%")
                } else {
                    LocaleText.getText(StringKey.DEVICE_DISABLE)
                }
            )
            tvStartIrrHum3.setText(editDevice?.getLowHumidityIrrStatusByPort(3))
        }
        if (portNumber > 3) {
            val portParam4 = ControllerPortParam.getPortParam(
                editDevice?.getPortParamByPort(4) ?: ""
            ) ?: ControllerPortParam()
            tvDesc4.setText(editDevice?.getDescByPort(4) ?: editDevice?.displayModel ?: editDevice?.model)
            tvMistMode4.setText(portParam4.getMistModeParam())
            tvDuration4.setText(portParam4.getDurationParam())
            val soilText4 = if (portParam4.soilDevice != 0) {
                rlStopIrrHum4.setVisibility(View.VISIBLE)
                if (editDevice?.getNewPortParam() == true) {
                    rlStartIrrHum4.setVisibility(View.VISIBLE)
                } else {
                    rlStartIrrHum4.setVisibility(View.GONE)
                }
                Business.getSubDevice(mid, portParam4.soilDevice)?.displayName
            } else {
                rlStopIrrHum4.setVisibility(View.GONE)
                rlStartIrrHum4.setVisibility(View.GONE)
                LocaleText.getText(StringKey.DEVICE_BAT_NONE)
            }
            tvSoilHygr4.setText(soilText4)
            tvStopIrrHum4.setText(
                if (portParam4.breakHumidityValue > 0) {
                    ViewHelpers.concatInt(portParam4.breakHumidityValue, "%")
                } else {
                    LocaleText.getText(StringKey.DEVICE_DISABLE)
                }
            )
            tvStartIrrHum4.setText(editDevice?.getLowHumidityIrrStatusByPort(4))
        }
    }

    /**
     * Opens the add-sub-device flow with the first step of the configuration, for the main device
     * of this page; nothing opens if that main device no longer exists.
     */
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        // The first entry is taken as AddDeviceStep; the cast throws if it is of another type.
        val step = GatewayHelper.configStepAt(addDeviceConfigBean, "get(...)", 0) as AddDeviceStep
        val device = Business.getMainDevice(mid)
        if (device != null) {
            // The bundle carries the branch flag, the step and config under "add_device_step" and
            // "add_device_config", and the ids of the main device; device_id is "0" when
            // originalDevice is missing.
            val bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", addDeviceConfigBean)
            bundle.putString("MID", device.mid)
            bundle.putString("iot_id", device.iotId)
            bundle.putString("device_id", originalDevice?.did ?: "0")
            // SmartConfigActivity hosts AddSubDeviceStepFragment with this bundle as its
            // arguments.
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

    /**
     * Closes the host activity, and does nothing when no base activity is attached.
     */
    override fun finishPage() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /** The presenter's end of a save: the page closes the same way. */
    override fun complete() = finishPage()
}
