/*
 * Shows and mirrors the on/off state of the temperature, humidity and freeze warnings for one sub
 * device, picked by the MID and addr arguments. onCreate reads those arguments, and loadDevices
 * looks up both devices and parses the warning settings from the sub device's param string into
 * originalBean and its working copy warningBean. initData then binds the views and hides the
 * freeze row for models not listed, and initView wires each row to open
 * WarningValueSettingsFragment. initView uses the views that initData assigns, so initData must
 * run first. The checkboxes are refreshed from warningBean on resume, on the presenter's
 * complete() callback and on EventBus messages, which can also write new thresholds into
 * warningBean.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import app.util3.ViewUtils.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.base.CompleteCallbackB
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.WarningSettingsPresenter
import app.device2.ProductModels
import style.applyLevel1TitleFont
import theme.applyImportantIcon
import theme.applyNavigationTitleFont
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.applyCheckBoxDrawable
import app.util2.AppUtils.getBaseActivity

class WarningSettingsFragment() : BaseMvpFragment<WarningSettingsPresenter>(), CompleteCallbackB {
  lateinit var btnBack: ImageButton
  lateinit var tvTitle: TextView
  lateinit var rlTemperature: RelativeLayout
  lateinit var tvTemperatureTitle: TextView
  lateinit var cbTemperature: CheckBox
  lateinit var rlHumidity: RelativeLayout
  lateinit var tvHumidityTitle: TextView
  lateinit var cbHumidity: CheckBox
  lateinit var rlFreeze: RelativeLayout
  lateinit var tvFreezeTitle: TextView
  lateinit var cbFreeze: CheckBox

  /**
   * originalBean holds the settings parsed from the device, and warningBean is a separate copy
   * that CHANGE_WARNING_VALUE events edit; loadDevices replaces both whenever param has a fourth
   * field.
   */
  var originalBean: WarningBean = WarningBean()
  var warningBean: WarningBean = originalBean.copy()
  var mainDevice: MainDevice? = null
  var subDevice: SubDevice? = null
  /**
   * These defaults hold until onCreate overwrites them from the MID and addr arguments; together
   * the two values select the device and filter incoming events.
   */
  var mid: String = ""
  var address: Int = 1

  /**
   * Presenter callback: refreshes the checkboxes, which also re-reads the device.
   */
  override fun complete() {
    updateCheckBoxes()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun dealEventMsg(msg: EventMsg) {
    // Messages sent to "multi" reach every listener; only UPDATE_HOME_FRAGMENT is acted on here,
    // by reloading through updateCheckBoxes in a posted task.
    if (msg.target == "multi") {
      if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
        postTask {
          updateCheckBoxes()
        }
      }
    } else {
      // 如果是自己的消息，就往下执行。
      if (msg.target == TAG) {
        when (msg.action) {
          Action.CHANGE_WARNING_VALUE -> {
            // The payload fields are cast without checks, so a sender must put a String, Int, Int,
            // Float and Float in data1 to data5, or the cast throws ClassCastException. data4 and
            // data5 carry the low and high limits; freeze uses only data4.
            val mid = msg.data1 as String
            val address = msg.data2 as Int
            val warningType = msg.data3 as Int
            val lowHigh = msg.data4 as Float
            val highTemp = msg.data5 as Float
            // Events for another mid or address are dropped. A warningType other than 0, 1 or 2
            // leaves warningBean unchanged, but the checkbox refresh below still runs.
            if (this.mid == mid && this.address == address) {
              when (warningType) {
                0 -> {
                  // Temperatures are compared in display form and stored with the home's
                  // temperature unit, or 0 when there is no home. If either limit differs, both
                  // limits are written and both alerts are switched on; if both match, the on
                  // flags are left as they are.
                  if (lowHigh != warningBean.displayLowTemp || highTemp != warningBean.displayHighTemp) {
                    warningBean.setLowTemp(lowHigh, Business.mHome?.temperatureUnit ?: 0)
                    warningBean.setHighTemp(highTemp, Business.mHome?.temperatureUnit ?: 0)
                    warningBean.isHighTempOn = true
                    warningBean.isLowTempOn = true
                  }
                }

                1 -> {
                  // Humidity limits are stored as given, with no unit conversion.
                  if (lowHigh != warningBean.lowHumidity || highTemp != warningBean.highHumidity) {
                    warningBean.lowHumidity = lowHigh
                    warningBean.highHumidity = highTemp
                    warningBean.isHighHumidityOn = true
                    warningBean.isLowHumidityOn = true
                  }
                }

                2 -> {
                  if (warningBean.displayFreezeTemp != lowHigh) {
                    warningBean.setFreezeTemp(lowHigh, Business.mHome?.temperatureUnit ?: 0)
                    warningBean.isFreezeOn = true
                  }
                }
              }
              // The checkboxes are set straight from warningBean here, because updateCheckBoxes
              // would first reload the device and replace warningBean with the stored settings.
              postTask {
                cbTemperature.isChecked = warningBean.isHighTempOn || warningBean.isLowTempOn
                cbHumidity.isChecked = warningBean.isLowHumidityOn || warningBean.isHighHumidityOn
                cbFreeze.isChecked = warningBean.isFreezeOn
              }
            }
          }
          else -> {}
        }
      }
    }
  }

  override fun getLayoutId() = R.layout.fragment_warning_settings

  override fun initView() {
    setClickListener(btnBack) {
      activity?.finish()
    }
    setClickListener(rlTemperature) {
      // 当前设备用户并非拥有者时，不可修改。
      if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return@setClickListener Unit
      // 跳转到子设备页面
      val bundle = bundleOf(
        "addr" to address,
        "MID" to mid,
        "type" to 0
      )
      // type uses the same numbering as warningType in CHANGE_WARNING_VALUE: 0
      // temperature, 1 humidity, 2 freeze.
      startFragment(WarningValueSettingsFragment().apply { arguments = bundle })
    }
    // Returning true for ACTION_UP consumes the release, so the checkbox never gets a complete
    // click and tapping it does not toggle it. Other touch actions return false and pass through
    // to the checkbox.
    cbTemperature.setOnTouchListener { _, event ->
      event.action == MotionEvent.ACTION_UP
    }
    setClickListener(rlHumidity) {
      // 当前设备用户并非拥有者时，不可修改。
      if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return@setClickListener Unit
      // 跳转到子设备页面
      val bundle = bundleOf(
        "addr" to address,
        "MID" to mid,
        "type" to 1
      )
      startFragment(WarningValueSettingsFragment().apply { arguments = bundle })
    }
    cbHumidity.setOnTouchListener { _, event ->
      event.action == MotionEvent.ACTION_UP
    }
    setClickListener(rlFreeze) {
      // 当前设备用户并非拥有者时，不可修改。
      if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return@setClickListener Unit
      // 跳转到子设备页面
      val bundle = bundleOf(
        "addr" to address,
        "MID" to mid,
        "type" to 2
      )
      startFragment(WarningValueSettingsFragment().apply { arguments = bundle })
    }
    cbFreeze.setOnTouchListener { _, event ->
      event.action == MotionEvent.ACTION_UP
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // requireArguments throws if the fragment has no arguments; a missing MID gives an empty
    // string and a missing addr gives 0.
    mid = requireArguments().getString("MID", "")
    address = requireArguments().getInt("addr")
    // Devices are loaded here, before initData can run (it needs the view), so subDevice is
    // already set when initData decides whether to show the freeze row.
    loadDevices()
  }

  override fun onResume() {
    super.onResume()
    // The presenter's view is reattached on every resume, then the checkboxes are refreshed from
    // the stored device settings.
    presenter.view = this@WarningSettingsFragment
    updateCheckBoxes()
  }

  override fun initData() {
    // The presenter is created here, so onResume, which uses it, depends on initData having run
    // first.
    presenter = WarningSettingsPresenter()
    presenter.view = this@WarningSettingsFragment
    tvTitle = requireView().findViewById(R.id.tvTitle)
    btnBack = requireView().findViewById(R.id.btnBack)
    tvTemperatureTitle = requireView().findViewById(R.id.tvTemperatureTitle)
    cbTemperature = requireView().findViewById(R.id.cbTemperature)
    rlTemperature = requireView().findViewById(R.id.rlTemperature)
    rlHumidity = requireView().findViewById(R.id.rlHumidity)
    tvHumidityTitle = requireView().findViewById(R.id.tvHumidityTitle)
    cbHumidity = requireView().findViewById(R.id.cbHumidity)
    rlFreeze = requireView().findViewById(R.id.rlFreeze)
    tvFreezeTitle = requireView().findViewById(R.id.tvFreezeTitle)
    cbFreeze = requireView().findViewById(R.id.cbFreeze)
    tvTitle.applyNavigationTitleFont()
    btnBack.applyImportantIcon()
    tvTemperatureTitle.applyLevel1TitleFont()
    tvHumidityTitle.applyLevel1TitleFont()
    tvFreezeTitle.applyLevel1TitleFont()
    cbTemperature.applyCheckBoxDrawable()
    cbHumidity.applyCheckBoxDrawable()
    cbFreeze.applyCheckBoxDrawable()
    tvTemperatureTitle.text = LocaleText.getText(StringKey.SENSOR_TEMPERATURE_WARNING)
    tvHumidityTitle.text = LocaleText.getText(StringKey.SENSOR_HUMIDITY_WARNING)
    tvFreezeTitle.text = LocaleText.getText(StringKey.EVENT_FREEZE)
    tvTitle.text = LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS)
    // 只有以下型号显示冰冻警告
    if (subDevice?.modelCode != ProductModels.sensorHcs014Arf.modelCode &&
      subDevice?.modelCode != ProductModels.sensorHcs888ArfV1.modelCode &&
      subDevice?.modelCode != ProductModels.sensorHcs0600Arf.modelCode &&
      subDevice?.modelCode != ProductModels.sensorHcs802Arf.modelCode
    ) {
      // If the model is none of the four above, the freeze row is removed from the layout;
      // cbFreeze is still updated but never seen.
      rlFreeze.visibility = View.GONE
    }
  }

  /**
   * Finishes the host activity and returns if either device cannot be found, leaving both beans
   * unchanged. Otherwise the warning settings are the fourth comma-separated field of param: for
   * "a,b,c,W", split gives four parts and W is parsed. With three or fewer parts, or a null or
   * empty param, the beans keep their earlier values.
   */
  fun loadDevices() {
    mainDevice = Business.getMainDevice(mid)
    if (mainDevice == null) {
      getBaseActivity(this@WarningSettingsFragment)?.finish()
      return
    }
    subDevice = Business.getSubDevice(mid, address)
    if (subDevice == null) {
      getBaseActivity(this@WarningSettingsFragment)?.finish()
      return
    }
    subDevice?.let { subDevice ->
      val param = subDevice.param
      if (param != null && param.length > 0) {
        val split = param.split(",")
        if (split.size > 3) {
          val warningStr = split[3]
          originalBean = WarningBean.getWarningBeanByParam(warningStr)
          Logger2.logError(TAG, originalBean.toString())
          warningBean = originalBean.copy()
        }
      }
    }
  }

  /**
   * Re-reads the device first, so the checked state follows the stored settings. The temperature
   * and humidity boxes are checked when either their high or low alert is on; for example,
   * isHighTempOn false and isLowTempOn true gives a checked cbTemperature.
   */
  fun updateCheckBoxes() {
    loadDevices()
    // 家庭拥有者或 rightCode 为 1 时可操作
    val permit = Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1

    cbTemperature.isEnabled = permit
    cbHumidity.isEnabled = permit
    cbFreeze.isEnabled = permit

    cbTemperature.isChecked = warningBean.isHighTempOn || warningBean.isLowTempOn
    cbHumidity.isChecked = warningBean.isLowHumidityOn || warningBean.isHighHumidityOn
    cbFreeze.isChecked = warningBean.isFreezeOn
  }

  companion object {
    const val defaultCode: Int = 0
  }
}
