/*
 * Lets the user edit and preview the display style of one sub device: a text color, a hex alpha
 * value and a background image, all kept in one comma-separated style string. onCreate looks up
 * the main and sub device from the "MID" and "addr" arguments and splits the stored style into
 * colorHex, alpha and bgImagePath. initData binds the views and fills them with fixed sample
 * values. onResume and EventBus background changes redraw the preview through refreshStyleViews.
 * Saving goes through saveStyle; in bgMode 2 the local image is uploaded first and notifyMessage
 * finishes the save. complete() leaves the page once the style is accepted.
 */
package com.lorrotor.ralnolix.ui.fragment.device.TELROVEX

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide

import org.greenrobot.eventbus.Subscribe

import app.base.ShareCallback
import app.dispatch.DispatchRunnable
import app.device3.SubDeviceStylePresenter
import app.text.span.ShrinkSuperscriptSpan
import app.telrovex.TELROVEXStyleClickHandler
import app.telrovex.StyleBitmapTarget
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils

import java.io.File

class TELROVEXStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {

    /**
     * Device key taken from the "MID" argument. Together with deviceAddr it selects the devices in
     * Business, and events naming any other pair are ignored.
     */
    var deviceMid: String = ""
    var deviceAddr: Int = 0

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    // Style format: "<text color hex>,<alpha hex>,<background image>"
    var styleString: String = ""
    /**
     * Style exactly as loaded in onCreate; hasStyleChanged compares the current fields against it.
     */
    var originalStyle = ""
    /**
     * Third field of the style. In bgMode 1 an empty value means the default background resource,
     * with the alpha button hidden.
     */
    var bgImagePath: String = ""
    /**
     * Local file path that is shown and uploaded when bgMode is 2.
     */
    var secondaryImagePath: String = ""
    /**
     * Only 1 and 2 are branched on: 1 shows bgImagePath, and any other value shows
     * secondaryImagePath. Mode 2 always counts as an unsaved change.
     */
    var bgMode: Int = 1
    /**
     * Six hex digits without '#'; refreshStyleViews adds the '#' before parsing.
     */
    var colorHex: String = "FFFFFF"
    /**
     * Read with base 16 and written back with toString(16), so the default 100 is stored as "64".
     */
    var alpha: Int = 100
    val backgroundList = ArrayList<BackgroundBean>()

    lateinit var topBar: RelativeLayout
    lateinit var contentLayout: LinearLayout
    lateinit var backButton: ImageButton
    lateinit var previewTitle: TextView
    lateinit var previewSaveButton: ImageButton
    lateinit var bgRingView: ImageView
    lateinit var oneHourTitleText: TextView
    lateinit var oneHourValueText: TextView
    lateinit var oneHourUnitText: TextView
    lateinit var dayTitleText: TextView
    lateinit var dayValueText: TextView
    lateinit var weekTitleText: TextView
    lateinit var weekValueText: TextView
    lateinit var totalTitleText: TextView
    lateinit var totalValueText: TextView
    lateinit var historyText: TextView
    lateinit var eventText: TextView
    lateinit var textColorButton: ImageButton
    lateinit var backgroundButton: ImageButton
    lateinit var transparentButton: ImageButton

    /**
     * Fixed sample readings for the preview; the mm or inch set is picked in initData from the
     * home's length unit.
     */
    val mmOneHourValue = 20f
    val mmDayValue = 50f
    val mmWeekValue = 88f
    val mmTotalValue = 888f
    val inchOneHourValue = 0.8f
    val inchDayValue = 2f
    val inchWeekValue = 3.5f
    val inchTotalValue = 35f

