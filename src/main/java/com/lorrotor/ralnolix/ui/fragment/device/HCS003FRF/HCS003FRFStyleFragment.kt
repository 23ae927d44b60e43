/*
 * Previews and edits one sub-device's display style: text colour, background transparency and
 * background image. onCreate looks the device up in Business by the "MID" and "addr" arguments and
 * parses its stored comma-separated style into textColor, alpha and bgPath. refreshStyleUi then
 * paints a sample status screen with a fixed 08:00 time using those values. Background choices
 * arrive as EventBus messages in dealMsg. saveStyle either hands a local image to the presenter
 * for upload or sends the rebuilt style string through setSubDevice, and complete closes the page.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.Subscribe
import app.base.ShareCallback
import color.ColorUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.bumptech.glide.Glide
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.dispatch.DispatchRunnable
import app.dispatch.FragmentBitmapTarget
import app.dispatch.StyleCallback
import checks.EventChecks
import app.gateway.ViewHelpers as LogUtils
import app.device3.SubDeviceStylePresenter
import app.util3.ViewUtils
import java.io.File
import java.util.Calendar

/**
 * HCS003FRF 样式设置
 */
class HCS003FRFStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    /**
     * View references filled in initData; reading any of them before initData runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var llContent: LinearLayout
    lateinit var topbar: RelativeLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var btnBackground: ImageButton

    lateinit var tvStatus: TextView
    lateinit var ivStatus: ImageView
    lateinit var nextTimerView: ConstraintLayout
    lateinit var tvNextWork: TextView
    lateinit var tvTime: TextView
    lateinit var tvAmPm: TextView
    lateinit var tvDate: TextView
    lateinit var btnTimer: Button
    lateinit var btnCtrl: Button

    /**
     * Identifies the edited device; both come from the fragment arguments and are matched against
     * incoming background messages.
     */
    var deviceMid: String = ""
    var deviceAddr: Int = 0
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    // style format: "<text colour>,<alpha in hex>,<background path>"
    var styleValue: String = ""
    /**
     * Style string as loaded from the device; isStyleChanged parses it again to decide whether
     * anything differs.
     */
    var originalStyle: String = ""
    var bgPath: String = ""
    var customBgPath: String = ""
    // 1 = background from bgPath, 2 = local image at customBgPath
    var bgMode: Int = 1
    var textColor: String = "FFFFFF"
    /**
     * Kept in decimal and written in hex, so 100 is stored in the style string as "64".
     */
    var alpha: Int = 100
    /**
     * Replaced wholesale by each matching CHANGE_DEVICE_BG message rather than merged.
     */
    val backgroundList: ArrayList<BackgroundBean> = ArrayList()

    companion object { const val DEFAULT_INDEX = 0 }

    /**
     * Back with no changes pops at once; otherwise a non-cancelable dialog offers discard (pop) or
     * save, and the key is consumed either way.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isStyleChanged()) { popBackStack(); return true }
            val builder = DialogBuilder(hostContext)
            builder.setTitle(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { popBackStack() }
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { saveStyle() }
            builder.setCancelable(false).show()
            return true
        }
        return false
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Only a message aimed at this fragment's logTag and carrying the same mid and addr is
        // applied; messages for other devices are dropped, and the data casts throw if the payload
        // types differ.
        if (EventChecks.hasType(msg, "msg", "single")) {
            if (msg.target == logTag && msg.action == Action.CHANGE_DEVICE_BG) {
                val mid = msg.data1 as String
                val addr = msg.data2 as Int
                val path = msg.data3 as String
                if (mid == this.deviceMid && addr == this.deviceAddr) {
                    this.bgMode = msg.data4 as Int
                    // Only the path for the selected mode is overwritten, so the other mode's path
                    // survives a later switch back; a mode other than 1 or 2 updates neither.
                    if (bgMode == 1) bgPath = path else if (bgMode == 2) customBgPath = path
                    backgroundList.clear()
                    backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
                    refreshStyleUi()
                }
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshDevice()
        }
    }

    /** The style was saved: the page closes. */
    override fun complete() {
        popBackStack()
    }

    override fun notifyMessage(filePath: String) {
        this.bgPath = filePath
        // Builds "<colour>,<hex alpha>,<path>", e.g. textColor "FF0000" and alpha 100 give
        // "FF0000,64,<filePath>".
        styleValue = "$textColor,${alpha.toString(16)},$bgPath"
        // In custom-image mode the new filePath is also passed as the fileMd5 argument; otherwise
        // it is empty.
        val fileMd5 = if (bgMode == 2) bgPath else ""
        // Without a sub device the fields are updated but nothing is dispatched.
        val device = subDevice ?: return
        AppUtils.getBaseActivity(this)?.runOnUiThread(DispatchRunnable(this, device, fileMd5, 0))
    }

    override fun getLayoutId(): Int = 2131493039

    override fun initView() {
        ViewUtils.setOnSafeClick(btnPreViewBack) { popBackStack() }
        ViewUtils.setOnSafeClick(btnPreViewSave) { saveStyle() }
        // The three style buttons share StyleCallback and differ only in the integer handed to it.
        ViewUtils.setOnSafeClick(btnTextColor, StyleCallback(this, 3))
        ViewUtils.setOnSafeClick(btnTransparent, StyleCallback(this, 4))
        ViewUtils.setOnSafeClick(btnBackground, StyleCallback(this, 5))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.deviceMid = requireArguments().getString("MID", "")
        this.deviceAddr = requireArguments().getInt("addr")
        this.mainDevice = Business.getMainDevice(deviceMid)
        // A missing device closes the whole activity, and the return skips style parsing.
        if (mainDevice == null) { AppUtils.getBaseActivity(this)?.finish(); return }
        this.subDevice = Business.getSubDevice(deviceMid, deviceAddr)
        if (subDevice == null) { AppUtils.getBaseActivity(this)?.finish(); return }

        this.originalStyle = subDevice?.style ?: ""
        this.styleValue = originalStyle
        // Parsing needs a first field of exactly six characters, else defaults stay;
        // "FF0000,64,bg.png" yields textColor FF0000, alpha 100, bgPath bg.png, while an
        // unparsable colour keeps FFFFFF but alpha and path are still read.
        if (styleValue.isNotEmpty()) {
            val arr = styleValue.split(",")
            if (arr[0].length == 6) {
                try { Color.parseColor("#" + arr[0]); textColor = arr[0] } catch (e: IllegalArgumentException) { Logger2.logError(logTag, "字体颜色值错误") }
                try { if (arr.size > 1) { alpha = arr[1].toInt(16) } } catch (e: NumberFormatException) { Logger2.logError(logTag, "透明度值错误") }
                if (arr.size > 2) { bgPath = arr[2] }
            }
        }
    }

    override fun initData() {
        presenter = SubDeviceStylePresenter().also { it.view = this }
        topbar = requireView().findViewById(R.id.topbar)
        llContent = requireView().findViewById(R.id.ll_content)
        btnPreViewBack = requireView().findViewById(R.id.iv_back)
        tvPreViewTitle = requireView().findViewById(R.id.tv_title)
        btnPreViewSave = requireView().findViewById(R.id.iv_save)
        btnTextColor = requireView().findViewById(R.id.iv_text_color)
        btnTransparent = requireView().findViewById(R.id.iv_transparent)
        btnBackground = requireView().findViewById(R.id.iv_background)

        tvStatus = requireView().findViewById(R.id.tv_status)
        ivStatus = requireView().findViewById(R.id.iv_status)
        nextTimerView = requireView().findViewById(R.id.cl_next)
        tvNextWork = requireView().findViewById(R.id.tv_next_work)
        tvTime = requireView().findViewById(R.id.tv_time)
        tvAmPm = requireView().findViewById(R.id.tv_am_pm)
        tvDate = requireView().findViewById(R.id.tv_date)
        btnTimer = requireView().findViewById(R.id.btn_timer)
        btnCtrl = requireView().findViewById(R.id.btn_ctrl)

        // The top bar is hidden so the preview looks like the device page, with a fixed "on"
        // status and next-close timer shown.
        topbar.visibility = View.INVISIBLE
        tvStatus.text = LocaleText.getText(StringKey.SOCKET_CURRENT_STATE) + LocaleText.getText(StringKey.STATE_ON)
        ivStatus.setImageResource(2131689897)
        btnCtrl.isSelected = false
        btnCtrl.text = LocaleText.getText(StringKey.WIFI_SOCKET_TAKE_OFF)
        nextTimerView.visibility = View.VISIBLE
        tvNextWork.text = LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)
        // preview with a fixed sample time
        try {
            // Stays "08" on the 24-hour clock; the 12-hour branch below overwrites it.
            var hourStr = "08"
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, "2021".toInt())
            calendar.set(Calendar.MONTH, "04".toInt() - 1)
            calendar.set(Calendar.DATE, "23".toInt())
            calendar.set(Calendar.HOUR_OF_DAY, "08".toInt())
            calendar.set(Calendar.MINUTE, "00".toInt())

            tvDate.text = LocaleText.formatDateTimeShort(
                Business.mHome?.dateFormat,
                calendar.time
            )
            // timeUnit 1 selects the 12-hour clock: hour 8 gives "08" with the morning label, 0
            // would give "12", 13 would give "01" with the afternoon label.
            if (Business.mHome?.timeUnit == 1) {
                val hour = "08".toInt()
                tvAmPm.visibility = View.VISIBLE
                tvAmPm.text = LocaleText.getText(if (hour < 12) StringKey.DAY_MORNING else StringKey.DAY_AFTERNOON)
                hourStr = if (hour < 12) (if (hour != 0) (if (hour < 10) "0$hour" else hour.toString()) else "12")
                else (if (hour != 12) (if ((hour - 12) < 10) "0" + (hour - 12) else (hour - 12).toString()) else "12")
            } else {
                tvAmPm.visibility = View.GONE
            }
            tvTime.text = "$hourStr:00"
        } catch (e: NumberFormatException) { LogUtils.logNumberFormatException(e, Logger2, logTag) }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the fragment as the presenter's view on every resume.
        presenter.view = this
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        btnTimer.text = LocaleText.getText(StringKey.TIMER_LIST_TITLE)
        // Repaints from the current fields so changes made on other pages show on return.
        refreshStyleUi()
    }

    fun refreshDevice() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) { AppUtils.getBaseActivity(this)?.finish(); return }
        subDevice = Business.getSubDevice(deviceMid, deviceAddr)
        // The activity is finished when either device has disappeared from Business.
        if (subDevice == null) { AppUtils.getBaseActivity(this)?.finish() }
    }

    fun isStyleChanged(): Boolean {
        var tempTextColor = "FFFFFF"; var tempBgPath = ""; var tempAlpha = 100
        if (originalStyle.isNotEmpty() && originalStyle.split(",")[0].length == 6) {
            val arr = originalStyle.split(",")
            try { Color.parseColor("#" + arr[0]); tempTextColor = arr[0] } catch (e: IllegalArgumentException) { Logger2.logError(logTag, "字体颜色错误") }
            try { if (arr.size > 1) { tempAlpha = arr[1].toInt(16) } } catch (e: NumberFormatException) { Logger2.logError(logTag, "透明度值错误") }
            if (arr.size > 2) { tempBgPath = arr[2] }
        }
        // The saved style goes through the same parsing rules as onCreate, so a malformed original
        // compares as the defaults; custom-image mode always counts as a change.
        return tempTextColor != textColor || tempBgPath != bgPath || tempAlpha != alpha || bgMode == 2
    }

    fun saveStyle() {
        if (!isStyleChanged()) { popBackStack(); return }
        // A local image is passed to the presenter for upload and setSubDevice is not called here.
        if (bgMode == 2) { presenter.uploadFile(customBgPath); return }
        styleValue = "$textColor,${alpha.toString(16)},$bgPath"
        // bgMode 2 has already returned above, so fileMd5 is empty on this path.
        val fileMd5 = if (bgMode == 2) bgPath else ""
        val device = subDevice ?: return
        // An absent home id or main device iotId is sent as an empty string.
        presenter.setSubDevice(Business.mHome?.hid ?: "", mainDevice?.iotId ?: "", styleValue, device, fileMd5, null)
    }

    fun refreshStyleUi() {
        // refreshDevice may finish the activity, but painting continues with the existing views.
        refreshDevice()
        // One parsed colour is applied to every preview text view.
        val color = ColorUtils.parseColorString("#", textColor)
        tvStatus.setTextColor(color)
        tvNextWork.setTextColor(color)
        tvTime.setTextColor(color)
        tvAmPm.setTextColor(color)
        tvDate.setTextColor(color)
        if (bgMode == 1) {
            // An empty path shows the bundled default background and hides the transparency
            // button, as there is no image to make transparent.
            if (bgPath.isEmpty()) {
                llContent.setBackgroundResource(2131231199)
                btnTransparent.visibility = View.GONE
            } else {
                btnTransparent.visibility = View.VISIBLE
                // Remote path and local file load into FragmentBitmapTarget with 0 and 1
                // respectively, which is all that tells the two sources apart.
                Glide.with(this).asBitmap().checkLoad(bgPath).into(FragmentBitmapTarget(this, 0))
            }
        } else {
            btnTransparent.visibility = View.VISIBLE
            val context: Context = hostContext
            Glide.with(this).asBitmap().load(File(customBgPath)).into(FragmentBitmapTarget(this, 1))
        }
    }
}
