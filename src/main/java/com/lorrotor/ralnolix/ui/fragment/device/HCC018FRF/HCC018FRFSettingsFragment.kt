/*
 * Shows and edits the settings of one sub-device attached to a main device. onCreate reads the
 * main device id and the sub-device from the arguments, then splits the sub-device's param into a
 * bound sensor index, a 36-character controller link string and an 18-character sensor link
 * string, using zero-filled strings when parts are missing. initData binds the views and builds
 * two grid adapters from those strings, and initView attaches click handlers. Event bus messages
 * change the working fields, isSettingsChanged rebuilds editedDevice.param from them, and
 * saveSettings sends only the changed name or param. onResume and home updates close the activity
 * when the device is gone or has been replaced.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import app.ui.adapter.ControlCenterSettingsAdapter
import org.greenrobot.eventbus.Subscribe
import app.dialog.ActionCallback
import app.util3.ViewUtils
import app.base.DeviceSettingsView as SubDeviceSettingsView
import app.bundle.BundleUtils as EventMsgUtils
import app.database.DeviceFlowLambda
import app.listener.FragmentCallbackHandler
import app.media2.ObjectWrapper
import app.gateway.ViewHelpers
import app.device3.ServiceClientPresenter
import ui.device.hcc018frf.SettingsFragmentClickHandler
import ui.device.hcc018frf.SettingsRefreshTask
import app.hash.DeviceViewHelper
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CompactGridView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Every lateinit view and adapter is assigned in initData, so they must not be read before
 * initData has run.
 */
class HCC018FRFSettingsFragment : BaseMvpFragment<ServiceClientPresenter>(), SubDeviceSettingsView {

    /**
     * Set from the "MID" argument and used as the key for every Business lookup of the main device
     * and its sub-devices.
     */
    var mainDeviceId : String = ""
    var mainDevice: MainDevice? = null
    /**
     * Snapshot of the device as it arrived or was last stored; editedDevice is compared against it
     * to detect changes.
     */
    var subDevice: SubDevice? = null
    /**
     * Working copy whose name and param the screen edits; it stays null if onCreate returns early.
     */
    var editedDevice: SubDevice? = null
    /**
     * Hex-parsed first field of param, forced into 0..40 on load; 0 is shown as no bound sensor.
     */
    var bindSensorIndex = 0
    /**
     * Controller link string with 4 characters per slot for 9 slots, 36 characters in all.
     */
    var controllerParam = ""
    /**
     * Sensor link string with 2 characters per slot for 9 slots, 18 characters in all.
     */
    var sensorParam = ""
    lateinit var btnDelete: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var btnBack: ImageButton
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var ivChevron5: ImageView
    lateinit var rlName: RelativeLayout
    lateinit var rlInfo: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var rlBindSensor: RelativeLayout
    lateinit var tvName: TextView
    lateinit var tvBindSensor: TextView
    lateinit var tvTitle: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvInfo: TextView
    lateinit var tvControllerSettingsTitle: TextView
    lateinit var tvSensorSettingsTitle: TextView
    lateinit var tvBindSensorTitle: TextView
    lateinit var tvDisplacement: TextView
    lateinit var gvController: CompactGridView
    lateinit var gvSensor: CompactGridView
    lateinit var controllerAdapter: ControlCenterSettingsAdapter
    lateinit var sensorAdapter: ControlCenterSettingsAdapter


