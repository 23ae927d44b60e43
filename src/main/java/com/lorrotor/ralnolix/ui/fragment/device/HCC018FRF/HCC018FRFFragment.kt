/*
 * Shows the status screen for one sub-device. The screen has an outdoor weather block
 * (temperature, humidity and, for some sensor models, air pressure), an indoor block with
 * temperature and humidity, and two grids of linked controller and sensor panels. onCreate picks
 * the sub-device from the "id" argument. Each call to refreshUi first runs loadPanels, which
 * re-reads the device, its panels and the linked lists through Business, and then writes the
 * formatted values into the views. initData binds the views, adapters and refreshThread, so it
 * must run before initView or refreshUi touch any lateinit view. dealEventMsg passes matching
 * EventBus messages on to runOnUi.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF

import ui.device.hcc018frf.ControlPanelItemSelectListener
import ui.device.hcc018frf.FragmentAction
import ui.device.hcc018frf.FragmentClickHandler
import app.ui.adapter.MultiViewAdapter
import app.bundle.BundleUtils as MessageUtils
import app.device2.ProductModels
import app.dispatch.PollingThread
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.ControlCenterParam
import com.lorrotor.ralnolix.bean.ControlCenterSubPanel
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CompactGridView

import java.math.BigDecimal

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment that owns the bound views and the panel state. loadPanels fills that state, and
 * refreshUi reads it to rewrite every text and visibility on the screen.
 */