    /**
     * Consumes only the back key. With unsaved changes it shows a dialog that cannot be cancelled,
     * so the user must pick discard or save; otherwise it leaves at once.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasStyleChanged()) {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    TELROVEXStyleClickHandler(this, 2)
                )
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                    TELROVEXStyleClickHandler(this, 3)
                )
                builder.setCancelable(false).show()
            } else {
                popBackStack()
            }
            return true
        }
        return false
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        popBackStack()
    }

    @Subscribe
    fun dealMsg(eventMsg: EventMsg) {
        // "single" messages are meant for one fragment and are dropped unless they name this
        // fragmentTag. Any other mode is checked only for the home-update action.
        if (eventMsg.mode == "single") {
            if (eventMsg.target != fragmentTag) return
            if (eventMsg.action == Action.CHANGE_DEVICE_BG) {
                // The payload casts assume the sender's types: String mid, Int addr, String path,
                // Int mode and a BackgroundBean list. Any other type throws here.
                val mid = eventMsg.data1 as String
                val addr = eventMsg.data2 as Int
                val imagePath = eventMsg.data3 as String
                if (mid != deviceMid || addr != deviceAddr) return
                // The mode is taken only after the device check, so events for other devices leave
                // the current mode alone.
                bgMode = eventMsg.data4 as Int
                if (bgMode == 1) {
                    bgImagePath = imagePath
                } else if (bgMode == 2) {
                    secondaryImagePath = imagePath
                }

                // The list is replaced rather than merged, so it always mirrors the latest event.
                backgroundList.clear()
                backgroundList.addAll(eventMsg.data5 as ArrayList<BackgroundBean>)
                refreshStyleViews()
            }
        } else if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshDeviceData()
        }
    }

    /**
     * Receives the uploaded image path and rebuilds the style from the current color and alpha.
     * For example, colorHex "FF0000", alpha 100 and path "p" give "FF0000,64,p".
     */
    override fun notifyMessage(path: String) {
        bgImagePath = path
        styleString = colorHex + "," + alpha.toString(16) + "," + bgImagePath
        var sec = ""
        if (bgMode == 2) {
            sec = bgImagePath
        }
        // The device update is posted on the UI thread through DispatchRunnable. Nothing is sent
        // if the sub device or the base activity is null.
        subDevice?.let {
            AppUtils.getBaseActivity(this@TELROVEXStyleFragment)?.runOnUiThread(
                DispatchRunnable(
                    this@TELROVEXStyleFragment,
                    it,
                    sec,
                    4
                )
            )
        }
    }

    override fun getLayoutId(): Int = 2131493049

