/*
 * Lets the user pick a gateway for a child device: onCreate reads the child's DeviceModel from the
 * "data" argument and a "position" int. initData trims a snapshot of Business.deviceList to the
 * devices GlobalModelCache.canAddChild accepts and shows them in a GridView through
 * MultiViewAdapter. Back and grid item clicks go to ActionDispatcher with code 26 and
 * FragmentItemSelectListener with code 16. Without a DeviceModel the fragment pops itself off the
 * back stack and the filter is skipped.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice

import android.os.Bundle
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import app.device.hcs.FragmentItemSelectListener
import app.text2.ViewUtils
import app.util2.ActionDispatcher
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import click.ClickUtils
import app.ui.adapter.MultiViewAdapter
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel

class ChooseGatewayFragment : BaseFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_choose_gateway

    /**
     * Shallow copy taken when the fragment is constructed, so the removals below leave
     * Business.deviceList untouched; if the clone is not an ArrayList the list starts empty.
     */
    val deviceList: ArrayList<MainDevice> =
        (Business.deviceList.clone() as? ArrayList<MainDevice>) ?: ArrayList()
    var deviceModel: DeviceModel? = null
    /**
     * Is -1 until onCreate reads it and -2 when the arguments lack "position"; it stays -1 when
     * onCreate pops back for a missing DeviceModel.
     */
    var position: Int = -1
    lateinit var gvDevice: GridView
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvHint: TextView

    override fun initView() {
        ClickUtils.setOnClick(btnBack, ActionDispatcher(this, 26))
        ClickUtils.setOnItemClick(gvDevice, FragmentItemSelectListener(this, 16))
    }

    override fun initData() {
        gvDevice = requireView().findViewById(R.id.gv_device)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tv_hint)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvHint)

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvHint.text = LocaleText.getText(StringKey.ADD_CHILD_SELECT_GATEWAY_HINT)

        deviceModel?.let { childDeviceModel ->
            // 清除设备列表中不符合要求的设备
            var i = 0
            // The index advances only when a device is kept, because removeAt shifts later items
            // down: for [A, B, C] with B rejected, i stays 1 after the removal and the next pass
            // checks C.
            while (i < deviceList.size) {
                val parentDevice = deviceList[i]
                if (GlobalModelCache.canAddChild(parentDevice, childDeviceModel).not()) {
                    deviceList.removeAt(i)
                } else {
                    i++
                }
            }
        }
        gvDevice.adapter = MultiViewAdapter(
            context = hostContext,
            items = deviceList,
            viewType = 7
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceModel = requireArguments().getParcelable("data")
        if (deviceModel == null) {
            popBackStack()
            return
        }
        position = requireArguments().getInt("position", -2)
    }
}