    /**
     * Reads controllerParam and sensorParam, so onCreate must already have parsed them when this
     * runs.
     */
    override fun initData() {
        presenter = ServiceClientPresenter()
        presenter.view = this
        btnDelete = requireView().findViewById<ImageButton>(R.id.btnDelete)
        btnSave = requireView().findViewById<ImageButton>(R.id.btnSave)
        btnBack = requireView().findViewById<ImageButton>(R.id.btnBack)
        ivChevron1 = requireView().findViewById<ImageView>(R.id.ivChevron1)
        val ivChevron2 = requireView().findViewById<ImageView>(R.id.ivChevron2)
        val ivChevron3 = requireView().findViewById<ImageView>(R.id.ivChevron3)
        ivChevron4 = requireView().findViewById<ImageView>(R.id.ivChevron4)
        ivChevron5 = requireView().findViewById<ImageView>(R.id.ivChevron5)
        rlName = requireView().findViewById<RelativeLayout>(R.id.rlName)
        rlInfo = requireView().findViewById<RelativeLayout>(R.id.rlInfo)
        rlDisplacement = requireView().findViewById<RelativeLayout>(R.id.rlDisplacement)
        val rlCalibration = requireView().findViewById<RelativeLayout>(R.id.rlCalibration)
        val rlOffset = requireView().findViewById<RelativeLayout>(R.id.rlOffset)
        rlBindSensor = requireView().findViewById<RelativeLayout>(R.id.rlBindSensor)
        val rlStartTime = requireView().findViewById<RelativeLayout>(R.id.rlStartTime)
        val rlEndTime = requireView().findViewById<RelativeLayout>(R.id.rlEndTime)
        tvName = requireView().findViewById<TextView>(R.id.tvFSIName)
        tvBindSensor = requireView().findViewById<TextView>(R.id.tvBindSensor)
        tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvNameTitle = requireView().findViewById<TextView>(R.id.tvNameTitle)
        tvInfo = requireView().findViewById<TextView>(R.id.tvInfo)
        tvControllerSettingsTitle = requireView().findViewById<TextView>(R.id.tvControllerSettingsTitle)
        tvSensorSettingsTitle = requireView().findViewById<TextView>(R.id.tvSensorSettingsTitle)
        tvBindSensorTitle = requireView().findViewById<TextView>(R.id.tvBindSensorTitle)
        tvDisplacement = requireView().findViewById<TextView>(R.id.tvDisplacement)
        gvController = requireView().findViewById<CompactGridView>(R.id.gvController)
        gvSensor = requireView().findViewById<CompactGridView>(R.id.gvSensor)
        // Tints the delete button with the colour that the theme's app_background_color attribute
        // resolves to.
        val context = getHostContext()
        val value = TypedValue()
        val color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
        btnDelete.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        controllerAdapter = ControlCenterSettingsAdapter(getHostContext(), 0, mainDeviceId, controllerParam)
        sensorAdapter = ControlCenterSettingsAdapter(getHostContext(),1, mainDeviceId, sensorParam)
        // Edit rights come from the current home: owner == 1 or rightCode == 1 grants them, and a
        // null home leaves this false.
        var isOwner = false
        if ((Business.mHome?.owner == 1)) {
            isOwner = true
        } else {
            if ((Business.mHome?.rightCode == 1)) {
                isOwner = true
            }
        }
        controllerAdapter.editMode = isOwner
        controllerAdapter.notifyDataSetChanged()
        sensorAdapter.editMode = isOwner
        sensorAdapter.notifyDataSetChanged()
        gvController.adapter = controllerAdapter
        gvSensor.adapter = sensorAdapter
        // INVISIBLE keeps the layout space while hiding the edit affordances and the save button
        // from users without rights.
        if (!isOwner){
            ivChevron1.visibility = View.INVISIBLE
            ivChevron4.visibility = View.INVISIBLE
            ivChevron5.visibility = View.INVISIBLE
            btnSave.visibility = View.INVISIBLE
        }
    }

    /**
     * Uses the views and adapters assigned in initData, so it has to run after initData.
     */
    override fun initView() {
        ViewUtils.setOnClick(btnBack, SettingsFragmentClickHandler(this, 9))
        ViewUtils.setOnClick(btnSave, SettingsFragmentClickHandler(this, 10))
        ViewUtils.setOnClick(rlName, SettingsFragmentClickHandler(this, 0))
        ViewUtils.setOnClick(rlInfo, SettingsFragmentClickHandler(this, 1))
        // Opens the displacement screen with the main device id and its iotId, passing an empty
        // string when there is no main device.
        ViewUtils.setOnClick(rlDisplacement) {
            startFragment(DisplacementDeviceFragment().apply {
                arguments = Bundle().apply {
                    putString("MID", mainDeviceId)
                    putString("iot_id", mainDevice?.iotId ?: "")
                }
            })
        }
        controllerAdapter.listener = ObjectWrapper(this, 12)
        sensorAdapter.listener = FragmentCallbackHandler(this, 8)
        ViewUtils.setOnClick(rlBindSensor, SettingsFragmentClickHandler(this, 2))
        ViewUtils.setOnClick(btnDelete, SettingsFragmentClickHandler(this, 3))
    }

