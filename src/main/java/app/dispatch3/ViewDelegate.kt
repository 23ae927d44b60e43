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
import app.ui.adapter.DetailViewHolder2
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.F_2
import app.util2.I0_2
import app.util2.q0_2
import java.util.concurrent.CountDownLatch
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
    when (kind) {
      17 -> {
        val instance = Choreographer.getInstance()
        target = instance
      }

      else -> throw IllegalArgumentException("kind $kind")
    }
  }

  override fun onAction(item: Int) {
    when (kind) {

      else -> {
        val hWS019WRF_V2SensorListFragment = target as HWS019WRF_V2SensorListFragment
        if (hWS019WRF_V2SensorListFragment.B?.enabled == 1) {
          if (hWS019WRF_V2SensorListFragment.D.size > item && item >= 0) {
            val moduleBean = ModuleBean()
            val selectedAdapter = hWS019WRF_V2SensorListFragment.selectedAdapter

            selectedAdapter.e.add(hWS019WRF_V2SensorListFragment.M + 1, moduleBean)
            val selectedAdapter2 = hWS019WRF_V2SensorListFragment.selectedAdapter

            Collections.swap(selectedAdapter2.e, item, hWS019WRF_V2SensorListFragment.M + 1)
            val selectedAdapter3 = hWS019WRF_V2SensorListFragment.selectedAdapter

            selectedAdapter3.d()
          }
        } else {
          I0_2.V(F_2.p(q0_2.GATEWAY_DISABLE_HINT))
        }
      }
    }
  }

  override fun onHolderBound(touchHelper: DetailViewHolder2) {
    when (kind) {

      else -> (target as HWS019WRF_V2SensorListFragment).moduleTouchHelper.t(touchHelper)
    }
  }

  override fun onRefresh() {
    val spinner = target as Z3.h
    val listener = spinner.f

    listener?.a()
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
      val panel: DevicePanel? = panelDialog.adapter.devicePanels[position]
      if (panel != null) {
        extras.putString("id", panel.ID)
        extras.putInt("port", 1)
        extras.putInt("pCode", panel.pCode)
        if (GlobalModelUtils.hasSecondaryModelCode(panel.modelCode)) {
          if (panelDialog.fragment != null) {
            // If no activity is resolved, this return skips dismiss() and the dialog stays open.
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

  override fun onFailure(e: Exception) {
    (target as CountDownLatch).countDown()
  }

  override fun onSuccess(result: Any?) {
    when (kind) {
      // Kinds 9 and 14 do not count the latch down on success.
      9 -> {}

      14 -> {}

      else -> (target as CountDownLatch).countDown()
    }
  }

  override fun onItemClick(position: Int) {
    when (kind) {

      else -> {
        val hWS019WRF_V2SensorListFragment = target as HWS019WRF_V2SensorListFragment

        try {
          val module = hWS019WRF_V2SensorListFragment.D[position] as ModuleBean
          if ((module.pCode == X2.d_2.m0.pCode) && !module.isVirtual) {
            if (Business.getSubDevice(hWS019WRF_V2SensorListFragment.z, module.addr) != null) {
              val args = Bundle()
              args.putString("MID", hWS019WRF_V2SensorListFragment.z)
              args.putInt("addr", module.addr)
              args.putBoolean("from_weather_station", true)
              val hCS666FRFXSettingsFragment = HCS666FRF_XSettingsFragment()
              hCS666FRFXSettingsFragment.arguments = args
              hWS019WRF_V2SensorListFragment.startFragment(hCS666FRFXSettingsFragment)
            } else {
              hWS019WRF_V2SensorListFragment.x1()
            }
          }
        } catch (indexOutOfBoundsException: IndexOutOfBoundsException) {
          indexOutOfBoundsException.printStackTrace()
        }
      }
    }
  }
}
