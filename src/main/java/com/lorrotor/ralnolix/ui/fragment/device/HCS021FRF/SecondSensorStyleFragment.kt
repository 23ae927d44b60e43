/*
 * Lets the user preview and edit the display style of one sensor sub-device over fixed demo
 * readings: text and icon color, a transparency value, and a built-in or custom background image.
 * onCreate loads the device by the "MID" and "addr" arguments and parses its stored
 * comma-separated style into textColorHex, transparency and bgImagePath. initData binds the views
 * and creates the presenter, and onResume and every edit call applyStyle to redraw. Background
 * picks arrive as an EventBus CHANGE_DEVICE_BG message matched by this fragment's tag. Saving
 * compares the edits with originalStyle, then either uploads a custom image first or sends the
 * style straight to the presenter.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline

import org.greenrobot.eventbus.Subscribe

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
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import app.base.ShareCallback
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

import app.device2.ProductModels

import views.setClickListener

import app.device3.SubDeviceStylePresenter

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import java.io.File

/**
 * ShareCallback supplies notifyMessage, which receives a file path and performs the style write
 * for a custom background.
 */
class SecondSensorStyleFragment : BaseMvpFragment<SubDeviceStylePresenter>(), ShareCallback {
    companion object {
        private const val DEFAULT_FLAG = 0
    }

    private lateinit var llContent: LinearLayout
    private lateinit var topbar: RelativeLayout
    private lateinit var btnPreViewBack: ImageButton
    private lateinit var tvPreViewTitle: TextView
    private lateinit var btnPreViewSave: ImageButton
    private lateinit var btnTextColor: ImageButton
    private lateinit var btnTransparent: ImageButton
    private lateinit var btnBackground: ImageButton

    private lateinit var tvBigLight: TextView
    private lateinit var tvLightUnit: TextView
    private lateinit var ivTemp: ImageView
    private lateinit var tvHistory: TextView
    private lateinit var ivHumidity: ImageView
    private lateinit var guideline33h: Guideline
    private lateinit var tvBigTemp: TextView
    private lateinit var guideline66h: Guideline
    private lateinit var tvSmallTemp: TextView
    private lateinit var tvTempUnit: TextView
    private lateinit var tvBigRH: TextView
    private lateinit var tvRHUnit: TextView
    private lateinit var ivLight: ImageView

    /**
     * deviceId and deviceAddr come from the "MID" and "addr" arguments and key every device lookup
     * and every CHANGE_DEVICE_BG match.
     */
    private var deviceId: String = ""
    var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    private var deviceAddr: Int = 0
    var styleString: String = ""//样式字段字符串
    private var originalStyle: String = ""//原始样式字段字符串

