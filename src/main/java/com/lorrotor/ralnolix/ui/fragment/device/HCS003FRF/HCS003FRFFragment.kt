/*
 * Shows the live state of one sub-device of a socket-style device, with buttons for its timer list
 * and for switching it. onCreate splits the "id" argument into deviceId and subDeviceIndex and
 * closes the host activity if the main device, sub-device or sub-device panel cannot be found.
 * initData creates the presenter and binds the views, and initView attaches click and touch
 * handlers. refreshDeviceState runs on every resume: it re-reads the device and panel data from
 * Business, applies the sub-device style, and picks the on, off or offline look, using
 * updateNextTimer for the next scheduled switch. A PollingThread lives from onStart to onStop.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF

import app.dispatch.ButtonTouchListener
import app.dispatch.DeviceModeClickAction
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.dispatch.UpdateAction
import app.base.EmptyMarkerM
import org.greenrobot.eventbus.Subscribe
import device.SocketPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import color.ColorUtils
import app.bundle.BundleUtils
import app.gateway.ViewHelpers.logNumberFormatException
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Calendar
import org.greenrobot.eventbus.ThreadMode

class HCS003FRFFragment : BaseMvpFragment<SocketPresenter>(),
    EmptyMarkerM {
    /**
     * deviceId and subDeviceIndex keep "" and 1 when the "id" argument is null or empty, and those
     * values then go to the Business lookups.
     */
    var deviceId = ""
    var subDeviceIndex = 1

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    /**
     * refreshDeviceState reloads both panels on each call; the coloured text and the on/off state
     * need both panels present with isTakeOn true.
     */
    var subDevicePanel: DevicePanel? = null
    var mainDevicePanel: DevicePanel? = null

    /**
     * onStart creates this thread and onStop interrupts and clears it, so at most one thread
     * started by this fragment is kept here.
     */
    var refreshThread: PollingThread? = null

    /**
     * These three are filled from subDevice.style and survive between refreshes, so a style string
     * that lacks a field keeps the value from an earlier refresh.
     */
    var backgroundImageUrl = ""
    var backgroundColor = "FFFFFF"
    var backgroundAlpha = 100
    /**
     * Text colour used whenever either panel is missing or not taken on.
     */
    val defaultColor = "CCCCCC"

    /**
     * All views are bound in initData; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnBack: ImageButton
    lateinit var btnSettings: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvStatus: TextView
    lateinit var ivStatus: ImageView
    lateinit var tvNextWork: TextView
    lateinit var tvTime: TextView
    lateinit var tvAmPm: TextView
    lateinit var tvDate: TextView
    lateinit var btnTimer: Button
    lateinit var btnCtrl: Button
    lateinit var llContent: LinearLayout
    lateinit var nextTimerView: ConstraintLayout

    override fun getLayoutId(): Int = R.layout.f_hcs003frf

    /**
     * Four click actions (indices 0 to 3) and two touch listeners are attached to the lateinit
     * buttons, so initData must have bound them before this runs.
     */
    override fun initView() {
        ViewUtils.setClickAction(btnBack, DeviceModeClickAction(this, 0))
        ViewUtils.setClickAction(btnSettings, DeviceModeClickAction(this, 1))
        ViewUtils.setClickAction(btnTimer, DeviceModeClickAction(this, 2))
        ViewUtils.setClickAction(btnCtrl, DeviceModeClickAction(this, 3))
        btnCtrl.setOnTouchListener(ButtonTouchListener(this, 0))
        btnTimer.setOnTouchListener(ButtonTouchListener(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is expected as "<deviceId>_<index>": "A1_2" gives deviceId "A1" and
        // subDeviceIndex 2. Without an underscore the [1] lookup throws, and a non-numeric index
        // throws NumberFormatException. requireArguments throws if the fragment has no arguments.
        val deviceGroupId = requireArguments().getString("id")
        if (!deviceGroupId.isNullOrEmpty()) {
            deviceId = deviceGroupId.split("_")[0]
            subDeviceIndex = deviceGroupId.split("_")[1].toInt()
        }
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            // The return stops the later lookups from running against a missing device; finish
            // only happens when a base activity is found.
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceId, subDeviceIndex)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            deviceId,
            subDeviceIndex,
            1,
            0
        )
        if (subDevicePanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on each resume before the screen is refreshed.
        presenter.view = this
        btnTimer.text = LocaleText.getText(StringKey.TIMER_LIST_TITLE)
        refreshDeviceState()
    }

    override fun onStart() {
        super.onStart()
        // Any thread left from an earlier start is interrupted before a new one replaces it.
        if (refreshThread != null) {
            refreshThread!!.interrupt()
            refreshThread = null
        }
        refreshThread = PollingThread(this, 0)
        refreshThread!!.start()
    }

    override fun onStop() {
        super.onStop()
        if (refreshThread != null) {
            refreshThread!!.interrupt()
        }
        refreshThread = null
    }

    override fun initData() {
        // Creates the presenter and binds the views through requireView, so this must run after
        // the fragment's view exists.
        presenter = SocketPresenter()
        presenter.view = this
        llContent = requireView().findViewById(R.id.llContent)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnSettings = requireView().findViewById(R.id.btnSettings)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvStatus = requireView().findViewById(R.id.tvStatus)
        ivStatus = requireView().findViewById(R.id.ivStatus)
        nextTimerView = requireView().findViewById(R.id.nextTimerView)
        tvNextWork = requireView().findViewById(R.id.tvNextWork)
        tvTime = requireView().findViewById(R.id.tvTime)
        tvAmPm = requireView().findViewById(R.id.tvAmPm)
        tvDate = requireView().findViewById(R.id.tvDate)
        btnTimer = requireView().findViewById(R.id.btnTimer)
        btnCtrl = requireView().findViewById(R.id.btnCtrl)
    }

    /**
     * mode 1 shows the next open time and any other value shows the next close time. A null or
     * empty result from getNextTimerTime hides the block; INVISIBLE keeps its layout space.
     */
    fun updateNextTimer(mode: Int) {
        var nextTime = ""
        if (subDevice != null) {
            nextTime = subDevice!!.getNextTimerTime(mode, 1) ?: ""
        }
        if (nextTime.isNotEmpty()) {
            nextTimerView.visibility = View.VISIBLE
            if (mode == 1) {
                tvNextWork.text = LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME)
            } else {
                tvNextWork.text = LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)
            }
            try {
                // Fields are cut from fixed positions (year 0-4, month 5-7, day 8-10, hour 11-13,
                // minute 14-16), and the separators are not checked. A non-digit field throws
                // NumberFormatException, which is logged after the label and visibility have
                // already been set.
                val nextYear = nextTime.substring(0, 4)
                val nextMonth = nextTime.substring(5, 7)
                val nextDay = nextTime.substring(8, 10)
                val nextHour = nextTime.substring(11, 13)
                val nextMin = nextTime.substring(14, 16)
                val nextTimeCalendar = Calendar.getInstance()
                nextTimeCalendar[Calendar.YEAR] = nextYear.toInt()
                // Calendar months start at zero, so "07" becomes 6.
                nextTimeCalendar[Calendar.MONTH] = nextMonth.toInt() - 1
                nextTimeCalendar[Calendar.DAY_OF_MONTH] = nextDay.toInt()
                nextTimeCalendar[Calendar.HOUR_OF_DAY] = nextHour.toInt()
                nextTimeCalendar[Calendar.MINUTE] = nextMin.toInt()

                val dateFormat = Business.mHome?.dateFormat
                tvDate.text = LocaleText.formatDateTimeShort(dateFormat, nextTimeCalendar.time)

                val timeUnit = Business.mHome?.timeUnit
                val hour: String
                // A timeUnit of 1 selects the 12-hour display; null or any other value keeps
                // 24-hour. For example, hour 0 becomes "12" AM, 9 becomes "09" AM, 12 becomes "12"
                // PM and 15 becomes "03" PM.
                if (timeUnit == 1) {
                    // 12-hour clock display
                    val hourInt = nextHour.toInt()
                    tvAmPm.visibility = View.VISIBLE
                    tvAmPm.text = LocaleText.getText(
                        if (hourInt < 12) StringKey.DAY_MORNING else StringKey.DAY_AFTERNOON
                    )
                    hour = when {
                        hourInt < 12 -> if (hourInt == 0) "12" else if (hourInt < 10) "0$hourInt" else hourInt.toString()
                        hourInt == 12 -> "12"
                        else -> {
                            val v = hourInt - 12
                            if (v < 10) "0$v" else v.toString()
                        }
                    }
                } else {
                    tvAmPm.visibility = View.GONE
                    // In 24-hour mode the two-digit substring is shown unchanged, so "07" stays
                    // "07".
                    hour = nextHour
                }
                tvTime.text = "$hour:$nextMin"
            } catch (e: NumberFormatException) {
                logNumberFormatException(e, Logger2.instance, TAG)
            }
        } else {
            nextTimerView.visibility = View.INVISIBLE
        }
    }

    fun refreshDeviceState() {
        // finish() does not return here, so the rest of the method still runs; the null-safe calls
        // below cope with a missing subDevice.
        subDevice = Business.getSubDevice(deviceId, subDeviceIndex)
        subDevicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            deviceId,
            subDeviceIndex,
            1,
            0
        )
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
        if (mainDevicePanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
        // The style is a comma-separated "colour,alpha,imageUrl". The colour is taken only when it
        // is six characters long and Color.parseColor accepts it with "#" in front. The alpha is
        // read as hex. For example, "FF8800,64,url" sets colour FF8800, alpha 0x64 = 100 and the
        // image URL.
        subDevice?.style?.takeIf { it.isNotEmpty() }?.let { style ->
            val styles = style.split(",")
            if (styles[0].length == 6) {
                try {
                    Color.parseColor("#" + styles[0])
                    backgroundColor = styles[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.instance.logError(tag, "字体颜色错误")
                }
            }
            try {
                if (styles.size > 1) {
                    val percent = styles[1]
                    backgroundAlpha = percent.toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.instance.logError(tag, "透明度值错误")
            }
            if (styles.size > 2) {
                backgroundImageUrl = styles[2]
            }
        }
        // Text uses the style colour only when both panels are present and taken on; otherwise it
        // uses defaultColor.
        val destColor = ColorUtils.parseColorString(
            "#",
            if (subDevicePanel != null && mainDevicePanel != null && subDevicePanel!!.isTakeOn && mainDevicePanel!!.isTakeOn)
                backgroundColor
            else
                defaultColor
        )
        tvStatus.setTextColor(destColor)
        tvNextWork.setTextColor(destColor)
        tvTime.setTextColor(destColor)
        tvAmPm.setTextColor(destColor)
        tvDate.setTextColor(destColor)
        // The background depends only on the sub-device panel. A style image URL is loaded as a
        // bitmap through Glide into FragmentBackgroundTarget, the sub_device_bg resource is used
        // when there is no URL, and blue_slice is used when the panel is not taken on.
        if (subDevicePanel != null && subDevicePanel!!.isTakeOn && subDevicePanel != null && subDevicePanel!!.isTakeOn) {
            if (backgroundImageUrl.isNotEmpty()) {
                checkLoad(
                    Glide.with(this).asBitmap(),
                    backgroundImageUrl
                )
                    .into(FragmentBackgroundTarget(this, 0))
            } else {
                llContent.setBackgroundResource(R.mipmap.sub_device_bg)
            }
        } else {
            llContent.setBackgroundResource(R.mipmap.blue_slice)
        }
        tvTitle.text = subDevice?.name
        // With no sub-device panel, the status section below is skipped, so the status text, icon
        // and control button keep whatever they showed before.
        if (subDevicePanel == null) {
            llContent.setBackgroundResource(R.mipmap.blue_slice)
        }
        if (subDevicePanel != null) {
            var currentState = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE)
            // workMode 0 counts as off: the button offers take-on, and updateNextTimer(1) shows
            // the next open time. Any other workMode counts as on and shows the next close time
            // through mode 0.
            if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn && subDevicePanel!!.isTakeOn) {
                if (subDevicePanel!!.workMode == 0) {
                    currentState += LocaleText.getText(StringKey.STATE_OFF)
                    tvStatus.text = currentState
                    ivStatus.setImageResource(R.mipmap.status_off)
                    btnCtrl.isSelected = true
                    btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_ON)
                    updateNextTimer(1)
                } else {
                    currentState += LocaleText.getText(StringKey.STATE_ON)
                    tvStatus.text = currentState
                    ivStatus.setImageResource(R.mipmap.status_on)
                    btnCtrl.isSelected = false
                    btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_OFF)
                    updateNextTimer(0)
                }
            } else {
                // The offline look is used when the main panel is missing or either panel is not
                // taken on. It forces the blue_slice background and hides the next-timer block.
                currentState += LocaleText.getText(StringKey.STATUS_OFFLINE)
                tvStatus.text = currentState
                llContent.setBackgroundResource(R.mipmap.blue_slice)
                ivStatus.setImageResource(R.mipmap.status_off_line)
                btnCtrl.isSelected = true
                btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_ON)
                nextTimerView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * EventBus delivers these on the main thread. Only messages that pass BundleUtils.checkMsg
     * with "msg" and "multi" are handled: status change and status complete post UpdateAction
     * index 0, a home update posts index 1, and all other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.checkMsg(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> runOnUi(
                    UpdateAction(
                        this, 0
                    )
                )

                Action.UPDATE_HOME_FRAGMENT -> runOnUi(UpdateAction(this, 1))
                else -> {}
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
