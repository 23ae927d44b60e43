/*
 * Shows a slider for the humidity percentage at which watering stops, starting from the "data"
 * argument, with "port" and "target" also read from the arguments. initView places the slider and
 * sets the labels; back, save and slider events go to StopWateringClickAction and WrappedCallback.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import app.device.handler.StopWateringClickAction
import app.format.WrappedCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.qmuiteam.qmui.widget.QMUISlider

class StopWateringHumidityFragment : BaseFragment() {
    var initialProgress = 0
    var port = 0
    var target = ""
    lateinit var slider: QMUISlider
    lateinit var tvTitle: TextView
    lateinit var tvValue: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var tvHint: TextView
    override fun getLayoutId(): Int = R.layout.a0_fragment_stop_watering_humidity

    override fun initListener() {
        ViewUtils.setClickListener(btnBack, StopWateringClickAction(this, 0))
        ViewUtils.setClickListener(btnSave, StopWateringClickAction(this, 1))
        slider.setCallback(WrappedCallback(this, 0xb))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialProgress = requireArguments().getInt("data")
        port = requireArguments().getInt("port")
        target = requireArguments().getString("target", "")
    }

    override fun onResume() {
        super.onResume()
        tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_STOP_IRRIGATION_HUMIDITY)
    }

    override fun initView() {
        slider = requireView().findViewById(R.id.slider)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvValue = requireView().findViewById(R.id.tvValue)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnSave = requireView().findViewById(R.id.btnSave)
        tvHint = requireView().findViewById(R.id.tvHint)
        tvHint.text = LocaleText.getText(StringKey.STOP_IRRIGATION_HUMIDITY_HINT)
        // Lets a tap on the track move the thumb, not only dragging it.
        slider.setClickToChangeProgress(true)
        slider.setCurrentProgress(initialProgress)
        // A value of 0 reads as disabled, so the label shows that text; any other value is shown
        // as a percentage, e.g. 40 becomes "40%".
        if (initialProgress == 0) {
            tvValue.text = LocaleText.getText(StringKey.DEVICE_DISABLE)
        } else {
            tvValue.text = "$initialProgress%"
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
