/*
 * Lets the user set the water-shortage detection sensitivity of one sub-device, where values -10
 * to 10 map onto the seek bar as progress 10 + value and 0 is shown as the default. The starting
 * value comes from the arguments; saving posts an UPDATE_WATER_SHORTAGE EventMsg carrying mid,
 * addr and the new value over EventBus and then goes back. Leaving by the back key with an unsaved
 * change first asks through a HintDialog whether to discard or save. Whenever the value text is
 * refreshed, the fragment checks that the main and sub devices still exist and finishes the host
 * activity if either is gone.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import app.device.handler.WaterShortageClickListener
import app.image.jpeg.ObjectHolderListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.widget.QMUISeekBar

class WaterShortageCorrectionFragment : BaseFragment() {
    var addr = 1
    var mid: String = ""
    /**
     * Back-key handling and saveAndExit compare against this to decide whether anything changed.
     */
    var initialValue: Int = DEFAULT_VALUE   // 刚进入页面时的值
    var currentValue: Int = DEFAULT_VALUE   // 当前选择的值

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var tvHint: TextView
    lateinit var tvValue: TextView
    lateinit var seekBar: QMUISeekBar


    /**
     * Returns true to consume the back key; with a changed value the dialog's discard and save
     * buttons decide how to leave, otherwise it goes back at once. Other keys return false and
     * pass through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (initialValue != currentValue) {
                val dialog = HintDialog.DialogBuilder(hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), WaterShortageClickListener(this@WaterShortageCorrectionFragment, 0))
                    setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), WaterShortageClickListener(this@WaterShortageCorrectionFragment, 1))
                }.create(false)
                dialog.show()
            } else {
                goBack()
            }
            return true
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_water_shortage_correction
    }

    override fun initView() {
        // Needs initData to have run first, since these views are lateinit and assigned there.
        ViewUtils.setOnClick(btnBack, WaterShortageClickListener(this, 2))
        ViewUtils.setOnClick(btnSave, WaterShortageClickListener(this, 3))
        seekBar.setCallback(ObjectHolderListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        initialValue = requireArguments().getInt("data")
        // Starting equal means leaving without touching the seek bar counts as unchanged.
        currentValue = initialValue

        // Runs before any view exists, so a missing device ends the activity early.
        checkDeviceExists()
    }

    override fun onResume() {
        super.onResume()
        refreshValueText()
    }

    override fun initData() {
        btnBack = requireView().findViewById(R.id.header_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.header_done)
        tvHint = requireView().findViewById(R.id.water_shortage_correction_hint)
        tvValue = requireView().findViewById(R.id.water_shortage_correction_value)
        seekBar = requireView().findViewById(R.id.seek_bar)
        seekBar.setClickToChangeProgress(true)
        // Zero and out-of-range values both fall back to progress 10; e.g. -3 gives 7, 4 gives 14
        // and 25 gives 10.
        val progress = if (currentValue in -10..-1 || currentValue in 1..10) {
            10 + currentValue
        } else {
            10
        }
        seekBar.setCurrentProgress(progress)

        tvTitle.text = LocaleText.getText(StringKey.SENSITIVITY_OF_WATER_SHORTAGE_DETECTION)
        tvHint.text = LocaleText.getText(StringKey.SENSITIVITY_OF_WATER_SHORTAGE_DETECTION_HINT)

        refreshValueText()
    }

    fun checkDeviceExists() {
        val main = Business.getMainDevice(mid)
        if (main == null) {
            // Returns here so the sub-device lookup is skipped once the main device is gone.
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        val sub = Business.getSubDevice(mid, addr)
        if (sub == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    fun saveAndExit() {
        // Posts nothing when the value is unchanged; in both cases the fragment goes back
        // afterwards.
        if (initialValue != currentValue) {
            // 发事件通知更新
            val msg = EventMsg().apply {
                action = Action.UPDATE_WATER_SHORTAGE
                mode = "multi"
                data1 = mid
                data2 = addr
                data3 = currentValue
            }
            EventBus.getDefault().post(msg)
            goBack()
        } else {
            goBack()
        }
    }

    fun refreshValueText() {
        // Rechecked on every refresh, including each resume, so a device removed in the meantime
        // closes the screen; the text is still set after that check.
        checkDeviceExists()
        // 0 shows the localized default label instead of the number.
        tvValue.text = if (currentValue == 0) {
            LocaleText.getText(StringKey.COMMON_DEFAULT)
        } else {
            currentValue.toString()
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