class HCC018FRFFragment : BaseFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Outdoor views. Each Big/Small pair splits one rounded reading into its integer part and its
     * decimal tail. The Min/Max views show the stored extremes, with a tinted icon drawn on their
     * left by refreshUi.
     */
    lateinit var ivOutdoorAirPressure: ImageView
    lateinit var tvOutdoorBigTemp: TextView
    lateinit var tvOutdoorSmallTemp: TextView
    lateinit var tvOutdoorTempUnit: TextView
    lateinit var tvOutdoorMinTemp: TextView
    lateinit var tvOutdoorMaxTemp: TextView
    lateinit var tvOutdoorBigHumidity: TextView
    lateinit var tvOutdoorSmallHumidity: TextView
    lateinit var tvOutdoorHumidityUnit: TextView
    lateinit var tvOutdoorMinHumidity: TextView
    lateinit var tvOutdoorMaxHumidity: TextView
    lateinit var tvBigAirPressure: TextView
    lateinit var tvSmallAirPressure: TextView
    lateinit var tvAirPressureUnit: TextView
    lateinit var tvMinAirPressure: TextView
    lateinit var tvMaxAirPressure: TextView
    /**
     * The Unit1 views carry the unit label next to the pressure extremes. The Unit2 views get the
     * text after the "/" of the Pa unit text when the home uses pressure setting 0. Otherwise
     * refreshUi empties them, except in the HH/LL cases under setting 1, where they are left
     * unchanged.
     */
    lateinit var tvMinAirPressureUnit1: TextView
    lateinit var tvMaxAirPressureUnit1: TextView
    lateinit var tvMaxAirPressureUnit2: TextView
    lateinit var tvMinAirPressureUnit2: TextView

    /**
     * Indoor views, laid out like the outdoor temperature and humidity views but with no pressure
     * row. They are filled only while indoorPanel is non-null.
     */
    lateinit var tvIndoorBigTemp: TextView
    lateinit var tvIndoorSmallTemp: TextView
    lateinit var tvIndoorTempUnit: TextView
    lateinit var tvIndoorMinTemp: TextView
    lateinit var tvIndoorMaxTemp: TextView
    lateinit var tvIndoorBigHumidity: TextView
    lateinit var tvIndoorSmallHumidity: TextView
    lateinit var tvIndoorHumidityUnit: TextView
    lateinit var tvIndoorMinHumidity: TextView
    lateinit var tvIndoorMaxHumidity: TextView

    /**
     * Grids of linked panels. clInside and clOutside are the clickable header blocks. refreshUi
     * hides clOutside whenever no outdoor sensor panel is resolved.
     */
    lateinit var gvController: CompactGridView
    lateinit var gvSensor: CompactGridView
    lateinit var clInside: ConstraintLayout
    lateinit var clOutside: ConstraintLayout

    /**
     * Adapters are created in initData over the current controllerPanels and sensorPanels.
     * refreshUi reassigns their items on each refresh because loadPanels can replace those list
     * objects with the lists held by the parsed ControlCenterParam.
     */
    lateinit var controllerAdapter: MultiViewAdapter
    lateinit var sensorAdapter: MultiViewAdapter

    /**
     * Both values are parsed from the "id" argument in onCreate, and they keep these initial
     * values when that argument is null or empty. Every Business lookup in onCreate and loadPanels
     * is keyed on this pair.
     */
    var deviceId = ""
    var subDeviceAddr = 0

    lateinit var btnBack: ImageButton
    lateinit var btnMore: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvControllerClass: TextView
    lateinit var tvSensorClass: TextView

    /**
     * These panels are re-queried on every loadPanels call. refreshUi reads them only after that
     * call, so they never hold data older than the current refresh.
     */
    var subDevice: SubDevice? = null//当前子设备
    var indoorPanel: DevicePanel? = null//室内面板
    var outdoorPanel: DevicePanel? = null//室外传感器面板
    var mainPanel: DevicePanel? = null//主设备面板

    //其他联动面板信息
    var controllerPanels = ArrayList<ControlCenterSubPanel>()//被控制设备面板
    /**
     * loadPanels either clears these lists or swaps them for the ones from the parsed parameters.
     * The title counts and the grid adapters are taken from them after each load.
     */
    var sensorPanels = ArrayList<ControlCenterSubPanel>()//被监控设备面板
    /**
     * Hex colour without the leading "#". refreshUi prefixes "#" and parses it to tint the min and
     * max icons.
     */
    val textColorHex = "303030"
    /**
     * When true, a valid current reading above the stored maximum (or below the stored minimum) is
     * shown instead of that extreme. A valid reading is also shown when no stored extreme exists.
     */
    val useRangeCheck = true
    /**
     * When set, a valid current reading replaces both extremes outright, ahead of every other
     * check. It starts false and is not changed in this class, so the chains below fall through to
     * the HH/LL and range checks.
     */
    var useDisplayValue = false
    /**
     * Built with this fragment and 27. It is started at the end of initData and interrupted in
     * onDestroy, so its lifetime follows the fragment's view setup and destruction.
     */
    val refreshThread = PollingThread(this,27)

    /**
     * EventBus calls this on the main thread because of ThreadMode.MAIN, so the FragmentAction
     * handed to runOnUi is created on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that MessageUtils.matchesType accepts for the keys "msg" and "multi" are
        // handled. Any other message is dropped without effect.
        if (MessageUtils.matchesType(msg, "msg", "multi")) {
            // A status change and a status completion both map to action code 0. A home-fragment
            // update maps to code 1. Every other Action value is ignored.
            if (msg.action == Action.UPDATE_STATUS_CHANGE || msg.action == Action.UPDATE_STATUS_COMPLETE) {
                runOnUi(FragmentAction(this, 0))
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                runOnUi(FragmentAction(this, 1))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hcc018frf
    }

    /**
     * Resolves the sub-device and its indoor and main panels once, before any view exists. If any
     * lookup fails, the host activity is closed and the remaining lookups are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was created without an arguments bundle, so
        // callers must always pass one containing "id".
        val id = requireArguments().getString("id")
        if (!id.isNullOrEmpty()) {
            // The id is read as "<deviceId>_<address>", and the part after the first "_" must
            // parse as an Int. For example, "ab12_3" gives deviceId "ab12" and subDeviceAddr 3.
            deviceId = id.split("_")[0]
            subDeviceAddr = id.split("_")[1].toInt()
        }
        // Each null result finishes the host activity and returns at once. outdoorPanel and the
        // linked lists are not loaded here; that is left to loadPanels on the first refresh.
        subDevice = Business.getSubDevice(deviceId, subDeviceAddr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // The indoor panel is the sub-device's own panel, fetched with the arguments 1 and 0.
        // loadPanels uses the same pair of arguments to fetch the bound outdoor sensor panel.
        indoorPanel = Business.getSubDevicePanel(Business.deviceList, deviceId, subDeviceAddr, 1, 0)
        if (indoorPanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
        if (mainPanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    /**
     * Stops the polling thread started in initData when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshThread.interrupt()
    }

    /**
     * Redraws on each resume, so returning from the settings or device screens shows fresh data.
     * This needs initData to have bound the views first, or the lateinit reads throw.
     */
    override fun onResume() {
        super.onResume()
        refreshUi()
    }

    /**
     * Wires clicks to handler codes 0 to 3 for back, more, outside header and inside header, and
     * item clicks to codes 0 and 1 for the two grids. The views used here are assigned in
     * initData, so initData must have run first or UninitializedPropertyAccessException is thrown.
     */
    override fun initView() {
        ViewUtils.setClickListener(btnBack, FragmentClickHandler(this, 0))//返回
        ViewUtils.setClickListener(btnMore, FragmentClickHandler(this, 1))//更多设置
        ViewUtils.setItemClickListener(gvController, ControlPanelItemSelectListener(this, 0))//被控制设备绑定点击事件
        ViewUtils.setItemClickListener(gvSensor, ControlPanelItemSelectListener(this, 1))//被监控设备绑定点击事件
        ViewUtils.setClickListener(clOutside, FragmentClickHandler(this, 2)) // 添加外面面板的点击事件
        ViewUtils.setClickListener(clInside, FragmentClickHandler(this, 3)) // 添加里面面板的点击事件
    }

    /**
     * Binds every view from the inflated layout, creates the two grid adapters and starts
     * refreshThread. requireView throws if called before the view exists, so this must run after
     * the layout is inflated.
     */
    override fun initData() {
        btnBack = requireView().findViewById(R.id.ib_back)
        btnMore = requireView().findViewById(R.id.ib_more)
        tvTitle = requireView().findViewById(R.id.tv_title)

        tvControllerClass = requireView().findViewById(R.id.tv_controller_classify)
        tvSensorClass = requireView().findViewById(R.id.tv_sensor_classify)
        gvController = requireView().findViewById(R.id.gv_hc_controller_device)
        gvSensor = requireView().findViewById(R.id.gv_hcc_sensor_decide)
        clInside = requireView().findViewById(R.id.header_controller)
        clOutside = requireView().findViewById(R.id.header_sensor)

        val ivIndoorTemp: ImageView = requireView().findViewById(R.id.iv_008_in_temp)

        tvIndoorBigTemp = requireView().findViewById(R.id.tv_indoor_temp_new)
        tvIndoorSmallTemp = requireView().findViewById(R.id.tv_indoor_temp_float_part)
        tvIndoorTempUnit = requireView().findViewById(R.id.tv_indoor_temp_unit)
        tvIndoorMinTemp = requireView().findViewById(R.id.tv_indoor_min_temp)
        tvIndoorMaxTemp = requireView().findViewById(R.id.tv_indoor_max_temp)
        tvIndoorBigHumidity = requireView().findViewById(R.id.tv_indoor_humidity_new)
        tvIndoorSmallHumidity = requireView().findViewById(R.id.tv_indoor_humidity_float_part)
        tvIndoorHumidityUnit = requireView().findViewById(R.id.tv_indoor_humidity_unit)
        tvIndoorMinHumidity = requireView().findViewById(R.id.tv_indoor_min_humidity)
        tvIndoorMaxHumidity = requireView().findViewById(R.id.tv_indoor_max_humidity)

        val ivOutdoorTemp: ImageView = requireView().findViewById(R.id.iv_008_out_temp)

        tvOutdoorBigTemp = requireView().findViewById(R.id.tv_008_outdoor_temp_new)
        tvOutdoorSmallTemp = requireView().findViewById(R.id.tv_008_outdoor_temp_float_part)
        tvOutdoorTempUnit = requireView().findViewById(R.id.tv_008_outdoor_temp_unit)
        tvOutdoorMinTemp = requireView().findViewById(R.id.tv_008_outdoor_min_temp)
        tvOutdoorMaxTemp = requireView().findViewById(R.id.tv_008_outdoor_max_temp)
        tvOutdoorBigHumidity = requireView().findViewById(R.id.tv_008_outdoor_humidity_new)
        tvOutdoorSmallHumidity = requireView().findViewById(R.id.tv_008_outdoor_humidity_float_part)
        tvOutdoorHumidityUnit = requireView().findViewById(R.id.tv_008_outdoor_humidity_unit)
        tvOutdoorMinHumidity = requireView().findViewById(R.id.tv_008_outdoor_min_humidity)
        tvOutdoorMaxHumidity = requireView().findViewById(R.id.tv_008_outdoor_max_humidity)
        ivOutdoorAirPressure = requireView().findViewById(R.id.iv_008_out_air_pressure)
        tvBigAirPressure = requireView().findViewById(R.id.tv_008_in_air_pressure_new)
        tvSmallAirPressure = requireView().findViewById(R.id.tv_008_in_air_pressure_float_part)
        tvAirPressureUnit = requireView().findViewById(R.id.tv_008_air_pressure_unit)
        tvMinAirPressure = requireView().findViewById(R.id.tv_min_air_pressure)
        tvMaxAirPressure = requireView().findViewById(R.id.tv_max_air_pressure)
        tvMinAirPressureUnit1 = requireView().findViewById(R.id.tv_min_air_pressure_unit1)
        tvMaxAirPressureUnit1 = requireView().findViewById(R.id.tv_max_air_pressure_unit1)
        tvMaxAirPressureUnit2 = requireView().findViewById(R.id.tv_max_air_pressure_unit2)
        tvMinAirPressureUnit2 = requireView().findViewById(R.id.tv_min_air_pressure_unit2)

        // Both adapters start on the list objects held at this moment. Later refreshes replace
        // their items, because loadPanels may swap in new list instances.
        controllerAdapter = MultiViewAdapter(hostContext, controllerPanels, 1)
        sensorAdapter = MultiViewAdapter(hostContext, sensorPanels, 1)
        gvController.adapter = controllerAdapter
        gvSensor.adapter = sensorAdapter
        // The polling thread is started only once the views and adapters are in place.
        refreshThread.start()
    }
   /**
    * Reloads the sub-device, its main and indoor panels, the bound outdoor panel and both linked
    * lists. If the main panel or the sub-device is missing, it finishes the host activity and
    * returns early, leaving outdoorPanel and the lists as they were; refreshUi still goes on
    * afterwards. A null indoorPanel does not close the screen here; refreshUi then skips the
    * indoor block.
    */
   fun loadPanels() {
       subDevice = Business.getSubDevice(deviceId, subDeviceAddr)
       indoorPanel = Business.getSubDevicePanel(Business.deviceList, deviceId, subDeviceAddr, 1, 0)
       mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
       if (mainPanel == null) {
           AppUtils.getBaseActivity(this)?.finish()
           return
       }
       if (subDevice == null) {
           AppUtils.getBaseActivity(this)?.finish()
           return
       }

       // param is a comma-separated string. A null param makes split null, which isNullOrEmpty
       // treats like an empty result.
       val split = subDevice!!.param?.split(",")
       // Fewer than three comma fields means there is no usable link setup. For example, "5,1"
       // splits into 2 fields, so the outdoor panel and both lists are cleared and the method
       // returns before parsing.
       if (split.isNullOrEmpty() || split.size < 3) {
           outdoorPanel = null
           controllerPanels.clear()
           sensorPanels.clear()
           return
       }

       // ControlCenterParam parses the full param string for this device. A null result is handled
       // like a too-short param, in the else branch below.
       val hcc018frfParams: ControlCenterParam? =
           ControlCenterParam.getControlCenterParam(deviceId, subDevice!!.param)
       if (hcc018frfParams != null) {
           // A boundSensorAddr of 0 means no sensor is bound, so outdoorPanel becomes null and
           // refreshUi hides the outdoor block. Any other address is looked up with the same 1 and
           // 0 arguments as the indoor panel, and that lookup may itself return null.
           outdoorPanel =
               if (hcc018frfParams.boundSensorAddr == 0) {
                   null
               } else {
                   Business.getSubDevicePanel(
                       Business.deviceList,
                       deviceId,
                       hcc018frfParams.boundSensorAddr,
                       1,
                       0
                   )
               }
           // The fields now point at the parsed object's own lists. refreshUi hands these same
           // lists to the adapters.
           controllerPanels = hcc018frfParams.linkedControllerPanels
           sensorPanels = hcc018frfParams.linkedSensorPanels
       } else {
           // When parsing fails, the screen shows no outdoor block and empty grids, the same
           // result as a param with fewer than three fields.
           outdoorPanel = null
           controllerPanels.clear()
           sensorPanels.clear()
           return
       }
   }

    //刷新界面
    fun refreshUi() {
        // Rebuilds the whole screen. It tints and attaches the min and max icons, reloads the
        // panels, updates the title, the grid counts and the adapters, then formats the outdoor
        // and indoor blocks. Each value is shown as "--" when the main panel or the sensor is off,
        // as "HH" or "LL" for the marker values, and otherwise as a rounded number. Here
        // textColorHex becomes "#303030" for the tint.
        val colorInt = Color.parseColor("#$textColorHex")

        // mutate() gives this drawable its own state, so the colour filter and bounds set below do
        // not carry over to other users of the same mipmap resource.
        val maxDrawable = resources.getDrawable(R.mipmap.icon_max_data_on_light).mutate()
        maxDrawable.setColorFilter(
            PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
        )
        // setCompoundDrawables draws using the bounds set here, so without this call the icon
        // would have empty bounds. The size is 55% of the minimum size, truncated; for example, a
        // 48×48 icon gets bounds of 26×26 (48 × 0.55 = 26.4).
        maxDrawable.setBounds(
            0, 0,
            (maxDrawable.minimumWidth * 0.55f).toInt(),
            (maxDrawable.minimumHeight * 0.55f).toInt()
        )
        // One drawable instance is shared by all the max views. Any later change to its filter or
        // bounds would show in every one of them.
        tvIndoorMaxHumidity.setCompoundDrawables(maxDrawable, null, null, null)
        tvIndoorMaxTemp.setCompoundDrawables(maxDrawable, null, null, null)
        tvOutdoorMaxHumidity.setCompoundDrawables(maxDrawable, null, null, null)
        tvOutdoorMaxTemp.setCompoundDrawables(maxDrawable, null, null, null)
        tvMaxAirPressure.setCompoundDrawables(maxDrawable, null, null, null)
        tvMaxAirPressure.setCompoundDrawables(maxDrawable, null, null, null)

        // Built the same way as the max icon, with its own mutated instance, so each icon keeps
        // its own tint and bounds.
        val minDrawable = resources.getDrawable(R.mipmap.icon_min_data_on_light).mutate()
        minDrawable.colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
        minDrawable.setBounds(
            0, 0,
            (minDrawable.minimumWidth * 0.55f).toInt(),
            (minDrawable.minimumHeight * 0.55f).toInt()
        )
        tvIndoorMinHumidity.setCompoundDrawables(minDrawable, null, null, null)
        tvIndoorMinTemp.setCompoundDrawables(minDrawable, null, null, null)
        tvOutdoorMinHumidity.setCompoundDrawables(minDrawable, null, null, null)
        tvOutdoorMinTemp.setCompoundDrawables(minDrawable, null, null, null)
        tvMinAirPressure.setCompoundDrawables(minDrawable, null, null, null)
        tvMinAirPressure.setCompoundDrawables(minDrawable, null, null, null)

        //加载panelList
        loadPanels()

        // loadPanels ran just above, so the title and both lists come from this refresh. If the
        // lookups failed, loadPanels has already finished the activity and subDevice may be null.
        tvTitle.text = subDevice?.name
        //更新控制和监控设备
        tvControllerClass.text =
            LocaleText.getText(StringKey.DEVICE_CONTROLLER_CLASS) + "(" + controllerPanels.size + ")"
        // The headers show the localised class name followed by the list size. For example, 3
        // linked controllers give "<controller text>(3)".
        tvSensorClass.text =
            LocaleText.getText(StringKey.DEVICE_SENSOR_CLASS) + "(" + sensorPanels.size + ")"
        // Items are reassigned before notifyDataSetChanged because loadPanels may have replaced
        // the list objects the adapters were built on.
        controllerAdapter.items = controllerPanels
        controllerAdapter.notifyDataSetChanged()
        sensorAdapter.items = sensorPanels
        sensorAdapter.notifyDataSetChanged()

        //温度单位
        val tempUnit =
            if (Business.mHome!!.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )
        //更新室外气象站面板
        if (mainPanel != null) {
            // tempUnit, chosen just above, is the Celsius text when the home's temperatureUnit is
            // 0 and the Fahrenheit text for any other value. Without a resolved outdoor sensor the
            // whole outdoor header is hidden and none of its views are written.
            if (outdoorPanel == null) {
                clOutside.visibility = View.GONE
            } else {
                clOutside.visibility = View.VISIBLE
                tvOutdoorTempUnit.text = tempUnit
                // Set only when a real outdoor reading is shown (not "--", "HH" or "LL"). The max
                // and min chains below use it to decide whether the current reading may stand in
                // for, or override, a stored extreme.
                var addTemp2Max = false
                // The reading is shown only while both the main device and the sensor report
                // isTakeOn. Otherwise both parts show "--" and an empty tail.
                if (!(mainPanel!!.isTakeOn && outdoorPanel!!.isTakeOn)) {
                    tvOutdoorBigTemp.text = "--"
                    tvOutdoorSmallTemp.text = ""
                } else {
                    // 5000f, 32767f and -32768f are matched exactly, and the code shows "--", "HH"
                    // and "LL" for them. Any other value is treated as a real reading.
                    if (outdoorPanel!!.displayTemperature == 5000f) {
                        tvOutdoorBigTemp.text = "--"
                        tvOutdoorSmallTemp.text = ""
                    } else if (outdoorPanel!!.displayTemperature == 32767f) {
                        tvOutdoorBigTemp.text = "HH"
                        tvOutdoorSmallTemp.text = ""
                    } else if (outdoorPanel!!.displayTemperature == -32768f) {
                        tvOutdoorBigTemp.text = "LL"
                        tvOutdoorSmallTemp.text = ""
                    } else {
                        addTemp2Max = true
                        // Float.toString feeds BigDecimal the short decimal form instead of the
                        // float's full binary expansion, and HALF_UP then rounds to one decimal.
                        // For example, 23.46f becomes "23.46", which rounds to "23.5".
                        val bigDecimal =
                            BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(
                                1,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        // With one decimal, the last two characters are the point and the digit.
                        // So "23.5" splits into "23" and ".5", and "-5.0" splits into "-5" and
                        // ".0".
                        tvOutdoorBigTemp.text = bigDecimal.substring(0, bigDecimal.length - 2)
                        tvOutdoorSmallTemp.text = bigDecimal.substring(
                            bigDecimal.length - 2,
                            bigDecimal.length
                        )
                    }
                }
                // Priority: main off gives "--". If the sensor is on and the max is not 5000f,
                // then a display override, then HH/LL, then a current reading above the max, else
                // the max itself. With the sensor off or no stored max, a valid current reading is
                // shown, else "--". For example, max 25.0 and current 26.3 gives "26.3" plus the
                // unit.
                val outdoorMaxTemp = if (!mainPanel!!.isTakeOn) {
                    "--$tempUnit"
                } else if (outdoorPanel!!.isTakeOn && outdoorPanel!!.maxTemperature != 5000f) {
                    if (useDisplayValue && addTemp2Max) {
                        "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else if (outdoorPanel!!.maxTemperature == 32767f) {
                        "HH$tempUnit"
                    } else if (outdoorPanel!!.maxTemperature == -32768f) {
                        "LL$tempUnit"
                    } else if (useRangeCheck && addTemp2Max && outdoorPanel!!.displayTemperature > outdoorPanel!!.maxTemperature) {
                        "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else {
                        "${BigDecimal(outdoorPanel!!.maxTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    }
                } else if (useDisplayValue && addTemp2Max) {
                    "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else if (useRangeCheck && addTemp2Max) {
                    "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else {
                    "--$tempUnit"
                }
                //最后一个字符单独设置样式
                val outdoorMaxTempText = SpannableString(outdoorMaxTemp)
                // Only the final character of the string gets RatioSuperscriptSpan(0.2f, 2). With
                // a temperature unit this is the unit's last character; the number and any earlier
                // unit characters keep the normal style.
                outdoorMaxTempText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    outdoorMaxTemp.length - 1,
                    outdoorMaxTemp.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvOutdoorMaxTemp.text = outdoorMaxTempText
                // Mirror of the max chain: HH/LL are checked against minTemperature, and the range
                // check shows the current reading when it is below the stored minimum. For
                // example, min 10.0 and current 8.4 gives "8.4" plus the unit.
                val outdoorMinTemp = if (!mainPanel!!.isTakeOn) {
                    "--$tempUnit"
                } else if (outdoorPanel!!.isTakeOn && outdoorPanel!!.minTemperature != 5000f) {
                    if (useDisplayValue && addTemp2Max) {
                        "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else if (outdoorPanel!!.minTemperature == 32767f) {
                        "HH$tempUnit"
                    } else if (outdoorPanel!!.minTemperature == -32768f) {
                        "LL$tempUnit"
                    } else if (useRangeCheck && addTemp2Max && outdoorPanel!!.displayTemperature < outdoorPanel!!.minTemperature) {
                        "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else {
                        "${BigDecimal(outdoorPanel!!.minTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    }
                } else if (useDisplayValue && addTemp2Max) {
                    "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else if (useRangeCheck && addTemp2Max) {
                    "${BigDecimal(outdoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else {
                    "--$tempUnit"
                }
                val outdoorMinTempText = SpannableString(outdoorMinTemp)
                outdoorMinTempText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    outdoorMinTemp.length - 1,
                    outdoorMinTemp.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvOutdoorMinTemp.text = outdoorMinTempText
                // Humidity uses -1 as its no-reading value, and only the integer text is written.
                // addHum2Max is true only when a real humidity value is shown.
                var addHum2Max = false
                if (!(mainPanel!!.isTakeOn && outdoorPanel!!.isTakeOn)) {
                    tvOutdoorBigHumidity.text = "--"
                } else {
                    if (outdoorPanel!!.humidity == -1) {
                        tvOutdoorBigHumidity.text = "--"
                    } else {
                        addHum2Max = true
                        tvOutdoorBigHumidity.text = outdoorPanel!!.humidity.toString()
                    }
                }
                // Same priority as the temperature max, but a maximum of -1 means none is stored,
                // and there are no HH/LL cases. For example, max 60 and current 65 gives "65%";
                // max 60 and current 50 gives "60%".
                val outdoorMaxHumidity = if (!mainPanel!!.isTakeOn) {
                    "--%"
                } else if (outdoorPanel!!.isTakeOn && outdoorPanel!!.maxHumidity != -1) {
                    if (useDisplayValue && addHum2Max) {
                        "${outdoorPanel!!.humidity}%"
                    } else if (useRangeCheck && addHum2Max && outdoorPanel!!.humidity > outdoorPanel!!.maxHumidity) {
                        "${outdoorPanel!!.humidity}%"
                    } else {
                        "${outdoorPanel!!.maxHumidity}%"
                    }
                } else if (useDisplayValue && addHum2Max) {
                    "${outdoorPanel!!.humidity}%"
                } else if (useRangeCheck && addHum2Max) {
                    "${outdoorPanel!!.humidity}%"
                } else {
                    "--%"
                }
                // The span covers the trailing "%", the last character of every string the
                // humidity chains produce.
                val outdoorMaxHumidityText = SpannableString(outdoorMaxHumidity)
                outdoorMaxHumidityText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    outdoorMaxHumidity.length - 1,
                    outdoorMaxHumidity.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvOutdoorMaxHumidity.text = outdoorMaxHumidityText
                // Mirror of the humidity max. A current value below the stored minimum is shown in
                // its place; for example, min 40 and current 35 gives "35%".
                val outdoorMinHumidity = if (!mainPanel!!.isTakeOn) {
                    "--%"
                } else if (outdoorPanel!!.isTakeOn && outdoorPanel!!.minHumidity != -1) {
                    if (useDisplayValue && addHum2Max) {
                        "${outdoorPanel!!.humidity}%"
                    } else if (useRangeCheck && addHum2Max && outdoorPanel!!.humidity < outdoorPanel!!.minHumidity) {
                        "${outdoorPanel!!.humidity}%"
                    } else {
                        "${outdoorPanel!!.minHumidity}%"
                    }
                } else if (useDisplayValue && addHum2Max) {
                    "${outdoorPanel!!.humidity}%"
                } else if (useRangeCheck && addHum2Max) {
                    "${outdoorPanel!!.humidity}%"
                } else {
                    "--%"
                }
                val outdoorMinHumidityText = SpannableString(outdoorMinHumidity)
                outdoorMinHumidityText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    outdoorMinHumidity.length - 1,
                    outdoorMinHumidity.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvOutdoorMinHumidity.text = outdoorMinHumidityText

                // The sensor's pCode decides the pressure row. The two models tested first hide
                // all ten pressure views. The two models in the third test show them and fill
                // them. Any other model hides them as well.
                val pCode = outdoorPanel!!.pCode
                if (pCode == ProductModels.sensorHcs999Frf.pCode) {
                    ivOutdoorAirPressure.visibility = View.GONE
                    tvBigAirPressure.visibility = View.GONE
                    tvAirPressureUnit.visibility = View.GONE
                    tvSmallAirPressure.visibility = View.GONE
                    tvMaxAirPressure.visibility = View.GONE
                    tvMinAirPressure.visibility = View.GONE
                    tvMaxAirPressureUnit1.visibility = View.GONE
                    tvMaxAirPressureUnit2.visibility = View.GONE
                    tvMinAirPressureUnit1.visibility = View.GONE
                    tvMinAirPressureUnit2.visibility = View.GONE
                } else if (pCode == ProductModels.sensorHcs666Frf.pCode) {
                    ivOutdoorAirPressure.visibility = View.GONE
                    tvBigAirPressure.visibility = View.GONE
                    tvAirPressureUnit.visibility = View.GONE
                    tvSmallAirPressure.visibility = View.GONE
                    tvMaxAirPressure.visibility = View.GONE
                    tvMinAirPressure.visibility = View.GONE
                    tvMaxAirPressureUnit1.visibility = View.GONE
                    tvMaxAirPressureUnit2.visibility = View.GONE
                    tvMinAirPressureUnit1.visibility = View.GONE
                    tvMinAirPressureUnit2.visibility = View.GONE
                } else if (pCode == ProductModels.sensorHcs999FrfP.pCode || pCode == ProductModels.sensorHcs666RfrP.pCode) {
                    ivOutdoorAirPressure.visibility = View.VISIBLE
                    tvBigAirPressure.visibility = View.VISIBLE
                    tvAirPressureUnit.visibility = View.VISIBLE
                    tvSmallAirPressure.visibility = View.VISIBLE
                    tvMaxAirPressure.visibility = View.VISIBLE
                    tvMinAirPressure.visibility = View.VISIBLE
                    tvMaxAirPressureUnit1.visibility = View.VISIBLE
                    tvMaxAirPressureUnit2.visibility = View.VISIBLE
                    tvMinAirPressureUnit1.visibility = View.VISIBLE
                    tvMinAirPressureUnit2.visibility = View.VISIBLE
                    // Home pressure setting 1 uses the inHg text with 2 decimals, and setting 2
                    // uses the mmHg text with 0 decimals. Every other value falls back to the Pa
                    // text with 0 decimals.
                    val airPressureUnit: String
                    val decimal: Int
                    when (Business.mHome!!.airPressureUnit) {
                        1 -> {
                            airPressureUnit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                            decimal = 2
                        }
                        2 -> {
                            airPressureUnit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                            decimal = 0
                        }
                        else -> {
                            airPressureUnit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
                            decimal = 0
                        }
                    }

                    // For setting 0, only the part of the Pa text before the first "/" is used as
                    // the main unit label. The part after it goes into the small and Unit2 views,
                    // so that text must contain a "/" or indexing [1] throws.
                    val airPressUnit = if (Business.mHome!!.airPressureUnit == 0) {
                            airPressureUnit.split("/")[0]
                        } else {
                            airPressureUnit
                        }
                    tvAirPressureUnit.text = airPressUnit
                    tvMaxAirPressureUnit1.text = airPressUnit
                    tvMinAirPressureUnit1.text = airPressUnit

                    // True only when a numeric pressure reading is shown, that is, not 0f, 32767f
                    // or 32768f, and both devices are on. The max and min pressure chains use it
                    // the same way the temperature chains use addTemp2Max.
                    var addAir2Max = false
                    when (mainPanel!!.isTakeOn && outdoorPanel!!.isTakeOn) {
                        true -> {
                            when (outdoorPanel!!.displayAirPressure) {
                                // A displayAirPressure of 0f is shown as "--". The tail views are
                                // emptied for the non-Pa settings or given the text after "/" for
                                // setting 0.
                                0f -> {
                                    tvBigAirPressure.text = "--"
                                    if (Business.mHome!!.airPressureUnit != 0) {
                                        tvSmallAirPressure.text = ""
                                        tvMinAirPressureUnit2.text = ""
                                        tvMaxAirPressureUnit2.text = ""
                                    } else {
                                        val unit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
                                            .split("/")

                                        tvSmallAirPressure.text = unit[1]
                                        tvMinAirPressureUnit2.text = unit[1]
                                        tvMaxAirPressureUnit2.text = unit[1]
                                    }
                                }
                                else -> {
                                    addAir2Max = outdoorPanel!!.displayAirPressure != 32767f && outdoorPanel!!.displayAirPressure != 32768f
                                    when (Business.mHome!!.airPressureUnit) {
                                        // Pa setting: the value is rounded to a whole number and
                                        // the text after "/" fills the small and Unit2 views. For
                                        // example, 1013.25f rounds HALF_UP to "1013". 32767f and
                                        // 32768f show "HH" and "LL" with the same tail.
                                        0 -> {
                                            when (outdoorPanel!!.displayAirPressure) {
                                                32767f -> {
                                                    tvBigAirPressure.text = "HH"
                                                    val unit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
                                                        .split("/")

                                                    tvSmallAirPressure.text = unit[1]
                                                    tvMinAirPressureUnit2.text = unit[1]
                                                    tvMaxAirPressureUnit2.text = unit[1]
                                                }
                                                32768f -> {
                                                    tvBigAirPressure.text = "LL"
                                                    val unit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
                                                        .split("/")

                                                    tvSmallAirPressure.text = unit[1]
                                                    tvMinAirPressureUnit2.text = unit[1]
                                                    tvMaxAirPressureUnit2.text = unit[1]
                                                }
                                                else -> {
                                                    tvBigAirPressure.text = BigDecimal(
                                                        outdoorPanel!!.displayAirPressure.toString()
                                                    ).setScale(decimal, BigDecimal.ROUND_HALF_UP)
                                                        .toString()
                                                    val unit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
                                                        .split("/")

                                                    tvSmallAirPressure.text = unit[1]
                                                    tvMinAirPressureUnit2.text = unit[1]
                                                    tvMaxAirPressureUnit2.text = unit[1]
                                                }
                                            }
                                        }
                                        // inHg setting: the Unit2 views are emptied first. 32767f
                                        // and 32768f show "HH" and "LL" with an empty tail.
                                        1 -> {
                                            tvMinAirPressureUnit2.text = ""
                                            tvMaxAirPressureUnit2.text = ""
                                            when (outdoorPanel!!.displayAirPressure) {
                                                32767f -> {
                                                    tvBigAirPressure.text = "HH"
                                                    tvSmallAirPressure.text = ""
                                                }
                                                32768f -> {
                                                    tvBigAirPressure.text = "LL"
                                                    tvSmallAirPressure.text = ""
                                                }
                                                else -> {
                                                    // With 2 decimals, the last three characters are the
                                                    // point and two digits. For example, 29.92f becomes
                                                    // "29.92", which splits into "29" and ".92"; 30f
                                                    // becomes "30.00", which splits into "30" and ".00".
                                                    val bigDecimal =
                                                        BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                                                            decimal,
                                                            BigDecimal.ROUND_HALF_UP
                                                        ).toString()
                                                    tvBigAirPressure.text =
                                                        bigDecimal.substring(0, bigDecimal.length - 3)
                                                    tvSmallAirPressure.text = bigDecimal.substring(bigDecimal.length - 3, bigDecimal.length)
                                                }
                                            }
                                        }
                                        else -> {
                                            // mmHg setting, and any other setting value: the
                                            // reading is rounded to a whole number and shown with
                                            // no tail. For example, 760.4f gives "760". This
                                            // branch does not test for 32767f or 32768f.
                                            tvBigAirPressure.text = BigDecimal(
                                                outdoorPanel!!.displayAirPressure.toString()
                                            ).setScale(decimal, BigDecimal.ROUND_HALF_UP)
                                                .toString()
                                            tvSmallAirPressure.text = ""
                                            tvMinAirPressureUnit2.text = ""
                                            tvMaxAirPressureUnit2.text = ""
                                        }
                                    }
                                }
                            }
                        }
                        // With the main device or the sensor off, the pressure shows "--", and the
                        // tail views follow the same rule as the 0f case above.
                        false -> {
                            tvBigAirPressure.text = "--"
                            if (Business.mHome!!.airPressureUnit != 0) {
                                tvSmallAirPressure.text = ""
                                tvMinAirPressureUnit2.text = ""
                                tvMaxAirPressureUnit2.text = ""
                            } else {
                                val unit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
                                    .split("/")

                                tvSmallAirPressure.text = unit[1]
                                tvMinAirPressureUnit2.text = unit[1]
                                tvMaxAirPressureUnit2.text = unit[1]
                            }
                        }
                    }

                    // Same priority as the temperature max, but 0f means no stored maximum, and
                    // 32767f and 32768f give "HH" and "LL". The result is rounded to the setting's
                    // decimals and carries no unit, because the Unit1 and Unit2 views hold it. For
                    // example, with inHg, max 30.1 and current 30.25 shows "30.25".
                    tvMaxAirPressure.text = if (!mainPanel!!.isTakeOn) {
                        "--"
                    } else if (outdoorPanel!!.isTakeOn && outdoorPanel!!.maxAirPressure != 0f) {
                        if (useDisplayValue && addAir2Max) {
                            BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                                decimal,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        } else if (outdoorPanel!!.maxAirPressure == 32767f) {
                            "HH"
                        } else if (outdoorPanel!!.maxAirPressure == 32768f) {
                            "LL"
                        } else if (useRangeCheck && addAir2Max && outdoorPanel!!.displayAirPressure > outdoorPanel!!.maxAirPressure) {
                            BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                                decimal,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        } else {
                            BigDecimal(outdoorPanel!!.maxAirPressure.toString()).setScale(
                                decimal,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        }
                    } else if (useDisplayValue && addAir2Max) {
                        BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                            decimal,
                            BigDecimal.ROUND_HALF_UP
                        ).toString()
                    } else if (useRangeCheck && addAir2Max) {
                        BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                            decimal,
                            BigDecimal.ROUND_HALF_UP
                        ).toString()
                    } else {
                        "--"
                    }
                    // Mirror of the pressure max. A current reading below the stored minimum
                    // replaces it; for example, Pa setting, min 990 and current 985.6 shows "986".
                    tvMinAirPressure.text = if (!mainPanel!!.isTakeOn) {
                        "--"
                    } else if (outdoorPanel!!.isTakeOn && outdoorPanel!!.minAirPressure != 0f) {
                        if (useDisplayValue && addAir2Max) {
                            BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                                decimal,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        } else if (outdoorPanel!!.minAirPressure == 32767f) {
                            "HH"
                        } else if (outdoorPanel!!.minAirPressure == 32768f) {
                            "LL"
                        } else if (useRangeCheck && addAir2Max && outdoorPanel!!.displayAirPressure < outdoorPanel!!.minAirPressure) {
                            BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                                decimal,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        } else {
                            BigDecimal(outdoorPanel!!.minAirPressure.toString()).setScale(
                                decimal,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        }
                    } else if (useDisplayValue && addAir2Max) {
                        BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                            decimal,
                            BigDecimal.ROUND_HALF_UP
                        ).toString()
                    } else if (useRangeCheck && addAir2Max) {
                        BigDecimal(outdoorPanel!!.displayAirPressure.toString()).setScale(
                            decimal,
                            BigDecimal.ROUND_HALF_UP
                        ).toString()
                    } else {
                        "--"
                    }
                } else {
                    // Every other model hides the whole pressure row, the same as the two models
                    // matched first.
                    ivOutdoorAirPressure.visibility = View.GONE
                    tvBigAirPressure.visibility = View.GONE
                    tvAirPressureUnit.visibility = View.GONE
                    tvSmallAirPressure.visibility = View.GONE
                    tvMaxAirPressure.visibility = View.GONE
                    tvMinAirPressure.visibility = View.GONE
                    tvMaxAirPressureUnit1.visibility = View.GONE
                    tvMaxAirPressureUnit2.visibility = View.GONE
                    tvMinAirPressureUnit1.visibility = View.GONE
                    tvMinAirPressureUnit2.visibility = View.GONE
                }
            }
            // The indoor block runs whenever the main panel exists, whether or not an outdoor
            // sensor is bound. It does not change clInside's visibility, so a null indoorPanel
            // leaves the indoor views as they were.
            if (indoorPanel != null) {
                tvIndoorTempUnit.text = tempUnit
                // Same rules as the outdoor temperature: both devices must be on, and 5000f,
                // 32767f and -32768f give "--", "HH" and "LL". Otherwise the value is rounded to
                // one decimal and split as integer part and ".d".
                var addTemp2Max = false
                if (!(mainPanel!!.isTakeOn && indoorPanel!!.isTakeOn)) {
                    tvIndoorBigTemp.text = "--"
                    tvIndoorSmallTemp.text = ""
                } else {
                    if (indoorPanel!!.displayTemperature == 5000f) {
                        tvIndoorBigTemp.text = "--"
                        tvIndoorSmallTemp.text = ""
                    } else if (indoorPanel!!.displayTemperature == 32767f) {
                        tvIndoorBigTemp.text = "HH"
                        tvIndoorSmallTemp.text = ""
                    } else if (indoorPanel!!.displayTemperature == -32768f) {
                        tvIndoorBigTemp.text = "LL"
                        tvIndoorSmallTemp.text = ""
                    } else {
                        addTemp2Max = true
                        val bigDecimal =
                            BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(
                                1,
                                BigDecimal.ROUND_HALF_UP
                            ).toString()
                        tvIndoorBigTemp.text = bigDecimal.substring(0, bigDecimal.length - 2)
                        tvIndoorSmallTemp.text = bigDecimal.substring(
                            bigDecimal.length - 2,
                            bigDecimal.length
                        )
                    }
                }
                // Indoor max: main off gives "--". If the sensor is on with a stored max other
                // than 5000f, the order is display override, HH/LL, a current reading above the
                // max, then the max. Otherwise a valid current reading is shown, else "--". For
                // example, max 22.0 and current 22.8 gives "22.8" plus the unit.
                val indoorMaxTemp = if (!mainPanel!!.isTakeOn) {
                    "--$tempUnit"
                } else if (indoorPanel!!.isTakeOn && indoorPanel!!.maxTemperature != 5000f) {
                    if (useDisplayValue && addTemp2Max) {
                        "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else if (indoorPanel!!.maxTemperature == 32767f) {
                        "HH$tempUnit"
                    } else if (indoorPanel!!.maxTemperature == -32768f) {
                        "LL$tempUnit"
                    } else if (useRangeCheck && addTemp2Max && indoorPanel!!.displayTemperature > indoorPanel!!.maxTemperature) {
                        "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else {
                        "${BigDecimal(indoorPanel!!.maxTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    }
                } else if (useDisplayValue && addTemp2Max) {
                    "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else if (useRangeCheck && addTemp2Max) {
                    "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else {
                    "--$tempUnit"
                }
                val indoorMaxTempText = SpannableString(indoorMaxTemp)
                indoorMaxTempText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    indoorMaxTemp.length - 1,
                    indoorMaxTemp.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvIndoorMaxTemp.text = indoorMaxTempText
                // Indoor min mirrors the max: HH/LL are taken from minTemperature, and a current
                // reading below the stored minimum replaces it. For example, min 18.0 and current
                // 17.2 gives "17.2" plus the unit.
                val indoorMinTemp = if (!mainPanel!!.isTakeOn) {
                    "--$tempUnit"
                } else if (indoorPanel!!.isTakeOn && indoorPanel!!.minTemperature != 5000f) {
                    if (useDisplayValue && addTemp2Max) {
                        "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else if (indoorPanel!!.minTemperature == 32767f) {
                        "HH$tempUnit"
                    } else if (indoorPanel!!.minTemperature == -32768f) {
                        "LL$tempUnit"
                    } else if (useRangeCheck && addTemp2Max && indoorPanel!!.displayTemperature < indoorPanel!!.minTemperature) {
                        "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    } else {
                        "${BigDecimal(indoorPanel!!.minTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                    }
                } else if (useDisplayValue && addTemp2Max) {
                    "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else if (useRangeCheck && addTemp2Max) {
                    "${BigDecimal(indoorPanel!!.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnit"
                } else {
                    "--$tempUnit"
                }
                val indoorMinTempText = SpannableString(indoorMinTemp)
                indoorMinTempText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    indoorMinTemp.length - 1,
                    indoorMinTemp.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvIndoorMinTemp.text = indoorMinTempText
                // Indoor humidity uses -1 as its no-reading value, like the outdoor block.
                // addHum2Max lets a valid reading stand in for a missing extreme or override one
                // it passes.
                var addHum2Max = false
                if (!(mainPanel!!.isTakeOn && indoorPanel!!.isTakeOn)) {
                    tvIndoorBigHumidity.text = "--"
                } else {
                    if (indoorPanel!!.humidity == -1) {
                        tvIndoorBigHumidity.text = "--"
                    } else {
                        addHum2Max = true
                        tvIndoorBigHumidity.text = indoorPanel!!.humidity.toString()
                    }
                }
                // A maximum of -1 means none is stored. For example, max 55 and current 58 shows
                // "58%", while with the sensor off and the main device on, the result is "--%".
                val indoorMaxHumidity = if (!mainPanel!!.isTakeOn) {
                    "--%"
                } else if (indoorPanel!!.isTakeOn && indoorPanel!!.maxHumidity != -1) {
                    if (useDisplayValue && addHum2Max) {
                        "${indoorPanel!!.humidity}%"
                    } else if (useRangeCheck && addHum2Max && indoorPanel!!.humidity > indoorPanel!!.maxHumidity) {
                        "${indoorPanel!!.humidity}%"
                    } else {
                        "${indoorPanel!!.maxHumidity}%"
                    }
                } else if (useDisplayValue && addHum2Max) {
                    "${indoorPanel!!.humidity}%"
                } else if (useRangeCheck && addHum2Max) {
                    "${indoorPanel!!.humidity}%"
                } else {
                    "--%"
                }
                val indoorMaxHumidityText = SpannableString(indoorMaxHumidity)
                indoorMaxHumidityText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    indoorMaxHumidity.length - 1,
                    indoorMaxHumidity.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvIndoorMaxHumidity.text = indoorMaxHumidityText
                // Indoor humidity min: a current value below the stored minimum replaces it. For
                // example, min 30 and current 28 shows "28%"; otherwise the stored minimum is
                // shown.
                val indoorMinHumidity = if (!mainPanel!!.isTakeOn) {
                    "--%"
                } else if (indoorPanel!!.isTakeOn && indoorPanel!!.minHumidity != -1) {
                    if (useDisplayValue && addHum2Max) {
                        "${indoorPanel!!.humidity}%"
                    } else if (useRangeCheck && addHum2Max && indoorPanel!!.humidity < indoorPanel!!.minHumidity) {
                        "${indoorPanel!!.humidity}%"
                    } else {
                        "${indoorPanel!!.minHumidity}%"
                    }
                } else if (useDisplayValue && addHum2Max) {
                    "${indoorPanel!!.humidity}%"
                } else if (useRangeCheck && addHum2Max) {
                    "${indoorPanel!!.humidity}%"
                } else {
                    "--%"
                }
                // As with every extreme on this screen, only the trailing "%" gets the
                // RatioSuperscriptSpan.
                val indoorMinHumidityText = SpannableString(indoorMinHumidity)
                indoorMinHumidityText.setSpan(
                    RatioSuperscriptSpan(0.2f, 2),
                    indoorMinHumidity.length - 1,
                    indoorMinHumidity.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvIndoorMinHumidity.text = indoorMinHumidityText
            }
        }
    }
}
