/*
 * Lets the user view and pick a station's water correction percentage and water pressure factor
 * with two wheel pickers that share one expandable container. The starting values and port come
 * from the fragment arguments. onCreate decides once, from the home's owner and rightCode, whether
 * editing is allowed, and initData uses that to show or hide the picker container and the save
 * button. initView uses the views that initData looks up, so initData must run first. Picker
 * changes update waterCorrection, waterPressure and their labels; back and save both finish the
 * activity, and onDestroy interrupts pollingThread if it is still running.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import app.dispatch.PollingThread
import app.util2.LocaleText
import app.util2.StringKey

class WaterCorrectionFragment() : BaseFragment() {
  var waterCorrection = 0
  var waterPressure = 0
  var pollingThread: PollingThread? = null
  lateinit var tvTitle: TextView
  lateinit var btnBack: ImageButton
  lateinit var btnSave: ImageButton
  lateinit var rlCorrection: RelativeLayout
  lateinit var tvCorrection: TextView
  lateinit var tvCorrectionValue: TextView
  lateinit var wpCorrection: WheelPicker
  lateinit var ivChevron1: ImageView
  lateinit var rlPressure: RelativeLayout
  lateinit var tvPressure: TextView
  lateinit var tvPressureValue: TextView
  lateinit var wpPressure: WheelPicker
  lateinit var ivChevron2: ImageView
  lateinit var rlWPCorrection: RelativeLayout
  lateinit var llContent: LinearLayout

  var retryCount: Int = 0

  var port: Int = 0

  val lock = Object()

  var canEdit = false


  override fun getLayoutId() = R.layout.fragment_water_correction

  override fun initView() {
    btnBack.setClickListener {
      activity?.finish()
    }
    // Tapping the title shows or hides the main content.
    tvTitle.setOnClickListener {
      llContent.visibility = if (llContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
    // Save finishes the activity, just as back does.
    btnSave.setClickListener {
      activity?.finish()
    }
    // Both rows open and close the same container, rlWPCorrection, and the chevrons mark which row
    // opened it. While the container is open, llContent is INVISIBLE, so it keeps its space.
    // Tapping either row while the container is open closes it, so pressing rlPressure after
    // rlCorrection closes the picker instead of switching rows.
    rlCorrection.setClickListener {
      // change ivChevron1 rotate
      if (rlWPCorrection.visibility == View.GONE) {
        rlWPCorrection.visibility = View.VISIBLE
        llContent.visibility = View.INVISIBLE
        ivChevron1.rotation = 90f
        ivChevron2.rotation = 0f
      } else {
        rlWPCorrection.visibility = View.GONE
        // llContent is shown again once the picker closes.
        llContent.visibility = View.VISIBLE
        ivChevron1.rotation = 0f
        ivChevron2.rotation = 0f
      }
    }
    rlPressure.setClickListener {
      // change ivChevron2 rotate
      if (rlWPCorrection.visibility == View.GONE) {
        rlWPCorrection.visibility = View.VISIBLE
        llContent.visibility = View.INVISIBLE
        ivChevron1.rotation = 0f
        ivChevron2.rotation = 90f
      } else {
        rlWPCorrection.visibility = View.GONE
        llContent.visibility = View.VISIBLE
        ivChevron1.rotation = 0f
        ivChevron2.rotation = 0f
      }
    }
    // Stores the picked value and shows it with a percent sign; for example, 15 becomes "15%".
    wpCorrection.setOnValueChangedListener { picker, oldVal, newVal ->
      waterCorrection = newVal.toInt()
      tvCorrectionValue.text = "$newVal%"
    }
    // The pressure value is shown without a unit or suffix.
    wpPressure.setOnValueChangedListener { picker, oldVal, newVal ->
      waterPressure = newVal.toInt()
      tvPressureValue.text = "$newVal"
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Missing keys read as 0.
    this.waterCorrection = requireArguments().getInt("waterCorrection")
    this.waterPressure = requireArguments().getInt("waterPressure")
    this.port = requireArguments().getInt("port")
    // Computed once, so a permission change while this fragment lives is not picked up until the
    // fragment is recreated.
    canEdit =
      Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops a polling thread that is still running when the fragment is destroyed, and drops the
    // reference.
    if (pollingThread != null && pollingThread?.isAlive == true) {
      pollingThread?.interrupt()
      pollingThread = null
    }
  }

  override fun initData() {
    tvTitle = requireView().findViewById(R.id.tvTitle)
    btnBack = requireView().findViewById(R.id.btnBack)
    btnSave = requireView().findViewById(R.id.btnSave)
    rlCorrection = requireView().findViewById(R.id.rlCorrection)
    tvCorrection = requireView().findViewById(R.id.tvCorrection)
    tvCorrectionValue = requireView().findViewById(R.id.tvCorrectionValue)
    ivChevron1 = requireView().findViewById(R.id.ivChevron1)
    rlPressure = requireView().findViewById(R.id.rlPressure)
    tvPressure = requireView().findViewById(R.id.tvPressure)
    tvPressureValue = requireView().findViewById(R.id.tvPressureValue)
    ivChevron2 = requireView().findViewById(R.id.ivChevron2)
    wpCorrection = requireView().findViewById(R.id.wpCorrection)
    wpPressure = requireView().findViewById(R.id.wpPressure)
    rlWPCorrection = requireView().findViewById(R.id.rlWPCorrection)
    llContent = requireView().findViewById(R.id.llContent)
    tvTitle.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_CORRECTION)
    tvCorrection.text =
      LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_CORRECTION_FACTOR)
    tvPressure.text =
      LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_PRESSURE_FACTOR)
    // The pickers take their starting values as strings.
    wpCorrection.setValue(waterCorrection.toString())
    wpPressure.setValue(waterPressure.toString())
    tvCorrectionValue.text = "$waterCorrection%"
    tvPressureValue.text = "$waterPressure"
    // Without edit rights, the picker container, the save button and the first chevron are hidden.
    // With them, the fragment opens with the picker container shown and chevron1 turned, as after
    // a tap on rlCorrection.
    if (!canEdit) {
      ivChevron1.rotation = 0f
      rlWPCorrection.visibility = View.GONE
      btnSave.visibility = View.GONE
      ivChevron1.visibility = View.INVISIBLE
    } else {
      rlWPCorrection.visibility = View.VISIBLE
      ivChevron1.rotation = 90f
    }

  }

  companion object {
    const val defaultCode: Int = 0
  }

}