    /**
     * Closes the host activity and stops parsing when the main device is unknown or the "data"
     * parcelable is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }else {
            subDevice = requireArguments().getParcelable("data")
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.finish()
                return
            }
            else {
                // An empty param is replaced by a default of bound sensor "00" and zero-filled
                // controller and sensor strings.
                if (subDevice!!.param.isEmpty()) {
                    subDevice!!.param = "00,000000000000000000000000000000000000,000000000000000000"
                }
                // Working on a copy leaves subDevice's own name and param untouched, so the two
                // can be compared later.
                editedDevice = subDevice!!.copy()
                // param holds "<bound sensor (hex)>,<controller links>,<sensor links>"
                val params = editedDevice!!.param.split(",")
                // With fewer than three comma-separated parts, both link strings fall back to
                // zeros and bindSensorIndex stays 0.
                if (params.size < 3) {
                    controllerParam = "000000000000000000000000000000000000"
                    sensorParam = "000000000000000000"
                }else {
                    try {
                        // Reads the first field as hex, for example "1a" gives 26. A value such as
                        // "zz" throws and gives 0, and "ff" (255) is reset to 0 by the range check
                        // in finally.
                        bindSensorIndex = params[0].toInt(16)
                    }catch (e: NumberFormatException) {
                        e.printStackTrace()
                        bindSensorIndex = 0
                    }finally {
                        if ((bindSensorIndex > 40) || (bindSensorIndex < 0)) {
                            bindSensorIndex = 0
                        }
                    }
                    controllerParam = params[1]
                    sensorParam = params[2]
                    // Link strings that are too short are replaced whole by zeros, and longer ones
                    // are kept as they are.
                    if (controllerParam.length < 36) {
                        controllerParam = "000000000000000000000000000000000000"
                    }
                    if (sensorParam.length < 18) {
                        sensorParam = "000000000000000000"
                    }
                }
            }
        }
    }

    /**
     * Re-attaches this fragment to the presenter and checks again that the main device and this
     * sub-device still exist before refreshing the texts.
     */
    override fun onResume() {
        super.onResume()
        (presenter as ServiceClientPresenter).view = this
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }else {
            val subDevice = Business.getSubDevice(mainDeviceId, subDevice!!.addr)
            // A device at the same address with a different pcode or did counts as a replaced
            // device, so the screen closes.
            if ((subDevice == null) || (subDevice.pcode != this@HCC018FRFSettingsFragment.subDevice!!.pcode) || (subDevice.did != this@HCC018FRFSettingsFragment.subDevice!!.did)){
                AppUtils.getBaseActivity(this)?.finish()
                return
            }
            tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
            tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
            tvInfo.text = LocaleText.getText(StringKey.DEVICE_INFORMATION)
            tvControllerSettingsTitle.text = LocaleText.getText(StringKey.DEVICE_CONTROLLER_SETTINGS)
            tvSensorSettingsTitle.text = LocaleText.getText(StringKey.DEVICE_SENSOR_SETTINGS)
            tvBindSensorTitle.text = LocaleText.getText(StringKey.DEVICE_PAIR_OUTSIDE_SENSOR)
            tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
            refreshBindSensorText()

        }
    }

    /**
     * The back key is always consumed. With unsaved changes a non-cancelable dialog offers discard
     * or save, otherwise goBack runs. Other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSettingsChanged()) {
                val builder = HintDialog.DialogBuilder(getHostContext())
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), SettingsFragmentClickHandler(this, 7))
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), SettingsFragmentClickHandler(this, 8))
                builder.setCancelable(false).show()
            }
            else {
                goBack()
            }
            return true
        }
        return false
    }

    /**
     * This has a side effect: editedDevice.param is rewritten from the current fields before the
     * comparison, so saveSettings and the back check always see the latest edits.
     */
    fun isSettingsChanged(): Boolean {
        // Pads the index to two hex digits, for example 5 becomes "05" and 26 becomes "1a", which
        // gives a param such as "05,<36 chars>,<18 chars>".
        val bindSensorParam = if (bindSensorIndex < 16) {
            "0${bindSensorIndex.toString(16)}"
        }else {
            bindSensorIndex.toString(16)
        }
        editedDevice!!.param = DeviceViewHelper.concatFive(bindSensorParam, ",", controllerParam, ",", sensorParam)
        return (editedDevice!!.name != subDevice!!.name) || (editedDevice!!.param != subDevice!!.param)
    }

    /**
     * If nothing differs it just leaves the screen. Otherwise it sends a JSON body with sid and
     * mid plus only the fields that changed.
     */
    fun saveSettings() {
        if (!isSettingsChanged()) {
            goBack()
            return
        }else {
            val presenter = (presenter as ServiceClientPresenter)
            val baseHomeId = GatewayHelper.currentHomeId(Business)
            val mainDevice = mainDevice
            val iotId = mainDevice!!.iotId
            val newName = editedDevice!!.name
            val newParam = editedDevice!!.param
            val baseSubDevice = subDevice!!
            (presenter.view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
            val obj = JSONObject()
            obj.put("sid",baseSubDevice.sid)
            obj.put("mid", baseSubDevice.mid)
            if (newName != baseSubDevice.name) {
                obj.put("name", newName)
            }
            if (newParam != baseSubDevice.param) {
                obj.put("param", newParam)
            }
            val requestBody = GatewayHelper.jsonRequestBody(obj, "toString(...)", RequestBody.Companion, "application/json; charset=utf-8".toMediaTypeOrNull())
            disposable = presenter.client.setSubDevice(requestBody).configuration().`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                DeviceFlowLambda(presenter, baseSubDevice, newName, newParam, 4),
                ActionCallback(presenter, 9)
                )
        }
    }

    /**
     * Replaces one comma-separated part of editedDevice.param. The part is only written when at
     * least three parts exist, but positions 1 and 2 update the matching link field in every case.
     */
    fun updateParamAt(position: Int, value: String) {
        var counter = ViewHelpers.copyToArrayList(editedDevice!!.param.split(","))
        if (counter.size >= 3) {
            counter[position] = value
        }
        // Position 0 changes only the param text, because bindSensorIndex is set by the caller.
        when(position) {
            1 -> controllerParam = value
            2 -> sensorParam = value
        }
        // Every part but the last is followed by a comma, and the last part is passed to
        // ThemeResolver.appendLast together with the text built so far.
        var param = ""
        for (i: Int in 0 until counter.size) {
            if (i == counter.size - 1) {
                param = ThemeResolver.appendLast(counter[i],param)
            }else {
                param += "${counter[i]},"
            }
        }
        editedDevice!!.param = param
    }

    /**
     * Shows the edited name and the bound sensor's display name. Index 0 shows the "none" text,
     * and an unknown address leaves the text null.
     */
    fun refreshBindSensorText() {
        tvName.text = editedDevice!!.name
        tvBindSensor.text = if (bindSensorIndex == 0) {
            LocaleText.getText(StringKey.DEVICE_BAT_NONE)
        }else {
            val subDevice = Business.getSubDevice(mainDeviceId, bindSensorIndex)
            subDevice?.displayName
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hcc018frf_setting
    }

    /**
     * Runs on the main thread. Messages aimed at "msg"/"multi" handle home refreshes and sensor
     * binding, and messages addressed to this fragment by name change the link strings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (EventMsgUtils.isTarget(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                mainDevice = Business.getMainDevice(mainDeviceId)
                if (mainDevice == null) {
                    AppUtils.getBaseActivity(this)?.finish()
                    return
                } else {
                    // The same identity check as in onResume: a missing sub-device, or one whose
                    // pcode or did has changed, closes the activity.
                    val subDevice = Business.getSubDevice(mainDeviceId, subDevice!!.addr)
                    if ((subDevice == null) || (subDevice.pcode != this@HCC018FRFSettingsFragment.subDevice!!.pcode) || (subDevice.did != this@HCC018FRFSettingsFragment.subDevice!!.did)){
                        AppUtils.getBaseActivity(this)?.finish()
                    }
                }
            }
            else if (msg.action == Action.UPDATE_SOIL_SENSOR) {
                // Only messages for this device's did are applied, and a binding is taken only
                // when data3 equals 1.
                if (msg.data1 == subDevice!!.did) {
                    val index = msg.data2 as Int
                    if ((msg.data3 as Int) == 1) {
                        bindSensorIndex = index
                        val bindSensorParam = if (bindSensorIndex < 16) {
                            "0${bindSensorIndex.toString(16)}"
                        } else {
                            bindSensorIndex.toString(16)
                        }
                        updateParamAt(0, bindSensorParam)
                        // The new index is written both to bindSensorIndex and to the first part
                        // of param before the refresh task is posted.
                        postTask(SettingsRefreshTask(this, 0))
                    }
                }
            }
        }
        else if (msg.target == "HCC018FRFSettingsFragment") {
            if (msg.action == Action.UPDATE_CONTROLLER_LINK) {
                // data2 is a 1-based slot key. Key 3, for example, gives index 2, so characters 8
                // to 11 of controllerParam are replaced by hours followed by minutes.
                if ((msg.data1 == subDevice!!.did) && (controllerParam.length >= 36)) {
                    val key = msg.data2 as Int
                    val hours = msg.data3
                    val minutes = msg.data4
                    val index = key - 1
                    // Keys above 9 are ignored, which keeps the write inside the 9 slots of 4
                    // characters each.
                    if (index < 9) {
                        val formatter = controllerParam.substring(0, index * 4) + hours + minutes + controllerParam.substring(index * 4 + 4, controllerParam.length)
                        controllerParam = formatter
                        postTask(SettingsRefreshTask(this, 1))
                    }
                }
            }
            else if (msg.action == Action.UPDATE_SENSOR_LINK) {
                // Works like the controller case but with 2-character slots. Key 2, for example,
                // replaces characters 2 and 3 of sensorParam with data3.
                if ((msg.data1 == subDevice!!.did) && (sensorParam.length >= 18)) {
                    val key = msg.data2 as Int
                    val value = msg.data3
                    val index = key - 1
                    if (index < 9) {
                        val formatter = sensorParam.substring(0, index * 2) + value + sensorParam.substring(index * 2 + 2, sensorParam.length)
                        sensorParam = formatter
                        postTask(SettingsRefreshTask(this, 2))
                    }
                }
            }
        }
    }

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }
}