    override fun initView() {
        ViewUtils.setOnClick(backButton, TELROVEXStyleClickHandler(this, 4))
        ViewUtils.setOnClick(previewSaveButton, TELROVEXStyleClickHandler(this, 5))
        ViewUtils.setOnClick(textColorButton, TELROVEXStyleClickHandler(this, 6))
        ViewUtils.setOnClick(transparentButton, TELROVEXStyleClickHandler(this, 7))
        ViewUtils.setOnClick(backgroundButton, TELROVEXStyleClickHandler(this, 8))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "MID" gives "" and a missing "addr" gives 0, so the lookups below find nothing
        // and the activity closes.
        deviceMid = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")

        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(deviceMid, deviceAddr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        // If the first field is not exactly six characters, none of the fields is read and the
        // defaults FFFFFF, 100 and "" stay. A bad color or alpha keeps only that field's default;
        // the other fields are still read.
        originalStyle = subDevice?.style ?: ""
        styleString = originalStyle
        if (styleString.isNotEmpty()) {
            val parts = styleString.split(",")
            if (parts[0].length == 6) {
                try {
                    Color.parseColor("#" + parts[0])
                    colorHex = parts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(fragmentTag, "字体颜色值错误")
                }

                try {
                    if (parts.size > 1) {
                        alpha = Integer.parseInt(parts[1], 16)
                    }
                } catch (e: NumberFormatException) {
                    Logger2.logError(fragmentTag, "透明度值错误")
                }

                if (parts.size > 2) {
                    bgImagePath = parts[2]
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on every resume before the preview is redrawn.
        presenter.view = this
        previewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        historyText.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        refreshStyleViews()
    }


    /**
     * Creates the presenter and binds every lateinit view. refreshStyleViews uses these views, so
     * it must not run before this.
     */
    override fun initData() {
        presenter = SubDeviceStylePresenter()
        presenter.view = this
        topBar = requireView().findViewById(R.id.title_bar)
        contentLayout = requireView().findViewById(R.id.layout_content)
        backButton = requireView().findViewById(R.id.btn_back)
        previewTitle = requireView().findViewById(R.id.text_preview_title)
        previewSaveButton = requireView().findViewById(R.id.btn_preview_save)
        bgRingView = requireView().findViewById(R.id.image_bg)

        oneHourTitleText = requireView().findViewById(R.id.text_one_hour_title)
        oneHourValueText = requireView().findViewById(R.id.text_one_hour_value)
        oneHourUnitText = requireView().findViewById(R.id.text_one_hour_unit)

        dayTitleText = requireView().findViewById(R.id.text_day_title)
        dayValueText = requireView().findViewById(R.id.text_day_value)
        weekTitleText = requireView().findViewById(R.id.text_week_title)
        weekValueText = requireView().findViewById(R.id.text_week_value)
        totalTitleText = requireView().findViewById(R.id.text_total_title)
        totalValueText = requireView().findViewById(R.id.text_total_value)
        historyText = requireView().findViewById(R.id.tv_time)
        eventText = requireView().findViewById(R.id.tv_event_title)

        textColorButton = requireView().findViewById(R.id.btn_text_color)
        backgroundButton = requireView().findViewById(R.id.btn_bg)
        transparentButton = requireView().findViewById(R.id.btn_bg_alpha)
        oneHourTitleText.text = LocaleText.getText(StringKey.DEVICE_1_HOUR_ACCUMULATED)
        dayTitleText.text = LocaleText.getText(StringKey.DEVICE_24_HOUR_ACCUMULATED)
        weekTitleText.text = LocaleText.getText(StringKey.DEVICE_7_DAY_ACCUMULATED)
        totalTitleText.text = LocaleText.getText(StringKey.COMMON_TOTAL)
        historyText.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        eventText.text = LocaleText.getText(StringKey.EVENT_TITLE)
        topBar.visibility = View.INVISIBLE
        // Only lengthUnit 0 selects millimetres; any other value, or no home, selects inches.
        var units = if (Business.mHome?.lengthUnit == 0) {
            LocaleText.getText(StringKey.UNIT_LENGTH_MM)
        } else {
            LocaleText.getText(StringKey.UNIT_LENGTH_INCH)
        }
        // The one-hour value has its own unit view and gets plain text. The other values get the
        // unit appended and reduced through buildSpannableText.
        oneHourUnitText.text = units

        if (Business.mHome?.lengthUnit == 0) {
            oneHourValueText.text = mmOneHourValue.toString()
            dayValueText.setText(
                buildSpannableText(mmDayValue.toString() + units),
                TextView.BufferType.SPANNABLE
            )
            weekValueText.setText(
                buildSpannableText(mmWeekValue.toString() + units),
                TextView.BufferType.SPANNABLE
            )
            totalValueText.setText(
                buildSpannableText(mmTotalValue.toString() + units),
                TextView.BufferType.SPANNABLE
            )
        } else {
            oneHourValueText.text = inchOneHourValue.toString()
            dayValueText.setText(
                buildSpannableText(inchDayValue.toString() + units),
                TextView.BufferType.SPANNABLE
            )
            weekValueText.setText(
                buildSpannableText(inchWeekValue.toString() + units),
                TextView.BufferType.SPANNABLE
            )
            totalValueText.setText(
                buildSpannableText(inchTotalValue.toString() + units),
                TextView.BufferType.SPANNABLE
            )
        }
    }

    /**
     * Reloads both devices from Business and closes the activity if either has gone. It does not
     * stop its caller.
     */
    fun refreshDeviceData() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(deviceMid, deviceAddr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    /**
     * Parses originalStyle with the same rules as onCreate, so both sides start from equal
     * defaults. An empty stored style counts as unchanged until the user edits a field.
     */
    fun hasStyleChanged(): Boolean {
        var originalColor = "FFFFFF"
        var originalImage = ""
        var originalAlpha = 100
        if (originalStyle.isNotEmpty() && originalStyle.split(",")[0].length == 6) {
            val parts = originalStyle.split(",")
            try {
                // As in onCreate, only a 6-character first field is read; otherwise the defaults
                // are compared.
                Color.parseColor("#" + parts[0])
                originalColor = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(fragmentTag, "字体颜色错误")
            }

            try {
                if (parts.size > 1) {
                    originalAlpha = Integer.parseInt(parts[1], 16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(fragmentTag, "透明度值错误")
            }

            if (parts.size > 2) {
                originalImage = parts[2]
            }
        }
        // Mode 2 always counts as changed because a newly picked local image still needs
        // uploading.
        return originalColor != colorHex
                || originalImage != bgImagePath
                || originalAlpha != alpha
                || bgMode == 2
    }

    /**
     * With no changes it simply leaves the page. Otherwise it sends the rebuilt style for the sub
     * device, using the home hid and main device iotId or "" when either is null.
     */
    fun saveStyle() {
        if (hasStyleChanged()) {
            // A local image must be uploaded first. The save finishes in notifyMessage once the
            // presenter returns the uploaded path.
            if (bgMode == 2) {
                presenter.uploadFile(secondaryImagePath)
                return
            }

            styleString = colorHex + "," + alpha.toString(16) + "," + bgImagePath
            var sec = ""
            if (bgMode == 2) {
                sec = bgImagePath
            }

            subDevice?.let {
                presenter.setSubDevice(
                    Business.mHome?.hid ?: "",
                    mainDevice?.iotId ?: "",
                    styleString,
                    it,
                    sec,
                    null
                )
            }
        } else {
            popBackStack()
        }
    }

    fun refreshStyleViews() {
        // Device data is refreshed first. If the device has gone, the activity is finishing but
        // this method still redraws the views.
        refreshDeviceData()

        val textColor = Color.parseColor("#" + colorHex)
        oneHourTitleText.setTextColor(textColor)
        oneHourValueText.setTextColor(textColor)
        oneHourUnitText.setTextColor(textColor)
        dayTitleText.setTextColor(textColor)
        dayValueText.setTextColor(textColor)
        weekTitleText.setTextColor(textColor)
        weekValueText.setTextColor(textColor)
        totalTitleText.setTextColor(textColor)
        totalValueText.setTextColor(textColor)
        // The ring image is tinted with the same text color through SRC_IN, so only its shape
        // keeps showing.
        bgRingView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)

        if (bgMode == 1) {
            if (bgImagePath.isEmpty()) {
                contentLayout.setBackgroundResource(2131231199)
                transparentButton.visibility = View.GONE
                return
            }
            transparentButton.visibility = View.VISIBLE
            // The remote or saved image goes through checkLoad, while mode 2 below loads the local
            // file directly. The second StyleBitmapTarget argument, 0 or 1, marks which mode made
            // the request.
            checkLoad(Glide.with(this).asBitmap(), bgImagePath)
                .into(StyleBitmapTarget(this, 0))
        } else {
            transparentButton.visibility = View.VISIBLE
            Glide.with(this).asBitmap()
                .load(File(secondaryImagePath))
                .into(StyleBitmapTarget(this, 1))
        }
    }

    companion object {
        /**
         * Shared with the rest of the app through the companion object.
         */
        const val defaultIndex = 0

        // Applies a span to every run of characters that is not part of a number (the unit text).
        @JvmStatic
        fun buildSpannableText(text: String): SpannableStringBuilder {
            val spannableStringBuilder = SpannableStringBuilder()
            var stringBuilder = text
            val list = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
            spannableStringBuilder.append(stringBuilder)
            for (i in 0..11) {
                var mask = ""
                val item = list[i]
                for (j in item.indices) {
                    mask += "@"
                }
                stringBuilder = stringBuilder.replace(item, mask)
            }
            var i = 0
            // Each unmasked run is found by scanning to the next '@'. The span covers [i, end) of
            // the unmasked text, whose indices match the masked copy because each mask is one
            // character long.
            while (i < stringBuilder.length) {
                if (stringBuilder[i] != '@') {
                    var end = i + 1
                    while (end < stringBuilder.length && stringBuilder[end] != '@') {
                        end++
                    }
                    spannableStringBuilder.setSpan(
                        ShrinkSuperscriptSpan(2.toFloat()),
                        i,
                        end,
                        33
                    )
                    i = end
                } else {
                    i++
                }
            }
            return spannableStringBuilder
        }
    }
}
