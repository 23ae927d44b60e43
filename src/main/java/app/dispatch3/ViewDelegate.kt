/*
 * Routes callbacks from list adapters, dialogs and a code-input listener to one held target, which
 * each method casts to the type it needs. The two-argument constructor stores any target; the
 * kind-only constructor takes only kind 17, stores the Choreographer instance, and throws for
 * every other kind. onAction, onHolderBound and onItemClick consult no kind, so they always treat
 * the target as the sensor-list fragment. onRefresh and onPanelChanged need a SubDeviceDialog and
 * the input callbacks need the verify-code fragment; a target of any other type throws
 * ClassCastException.
 */
package app.dispatch3

import android.os.Bundle
import android.view.Choreographer
import app.input.InputCompleteListener
import app.ui.adapter.DevicePanelListener
import app.ui.adapter.ItemActionListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRegisterVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SensorListFragment
import app.dialog.SubDeviceDialog
import app.ui.adapter.ModuleViewHolder
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.device2.ProductModels
import app.util2.LocaleText
import app.util2.StringKey
import java.util.Collections

class ViewDelegate : ItemActionListener, DevicePanelListener, InputCompleteListener {
  var target: Any? = null
  val kind: Int

  constructor(value: Any?, kind: Int) {
    this.kind = kind
    target = value
  }

  constructor(kind: Int) {
    this.kind = kind
    // Only 17 is accepted here; the message carries the rejected kind.
    when (kind) {
      17 -> {
        target = Choreographer.getInstance()
      }

      else -> throw IllegalArgumentException("kind $kind")
    }
  }

  override fun onAction(item: Int) {
    when (kind) {

      else -> {
        val hWS019WRF_V2SensorListFragment = target as HWS019WRF_V2SensorListFragment
        // Anything other than 1, including a null device, shows the disabled-gateway toast instead
        // of moving the item.
        if (hWS019WRF_V2SensorListFragment.mainDevice?.enabled == 1) {
          // Range-checks against linkedModules, while the insert and swap below act on the
          // adapter's list.
          if (hWS019WRF_V2SensorListFragment.linkedModules.size > item && item >= 0) {
            val moduleBean = ModuleBean()
            val selectedAdapter = hWS019WRF_V2SensorListFragment.selectedAdapter

            // A blank placeholder goes in at slotCount + 1, then the swap trades it with the entry
            // at item. With slotCount 2 and item 1, the blank lands at index 3 and then changes
            // places with index 1. add throws if slotCount + 1 exceeds the list size.
            selectedAdapter.list.add(hWS019WRF_V2SensorListFragment.slotCount + 1, moduleBean)
            val selectedAdapter2 = hWS019WRF_V2SensorListFragment.selectedAdapter

            Collections.swap(selectedAdapter2.list, item, hWS019WRF_V2SensorListFragment.slotCount + 1)
            val selectedAdapter3 = hWS019WRF_V2SensorListFragment.selectedAdapter

            // A full refresh, because both an insert and a swap changed positions.
            selectedAdapter3.notifyDataSetChanged()
          }
        } else {
          AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
        }
      }
    }
  }

  override fun onHolderBound(touchHelper: ModuleViewHolder) {
    when (kind) {

      else -> (target as HWS019WRF_V2SensorListFragment).moduleTouchHelper.startDrag(touchHelper)
    }
  }

  override fun onRefresh() {
    val spinner = target as SubDeviceDialog
    val listener = spinner.hostCallback

    // A null callback is skipped, but the dialog is dismissed either way.
    listener?.onAddDeviceClicked()
    spinner.dismiss()
  }

  override fun onInputComplete() {
    (target as SpRegisterVerifyCodeFragment).btnNext.isEnabled = true
  }

  override fun onInputIncomplete() {
    (target as SpRegisterVerifyCodeFragment).btnNext.isEnabled = false
  }

  override fun onPanelChanged(
    position: Int,
    tmpPanel: DevicePanel,
  ) {
    val panelDialog = target as SubDeviceDialog
    val currCount = panelDialog.adapter.devicePanels.size
    // A position past the list only dismisses. Navigation needs a non-null panel and O_2.i to
    // pass, and the fragment is used before the activity.
    if (position < currCount) {
      val extras = Bundle()
      // Entries may be null; a null panel only dismisses.
      val panel: DevicePanel? = panelDialog.adapter.devicePanels[position]
      if (panel != null) {
        extras.putString("id", panel.ID)
        extras.putInt("port", 1)
        extras.putInt("pCode", panel.pCode)
        // Models without a secondary code open nothing.
        if (GlobalModelUtils.hasSecondaryModelCode(panel.modelCode)) {
          if (panelDialog.fragment != null) {
            // This return also skips the dismiss below when no base activity is found.
            val activity = AppUtils.getBaseActivity(panelDialog.fragment!!) ?: return

            AppUtils.openDeviceByModel(activity, panel.pCode, panel.modelCode, extras)
          } else if (panelDialog.activity != null) {
            AppUtils.openDeviceByModel(panelDialog.activity!!, panel.pCode, panel.modelCode, extras)
          }
        }
      }
    }
    panelDialog.dismiss()
  }

  override fun onItemClick(position: Int) {
    when (kind) {

      else -> {
        val hWS019WRF_V2SensorListFragment = target as HWS019WRF_V2SensorListFragment

        try {
          // An out-of-range position throws here; the catch below only prints it.
          val module = hWS019WRF_V2SensorListFragment.linkedModules[position]
          if ((module.pCode == ProductModels.sensorHcs666FrfX.pCode) && !module.isVirtual) {
            // An unknown sub-device refreshes the module list instead of opening settings.
            if (Business.getSubDevice(hWS019WRF_V2SensorListFragment.mainDeviceId, module.addr) != null) {
              val args = Bundle()
              args.putString("MID", hWS019WRF_V2SensorListFragment.mainDeviceId)
              args.putInt("addr", module.addr)
              args.putBoolean("from_weather_station", true)
              val hCS666FRFXSettingsFragment = HCS666FRF_XSettingsFragment()
              hCS666FRFXSettingsFragment.arguments = args
              hWS019WRF_V2SensorListFragment.startFragment(hCS666FRFXSettingsFragment)
            } else {
              hWS019WRF_V2SensorListFragment.refreshModuleList()
            }
          }
        } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
          indexOutOfBoundsException.printStackTrace()
        }
      }
    }
  }
}
