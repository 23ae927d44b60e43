/*
 * Lets the user pick a flow meter that belongs to a main device. onCreate reads the ids and a
 * preselected index from the arguments, and it finishes the activity when the main device is
 * missing. initData fills a list adapter with the main device's flow meters after a blank
 * SubDevice at position 0, and it passes selectedIndex to mark the current choice. Back and item
 * clicks go to callback objects built from this fragment and an integer code.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4

import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.ui.adapter.MultiModeAdapter2
import app.ui.callback.FragmentActionCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import app.device.hcs.FragmentItemSelectListener
import app.text2.ViewUtils as TViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import android.os.Bundle
import java.util.ArrayList

/**
 * Flow meter selection screen for HTV113FRF_V4.
 */
class HTV113FRF_V4FlowMeterFragment : BaseFragment() {

   lateinit var btnBack: ImageButton
   lateinit var tvTitle: TextView
   lateinit var lvFlowMeter: ListView

   /**
    * Taken from the "data" argument and counted in list positions, where 0 is the blank entry.
    */
   var selectedIndex = 0
   var flowMeters = ArrayList<SubDevice>()
   var mainDevice: MainDevice? = null

   var mainDeviceId: String = ""
   var port: Int = 1
   var deviceId: String = ""

   override fun getLayoutId(): Int = R.layout.fragment_htv113frf_v4_flow_meter

   override fun initView() {
      ClickUtils.setOnSingleClick(btnBack, FragmentActionCallback(this, 5))
      ClickUtils.setOnSingleItemClick(
         lvFlowMeter,
         FragmentItemSelectListener(
            this,
            2,
         ),
      )
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      val args = requireArguments()
      mainDeviceId = args.getString("MID", "")
      args.getInt("addr")
      port = args.getInt("port")
      deviceId = args.getString("device_id", "")
      selectedIndex = args.getInt("data")
      mainDevice = Business.getMainDevice(mainDeviceId)
      Business.getSubDevice(mainDeviceId, selectedIndex)

      // When mainDevice is null, initData leaves flowMeters empty, without even the blank entry.
      if (mainDevice == null && isFragmentAlive) {
         AppUtils.getBaseActivity(this)?.finish()
      }
   }

   override fun initData() {
      lvFlowMeter = requireView().findViewById(R.id.lv_flow)
      btnBack = requireView().findViewById(R.id.btn_back)
      tvTitle = requireView().findViewById(R.id.tv_title)

      TViewUtils.applyNavigationTitleFont(tvTitle)
      TViewUtils.applyImportantIcon(btnBack)

      mainDevice?.let {
         flowMeters = Business.getFlowMeter(it)
         // Reflection requires SubDevice to have an accessible no-argument constructor. Every flow
         // meter shifts one position down, so list position n shows flow meter n - 1.
         flowMeters.add(0, SubDevice::class.java.newInstance())
      }

      val adapter = MultiModeAdapter2(
         hostContext,
         flowMeters,
         selectedIndex,
         0,
      )
      lvFlowMeter.setAdapter(adapter)
      tvTitle.setText(LocaleText.getText(StringKey.DEVICE_SELECT_FLOWMETER))
   }

   companion object {
      const val DEFAULT_CODE = 0
   }
}
