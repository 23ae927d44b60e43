/*
 * Edits the auto-flush settings of one sub-device, which are carried as a hex string. onCreate
 * reads the port, address, main device id and that string from the arguments, then looks up the
 * sub-device. initData binds the views and decodes the string into the suspend checkbox, mode,
 * volume and duration. It also decides whether the volume row shows and whether the controls can
 * be edited. updateDisplay formats duration and volume on each resume, and buildParams encodes
 * durationSeconds, volume, mode and volumeShown back into the same byte layout.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.portcontrol.HTV113FRF_V4AutoFlushingListener
import click.ClickUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.SubDevice
import app.device2.ProductModels
import app.util2.TextStyleUtils
import app.text2.ViewUtils as TViewUtils
import app.text.CheckedChangeHandler
import app.util2.AppUtils
import app.util2.UiConfigUtils as CheckBoxUtils
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey
import java.math.BigDecimal

class HTV113FRF_V4AutoFlushingFragment : BaseFragment() {
   
   lateinit var btnBack: ImageButton
   lateinit var tvTitle: TextView
   lateinit var btnSave: ImageButton
   lateinit var tvSwitchTitle: TextView   
   lateinit var cbStartIrrigation: CheckBox
   lateinit var llDuration: LinearLayout
   lateinit var tvDurationTitle: TextView
   lateinit var ivChevron2: ImageView
   lateinit var tvDuration: TextView     
   lateinit var llVolume: LinearLayout
   lateinit var tvVolumeTitle: TextView
   lateinit var ivChevron3: ImageView
   lateinit var tvVolume: TextView
   lateinit var ivVolume: ImageView
   /**
    * Set to true only where the volume row is made visible; while false, buildParams encodes the
    * volume as zero.
    */
   var volumeShown = false
   /**
    * Second byte of the parameter string; it is decoded in initData and written back unchanged by
    * buildParams.
    */
   var mode = 0
   var mainDeviceId = ""
   var address = 1
   var port = 1
   var subDevice: SubDevice? = null
   var rawData = ""
   var params = ""
   private val timeUnit: Int = Business.mHome?.timeUnit ?: 0
   /**
    * This default and the volume default below stay in effect when the data string is empty or
    * shorter than 16 characters.
    */
   var durationSeconds = 60
   var volume = 500.0f



   override fun getLayoutId(): Int {
      return 0x7f0c00d5
   }

   override fun initView() {
      ClickUtils.setOnSingleClick(btnBack, HTV113FRF_V4AutoFlushingListener(this, 0))
      ClickUtils.setOnSingleClick(btnSave, HTV113FRF_V4AutoFlushingListener(this, 1))
      cbStartIrrigation!!.setOnCheckedChangeListener(CheckedChangeHandler(this, 2))
      ClickUtils.setOnSingleClick(llDuration, HTV113FRF_V4AutoFlushingListener(this, 2))
      ClickUtils.setOnSingleClick(llVolume, HTV113FRF_V4AutoFlushingListener(this, 3))
      ClickUtils.setOnSingleClick(ivVolume, HTV113FRF_V4AutoFlushingListener(this, 4))
      
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // getInt returns 0 for a missing key, so a bundle without "port" or "addr" gives 0 rather
      // than the field defaults.
      port = this.requireArguments().getInt("port")
      rawData = this.requireArguments().getString("data", "")
      mainDeviceId = this.requireArguments().getString("MID", "")
      address = this.requireArguments().getInt("addr")
      Logger.error(logTag, "param:" + rawData)
      // Fills subDevice, which initData reads to decide on the volume row, or finishes the hosting
      // activity when a device is missing.
      this.refreshDevice()
   }



   override fun onResume() {
      super.onResume()
      // Overwrites the raw numbers that initData put into tvDuration and tvVolume with formatted
      // text.
      updateDisplay()
   }

   override fun initData() {
      btnBack = requireView().findViewById<View>(0x7f090095) as ImageButton
      tvTitle = requireView().findViewById<View>(0x7f090852) as TextView
      btnSave = requireView().findViewById<View>(0x7f0900ce) as ImageButton
      tvSwitchTitle = requireView().findViewById<View>(0x7f090837) as TextView
      cbStartIrrigation = requireView().findViewById<View>(0x7f09010b) as CheckBox
      llDuration = requireView().findViewById<View>(0x7f090385) as LinearLayout
      tvDurationTitle = requireView().findViewById<View>(0x7f0906f3) as TextView
      ivChevron2 = requireView().findViewById<View>(0x7f090279) as ImageView
      tvDuration = requireView().findViewById<View>(0x7f0906f0) as TextView
      llVolume = requireView().findViewById<View>(0x7f0903df) as LinearLayout
      tvVolumeTitle = requireView().findViewById<View>(0x7f09088c) as TextView
      ivChevron3 = requireView().findViewById<View>(0x7f09027a) as ImageView
      tvVolume = requireView().findViewById<View>(0x7f09088b) as TextView
      ivVolume = requireView().findViewById<View>(0x7f090325) as ImageView
      TViewUtils.applyNavigationTitleFont(tvTitle)
      TViewUtils.applyImportantIcon(btnBack)
      TViewUtils.applyImportantIcon(btnSave)
      TextStyleUtils.applyLevel1TitleFont(tvVolumeTitle)
      TextStyleUtils.applyLevel1TitleFont(tvDurationTitle)
      TextStyleUtils.applyLevel1TitleFont(tvSwitchTitle)
      TViewUtils.applyLevel3TitleFont(tvDuration)
      TViewUtils.applyLevel3TitleFont(tvVolume)
      TViewUtils.applyAuxiliaryIcon(ivChevron2)
      TViewUtils.applyAuxiliaryIcon(ivChevron3)
      TViewUtils.applyAuxiliaryIcon(ivVolume)
      CheckBoxUtils.applyCheckBoxDrawable(cbStartIrrigation)



      tvTitle!!.text = LocaleText.getText(StringKey.DEVICE_AUTO_FLUSH)
      tvSwitchTitle!!.text = LocaleText.getText( StringKey.COMMON_SUSPEND)
      tvDurationTitle.text = LocaleText.getText( StringKey.DEVICE_FLUSH_DERATION)
      tvVolumeTitle.text = LocaleText.getText( StringKey.DEVICE_WATER_USAGE_THRESHOLD)
      // Decoding needs all eight bytes, so any shorter string is ignored as a whole.
      params = rawData!!
      if (rawData!!.isNotEmpty()) {
         if (rawData!!.length >= 16) {
            try {
               val pSize = params!!.substring(0, 2)
               var c = pSize.toLong(16)
               val tempPS = c.toInt()
               // Bit 0 set means suspended and leaves the box unchecked; for example "01" unchecks
               // it and "00" checks it, mirroring the 0/1 that buildParams writes.
               val status = ((tempPS and 1)==0x01)
               cbStartIrrigation!!.isChecked = !status

               val pMode = params!!.substring(2, 4)
               mode = pMode.toLong(16).toInt()

               val pVolume = params!!.substring(4, 12)
               var d = pVolume.toLong(16)
               // little-endian 32-bit value, stored in tenths
               d = (d and 0xFF) shl 24 or (d shr 8 and 0xFF shl 16) or
                  (d shr 16 and 0xFF shl 8) or (d shr 24)
               d = d and 0xFFFFFFFFL
               
               
               volume = (d / 10.toFloat())
               tvVolume!!.text = volume.toString()

               val pDuration = params!!.substring(12, 16)		           
               var duration = pDuration.toLong(16).toInt()
               // little-endian 16-bit value
               duration = (duration shl 8 or (duration shr 8))
               duration = duration and 0xFFFF
               durationSeconds = duration
               tvDuration!!.text = durationSeconds.toString()
            } catch (e: NumberFormatException) {
               e.printStackTrace()
            }
            
         }
      }
      
      // The row is hidden by default, and only the branches below reveal it.
      llVolume!!.visibility = View.GONE
      try {
         // A failure to parse the version is caught below and leaves the row hidden.
         val subDeviceSV = subDevice?.softVer?.toInt()
         val subDevicePc = subDevice?.pcode

         // For this model the row shows when the software version is null or lies outside both
         // 1–14 and 90–95; for example version 20 shows it, while 12 or 92 hide it. Any other
         // sub-device shows the row only when isSupportFlow is set.
         if ((subDevicePc != null) && subDevicePc == ProductModels.thermostatHtv113FrfV4.pCode) {
            if ((subDeviceSV == null || subDeviceSV !in 1..14) &&
               (subDeviceSV == null || subDeviceSV !in 90..95)
            ) {
               llVolume!!.visibility = View.VISIBLE
               volumeShown = true
            }
         } else if (subDevice != null && subDevice!!.isSupportFlow) {
            llVolume!!.visibility = View.VISIBLE
            volumeShown = true
         }
      } catch (e: NumberFormatException) {
         e.printStackTrace()
      }
      // When mHome is null, both checks pass, so the screen becomes read-only. The early return
      // skips the re-enabling below.
      if (Business.mHome?.owner != 1) {
         if (Business.mHome?.rightCode != 1) {
            ivChevron3!!.visibility = View.GONE
            ivChevron2!!.visibility = View.GONE
            cbStartIrrigation!!.isEnabled = false
            return
         }
      }
      ivChevron3!!.visibility = View.VISIBLE
      ivChevron2!!.visibility = View.VISIBLE
      cbStartIrrigation!!.isEnabled = true
   }

   /**
    * Finishes the hosting activity when the main device or the sub-device cannot be found.
    * Otherwise subDevice is replaced with the current lookup on every call.
    */
   fun refreshDevice() {
      if (Business.getMainDevice(mainDeviceId) == null) {
         val activityx = AppUtils.getBaseActivity(this)
         activityx?.finish()
         return
      }
      subDevice = Business.getSubDevice(mainDeviceId, address)
      if (subDevice == null) {
         val activity = AppUtils.getBaseActivity(this)
         activity?.finish()
         return
      }
   }

   /**
    * Example: a checked box, mode 0, a shown volume of 100.0 and 60 seconds give "00" + "00" +
    * "e8030000" + "3c00". The hex is lowercase because of toString(16).
    */
   fun buildParams(): String {
      val tempParam = StringBuffer()

      val tempPort = if (cbStartIrrigation!!.isChecked()) 0L else 1L
      tempParam.append(padZero(tempPort.toString(16), 1))

      val mLong3 = mode.toLong().toString(16)
      tempParam.append(padZero(mLong3, 1))

      var tempVolume = 0L
      if (volumeShown) {
         // toLong truncates, so 12.34 becomes 123 tenths.
         tempVolume = (volume * 10).toLong()
      }
      // little-endian 32-bit value, stored in tenths
      tempVolume = (tempVolume and 0xFF) shl 24 or (tempVolume shr 8 and 0xFF shl 16) or
         (tempVolume shr 16 and 0xFF shl 8) or (tempVolume shr 24)
      tempVolume = tempVolume and 0xFFFFFFFFL
      val mLong = tempVolume.toString(16)
      // padZero only pads and never truncates, so a field is only fixed-width when its value fits
      // the byte count.
      tempParam.append(padZero(mLong, 4))

      var mint: Int
      mint = durationSeconds
      // little-endian 16-bit value
      mint = (mint shl 8 or (mint shr 8))
      mint = mint and 0xFFFF
      val mLong1 = mint.toLong().toString(16)
      tempParam.append(padZero(mLong1, 2))
      Logger.error(logTag, "tempParam:" + tempParam)

      val tempH102 = tempParam.toString()
      return tempH102
   }

   fun updateDisplay() {
      this.refreshDevice()
      if (durationSeconds == 0) {
         tvDuration!!.text = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
      } else {
         // Despite its name, this holds the minutes left after whole hours. For example, 3900
         // seconds gives 5 here and 1 hour below. A nonzero value under 60 seconds leaves both
         // parts empty.
         val hour = (durationSeconds / 60) % 60
         val h = (durationSeconds / 60) / 60
         val timeStringHour = if (h > 0) h.toString() + "" + LocaleText.getText( StringKey.TIME_HOUR_S) else ""
         val timeStringMinute =
            if (hour > 0) hour.toString() + LocaleText.getText( StringKey.TIME_MINUTE_S) else ""
         val tempText = timeStringHour + timeStringMinute
         tvDuration!!.text = tempText
      }

      if (volume == 0.0f) {
         tvVolume.text = LocaleText.getText( StringKey.DEVICE_BAT_NONE)
      } else {
         val tempVolumeText =
            if (Business.mHome == null || Business.mHome!!.volumeUnit != 0) {
               val temp = (volume * 0.2642f).toString()/*加仑*/
               val de = BigDecimal(temp)
               val count = de.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
               String.format(LocaleText.getText( StringKey.UNIT_CAPACITY_GAL), count)
            } else {
               // Whole values go straight into the litre format string, while fractional ones are
               // rounded half-up to one decimal, so 12.35 shows as 12.4.
               if (volume == Math.floor(volume.toDouble()).toFloat()) {
                  String.format(LocaleText.getText( StringKey.UNIT_CAPACITY_L), volume)
               } else {
                  (BigDecimal(volume.toString()).setScale(
                     1, BigDecimal.ROUND_HALF_UP
                  ).toString() + LocaleText.getText( StringKey.UNIT_CAPACITY_L))
               }
            }
         tvVolume!!.text = tempVolumeText
      }
   }

   companion object {
      const val DEFAULT_CODE = 0

      /**
       * Left-pads a hex string with zeros to bytes * 2 characters.
       */
      @JvmStatic
      fun padZero(s: String, bytes: Int): String {
         // Example: ("3c", 2) gives "003c". When s is already longer than the target, count is
         // negative, the loop does not run and s comes back unchanged.
         val length = s.length
         val target = bytes * 2
         if (length == target) {
            return s
         }
         val count = target - s.length
         var zeros = ""
         for (i in 0 until count) {
            zeros = zeros + "0"
         }
         return zeros + s
      }
   }
}