    private var bgImagePath: String = ""
    /**
     * Local file path of a custom background image, loaded by applyStyle and passed to uploadFile
     * by saveStyle when bgType is 2.
     */
    private var customBgPath: String = ""
    private var bgType: Int = 1//背景图片类型 1内置 2自定义
    private var textColorHex: String = "FFFFFF"
    /**
     * Held as a decimal Int but written to the style string in hex, so 100 is saved as "64" and
     * read back with toInt(16).
     */
    private var transparency: Int = 100
    /**
     * Replaced wholesale by the list carried in each matching CHANGE_DEVICE_BG message.
     */
    val backgroundList = ArrayList<BackgroundBean>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_hcs021_secondstyle
    }

    /**
     * Each button only opens a dialog or page or triggers a save; chosen values come back through
     * callbacks that call applyStyle.
     */
    override fun initView() {
        btnPreViewBack.setClickListener { closePage() }
        btnPreViewSave.setClickListener { saveStyle() }
        btnTextColor.setClickListener { showTextColor() }
        btnTransparent.setClickListener { showTransparent() }
        btnBackground.setClickListener { showBackground() }
    }

    /** The saved style was accepted: leave the page. */
    override fun complete() {
        closePage()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here; an unchanged style closes at once, otherwise a
        // non-cancelable dialog makes the user choose between discarding (closing without saving)
        // and saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isStyleChanged()) {
                closePage()
                return true
            }

            DialogBuilder(hostContext)
                .setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                .setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)
                ) { closePage() }
                .setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)
                ) { saveStyle() }
                .setCancelable(false)
                .show()

            return true
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // tag is captured only for the log messages written while parsing the style below.
        val tag = tag
        super.onCreate(savedInstanceState)

        deviceId = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(deviceId)
        // A missing main or sub device finishes the host activity and returns early, leaving the
        // style fields at their defaults; if no activity is found, onCreate carries on without a
        // device.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.apply {
                finish()
                return
            }
        } else {
            subDevice = Business.getSubDevice(deviceId, deviceAddr)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.apply {
                    finish()
                    return
                }
            } else {
                // 样式格式: 文字颜色,透明度(16进制),背景图片
                originalStyle = subDevice!!.style ?: ""
                styleString = originalStyle
                // Example: "FF0000,64,bg_01" gives textColorHex FF0000, transparency 100 and
                // bgImagePath bg_01; an empty style keeps white text, 100 and no background.
                if (styleString.isNotEmpty()) {
                    // 解析字体颜色(6位16进制)
                    val styleArray = styleString.split(",")
                    // The other fields are read only when the first field is exactly six
                    // characters; a six-character value that fails parseColor is logged and white
                    // kept, but transparency and background are still taken.
                    if (styleArray[0].length == 6) {
                        try {
                            Color.parseColor("#${styleArray[0]}")
                            textColorHex = styleArray[0]
                        } catch (e: IllegalArgumentException) {
                            Logger2.logError(tag, "字体颜色值错误")
                        }

                        // 解析透明度(16进制)
                        try {
                            // A non-hex transparency field is logged and the default 100 remains.
                            if (styleArray.size > 1) transparency = styleArray[1].toInt(16)
                        } catch (e: NumberFormatException) {
                            Logger2.logError(tag, "透明度值错误")
                        }

                        if (styleArray.size > 2) bgImagePath = styleArray[2]
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches this fragment as the presenter's view each time the page comes back to the
        // foreground.
        presenter.view = this
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)

        // Because applyStyle reloads the device first, redrawing here also picks up device changes
        // made while another page, such as the background picker, was on top.
        applyStyle()
    }

    override fun initData() {
        // applyStyle touches the lateinit views bound below, so it can only run after this binding
        // has happened.
        presenter = SubDeviceStylePresenter().apply { view = this@SecondSensorStyleFragment }

        topbar = requireView().findViewById(R.id.topbar)
        llContent = requireView().findViewById(R.id.page_content)
        btnPreViewBack = requireView().findViewById(R.id.btn_preview_back)
        tvPreViewTitle = requireView().findViewById(R.id.tv_preview_title)
        btnPreViewSave = requireView().findViewById(R.id.btn_preview_save)
        ivTemp = requireView().findViewById(R.id.ivTemp)
        ivHumidity = requireView().findViewById(R.id.ivHumidity)
        tvBigTemp = requireView().findViewById(R.id.tvBigTemp)
        tvSmallTemp = requireView().findViewById(R.id.tvSmallTemp)
        tvTempUnit = requireView().findViewById(R.id.tvTempUnit)
        tvBigRH = requireView().findViewById(R.id.tvBigRH)
        tvRHUnit = requireView().findViewById(R.id.tvRHUnit)
        ivLight = requireView().findViewById(R.id.ivLight)
        tvLightUnit = requireView().findViewById(R.id.tvLightUnit)
        tvBigLight = requireView().findViewById(R.id.tvBigLight)
        tvHistory = requireView().findViewById(R.id.tvHistory)
        btnTextColor = requireView().findViewById(R.id.btn_text_color)
        btnBackground = requireView().findViewById(R.id.btn_background)
        btnTransparent = requireView().findViewById(R.id.btn_transparent)
        guideline33h = requireView().findViewById(R.id.guideline_33h)
        guideline66h = requireView().findViewById(R.id.guideline_66h)


        topbar.visibility = View.INVISIBLE

        // 指定型号调整参考线位置
        if (
            subDevice?.modelCode == ProductModels.sensorHcs024FrfV1.modelCode
            || subDevice?.modelCode == ProductModels.sensorHcs026Frf.modelCode
        ) {
            // For the two listed models both guidelines move to the far edge (percent 1f); every
            // other model splits at thirds, 0.33 and 0.66.
            guideline33h.setGuidelinePercent(1f)
            guideline66h.setGuidelinePercent(1f)
        } else {
            guideline33h.setGuidelinePercent(0.33f)
            guideline66h.setGuidelinePercent(0.66f)
        }

        // A temperatureUnit of 1 selects Fahrenheit; anything else, including a missing home,
        // selects Celsius.
        val unitValue: Int = Business.mHome?.temperatureUnit ?: 0
        val tempUnitTxt = if (unitValue == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }
        val tempIntegerValue: String
        val tempFractionalValue: String

        // The demo reading is split into integer and fraction views: 65 and .3 in Fahrenheit, 18
        // and .5 in Celsius.
        if (Business.mHome?.temperatureUnit == 1) {
            tvTempUnit.text = tempUnitTxt
            tempIntegerValue = "65"
            tempFractionalValue = ".3"

            tvBigTemp.text = tempIntegerValue
            tvSmallTemp.text = tempFractionalValue
        } else {
            tvTempUnit.text = tempUnitTxt
            tempIntegerValue = "18"
            tempFractionalValue = ".5"

            tvBigTemp.text = tempIntegerValue
            tvSmallTemp.text = tempFractionalValue
        }

        // demoHumidity is a fixed 65 used only for this preview.
        tvBigRH.text = demoHumidity.toString()
    }

    /**
     * Reloads both devices from Business; if either is gone the host activity is finished. The
     * return inside apply only leaves this method, so a caller such as applyStyle continues with
     * the cached style fields.
     */
    fun refreshDevice() {
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.apply {
                finish()
                return
            }
        } else {
            subDevice = Business.getSubDevice(deviceId, deviceAddr)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.apply {
                    finish()
                }
            }
        }
    }

    /**
     * Reparses originalStyle with the same rules as onCreate into temporaries and compares each
     * field with the current edits. Example: original "FFFFFF,64," with untouched edits gives
     * false; changing transparency to 80 gives true.
     */
    fun isStyleChanged(): Boolean {
        val tag = tag
        var tmpBgImagePath = ""
        var tmpTextColorHex = "FFFFFF"
        var tmpTransparency = 100

        if (originalStyle.isNotEmpty() && originalStyle.split(",")[0].length == 6) {
            val styleArray: List<String>
            styleArray = originalStyle.split(",")
            try {
                Color.parseColor("#${styleArray[0]}")
                tmpTextColorHex = styleArray[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(tag, "字体颜色错误")
            }
            try {
                if (styleArray.size > 1) tmpTransparency = styleArray[1].toInt(16)
            } catch (e: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }
            if (styleArray.size > 2) tmpBgImagePath = styleArray[2]
        }

        // Any custom background (bgType 2) counts as a change even when the other three fields
        // match.
        return !(
                (tmpTextColorHex == textColorHex)
                        && (bgImagePath == tmpBgImagePath)
                        && (tmpTransparency == transparency)
                        && bgType != 2
                )
    }

    fun saveStyle() {
        if (!isStyleChanged()) {
            closePage()
            return
        }

        // For a custom background this branch only passes customBgPath to uploadFile and writes no
        // style itself; notifyMessage performs the write when it receives a file path.
        if (bgType == 2) {
            presenter.uploadFile(customBgPath)
        } else {
            // Serialized as color, hex transparency and path, e.g. "FF0000,64,bg_01".
            styleString = "$textColorHex,${transparency.toString(16)},$bgImagePath"
            var thirdPicUrl = ""
            if (bgType == 2) thirdPicUrl = bgImagePath

            val device = subDevice
            if (device != null) {
                // Only the copy gets complete021Param when needed and only its param is passed on;
                // the original device object goes to the presenter unchanged alongside it.
                val copySubDe = device.copy()
                if (copySubDe.needComplete021Param()) {
                    copySubDe.complete021Param()
                }

                presenter.setSubDevice(
                    Business.mHome?.hid ?: "",
                    mainDevice?.iotId ?: "",
                    styleString,
                    device,
                    thirdPicUrl,
                    copySubDe.param
                )
            }
        }
    }

    private fun showTextColor() {
        // The dialog starts from the current color; each selection updates textColorHex and
        // redraws at once, while nothing is stored until saveStyle.
        val builder = ColorDiyDialog.DialogBuilder(hostContext)
        builder.setColor(textColorHex)
        builder.setOnColorSelected { colorHex ->
            textColorHex = colorHex
            applyStyle()
        }
        builder.dialog.show()
    }

    private fun showTransparent() {
        // The dialog starts from the current value; each callback updates transparency and
        // redraws, with no save until saveStyle.
        val builder = TransparentSetDialog.DialogBuilder(hostContext)
        builder.setProgress(transparency)
        builder.setProgressCallback { value ->
            transparency = value
            applyStyle()
        }
        builder.dialog.show()
    }

    private fun showBackground() {
        // 选择结果通过 dealMsg 中的 CHANGE_DEVICE_BG 返回
        val selectFragment = BackgroundSelectFragment()
        selectFragment.arguments = Bundle().apply {
            putString("MID", deviceId)
            putInt("addr", deviceAddr)
            // The "target" argument carries this fragment's tag, which dealMsg compares with
            // msg.target to accept the picker's reply.
            putString("target", tag)
        }
        openFragment(selectFragment)
    }

    fun applyStyle() {
        refreshDevice()

        // parseColor throws on an invalid hex; textColorHex is set only from a style field that
        // passed parseColor in onCreate or from the color dialog.
        val buttonUnpackedColorInt: Int = Color.parseColor("#$textColorHex")

        tvBigTemp.setTextColor(buttonUnpackedColorInt)
        tvSmallTemp.setTextColor(buttonUnpackedColorInt)
        tvTempUnit.setTextColor(buttonUnpackedColorInt)
        tvBigLight.setTextColor(buttonUnpackedColorInt)
        tvLightUnit.setTextColor(buttonUnpackedColorInt)
        tvBigRH.setTextColor(buttonUnpackedColorInt)
        tvRHUnit.setTextColor(buttonUnpackedColorInt)
        // SRC_IN keeps each icon's shape and alpha and fills it with the text color, so icons and
        // texts always match.
        ivTemp.setColorFilter(
            buttonUnpackedColorInt,
            PorterDuff.Mode.SRC_IN
        )
        ivHumidity.setColorFilter(
            buttonUnpackedColorInt,
            PorterDuff.Mode.SRC_IN
        )
        ivLight.setColorFilter(
            buttonUnpackedColorInt,
            PorterDuff.Mode.SRC_IN
        )

        // Any bgType other than 1 loads customBgPath as a local file; the bitmap becomes the
        // content background when Glide delivers it, and onLoadCleared leaves the last background
        // in place.
        if (bgType != 1) {// 非内置背景
            btnTransparent.visibility = View.VISIBLE
            Glide.with(this)
                .asBitmap()
                .load(File(customBgPath))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        llContent.background = BitmapDrawable(resources, resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {// 内置背景
            // An empty built-in path means no background, so the transparency button is hidden as
            // well.
            if (bgImagePath.isEmpty()) {
                llContent.setBackgroundResource(R.color.transparent)
                btnTransparent.visibility = View.GONE
            } else {
                btnTransparent.visibility = View.VISIBLE
                val bitmapRequest: RequestBuilder<Bitmap> = Glide.with(this).asBitmap()
                bitmapRequest.checkLoad(bgImagePath).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        llContent.background = BitmapDrawable(resources, resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }
    }

    private val demoHumidity = 65

    // 自定义背景上传完成后的回调
    override fun notifyMessage(filePath: String) {
        // The received path replaces bgImagePath, so the saved style points at it rather than at
        // the local customBgPath.
        bgImagePath = filePath
        styleString = "$textColorHex,${transparency.toString(16)},$bgImagePath"
        var thirdPicUrl = ""
        // thirdPicUrl is the received path only for a custom background, otherwise empty.
        if (bgType == 2) thirdPicUrl = filePath

        val device = subDevice
        if (device != null) {
            AppUtils.getBaseActivity(this)?.apply {
                // The presenter call runs on the UI thread through the host activity; if no
                // activity is found, nothing is sent.
                runOnUiThread {
                    val copySubDe = device.copy()
                    if (copySubDe.needComplete021Param()) {
                        copySubDe.complete021Param()
                    }
                    presenter.setSubDevice(
                        Business.mHome?.hid ?: "",
                        mainDevice?.iotId ?: "",
                        styleString,
                        device,
                        thirdPicUrl,
                        copySubDe.param
                    )
                }
            }
        }
    }

    /**
     * Messages in "single" mode are accepted only when addressed to this tag with CHANGE_DEVICE_BG
     * and the same device id and address; data1 to data5 are cast directly, so a payload of
     * another type throws ClassCastException. Any other mode with UPDATE_HOME_FRAGMENT only
     * reloads the devices.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (msg.mode == "single") {
            if (msg.target == tag && msg.action == Action.CHANGE_DEVICE_BG) {
                val targetMid: String = msg.data1 as String
                val targetAddr: Int = msg.data2 as Int
                val bgPicName: String = msg.data3 as String

                if (targetMid == deviceId && targetAddr == deviceAddr) {
                    val type: Int = msg.data4 as Int

                    // Type 1 sets the built-in path and type 2 the custom file path, keeping the
                    // other path, so switching back restores the earlier one. Any other type
                    // changes bgType alone, which applyStyle then treats like a custom background.
                    bgType = type
                    if (type == 1) {//内置
                        bgImagePath = bgPicName
                    } else if (type == 2) {//自定义
                        customBgPath = bgPicName
                    }

                    backgroundList.clear()
                    @Suppress("UNCHECKED_CAST")
                    val tmpBgList = msg.data5 as ArrayList<BackgroundBean>
                    backgroundList.addAll(tmpBgList)

                    applyStyle()
                }
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshDevice()
        }
    }
}
