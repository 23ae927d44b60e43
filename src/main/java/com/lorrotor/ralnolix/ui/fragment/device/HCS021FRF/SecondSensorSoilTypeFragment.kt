/*
 * Lets the user pick a soil type for a sub-device, identified by a main-device id and address
 * passed as arguments, and sends the choice through a SubDeviceSetter presenter. onCreate loads
 * both devices from Business and records the stored type and parameter. onResume reattaches the
 * presenter, and refreshUi reloads the devices, the rights and the list selection. The back key
 * compares the pending numeric type with the stored one, while saveSoilType compares the parameter
 * strings. A missing device finishes the hosting activity.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF

import app.ui.callback.SoilTypeFragmentAction
import app.ui.callback.SoilAndCurrencyItemClickListener

import app.base.ExitCallback

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

import app.device3.SubDeviceSetter

import app.util2.LocaleText
import app.util2.AppUtils
import app.util2.SoilTypeCache
import app.util2.Logger2
import app.util2.StringKey

import display.DensityUtils

import logging.LogHelper

import app.util3.ViewUtils

import app.ui.adapter.MultiModeAdapter2

class SecondSensorSoilTypeFragment : BaseMvpFragment<SubDeviceSetter>(), ExitCallback {
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var listview: ListView
    private lateinit var btnSave: ImageButton
    private lateinit var adapter: MultiModeAdapter2

    private var subDeviceAddr: Int = 0
    private var mainDeviceId: String = ""
    private var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null

    /**
     * Loaded once per instance and shown by the adapter. onCreate falls back to its first entry's
     * param, so it needs at least one entry when the stored param is empty.
     */
    private val soilTypes = SoilTypeCache.getSoilTypes()
    /**
     * This class does not change it after onCreate; it is public for outside code. The back key
     * compares it with originalSoilType, and refreshUi pushes it into the adapter.
     */
    var selectedSoilType = 0
    var originalSoilType = 0
    var selectedParam: String = ""
    private var originalParam: String = ""

    /**
     * Set by refreshUi from the home's rights; saveSoilType does nothing while it is false.
     */
    private var editable: Boolean = false

    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun getLayoutId(): Int = R.layout.fragment_sensor_soil_type

    /** Leaves the page (also once the presenter has saved the soil type). */
    override fun onExit() {
        popBackStack()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the numeric type is compared, so a changed param with the same type exits
            // without the dialog.
            if (selectedSoilType != originalSoilType) {
                val builder = DialogBuilder(hostContext)
                builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), SoilTypeFragmentAction(this, 0))
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), SoilTypeFragmentAction(this, 1))
                // Not cancelable, so one of the two buttons must be chosen.
                builder.setCancelable(false).show()
            } else {
                onExit()
            }
            // The back key is consumed in both branches, so leaving always goes through onExit() or
            // the dialog.
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        subDeviceAddr = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // The !! cannot fail here, because both null cases returned above.
        originalSoilType = subDevice!!.soilType
        originalParam = subDevice!!.soilTypeParam ?: ""
        selectedSoilType = originalSoilType
        selectedParam = originalParam
        // Example: with no stored param, selectedParam becomes soilTypes[0].param while
        // originalParam stays empty, so saving without touching the list still sends a request.
        if (selectedParam.isEmpty()) {
            selectedParam = soilTypes[DEFAULT_POSITION].param
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattached on every resume so presenter results reach this fragment.
        presenter.view = this
        refreshUi()
    }

    override fun initView() {
        ViewUtils.setOnClick(btnBack, SoilTypeFragmentAction(this, 2))
        ViewUtils.setOnClick(btnSave, SoilTypeFragmentAction(this, 3))
        listview.onItemClickListener = SoilAndCurrencyItemClickListener(this, 0)
    }

    override fun initData() {
        // refreshUi uses btnSave and adapter, which are lateinit, so these assignments must happen
        // before the first onResume.
        presenter = SubDeviceSetter().apply { view = this@SecondSensorSoilTypeFragment }
        btnBack = requireView().findViewById(R.id.iv_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        listview = requireView().findViewById(R.id.sensor_soil_type_list)
        btnSave = requireView().findViewById(R.id.iv_save)
        // The footer hint is built in code, with 20 dp side padding and 50 dp top and bottom
        // padding converted to pixels.
        tvHint = TextView(hostContext)
        val padding = DensityUtils.dpToPx(hostContext, 20)
        val paddingv = DensityUtils.dpToPx(hostContext, 50)
        tvHint.setPadding(padding, paddingv, padding, paddingv)
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_SOIL_TYPE)
        tvHint.text = LocaleText.getText(StringKey.SOIl_TYPE_HINT)
        adapter = MultiModeAdapter2(
            hostContext,
            soilTypes,
            selectedSoilType,
            2
        )
        listview.adapter = adapter
        listview.addFooterView(tvHint)
    }

    fun saveSoilType() {
        if (!editable) {
            return
        }
        // Parameter strings are compared here, not soil type numbers.
        if (selectedParam == originalParam) {
            onExit()
            return
        }
        // The new param is set on the object returned by copy(), not on subDevice itself; the
        // unchanged device is passed to the presenter alongside it.
        val subCopy = subDevice?.copy()
        subCopy?.setSoilTypeParam(selectedParam)
        LogHelper.logWithPrefix("save: ", subCopy?.param, Logger2.instance, tag)
        // If the device, home id, iotId or built param is missing, the save ends without a
        // request.
        val device = subDevice ?: return
        val hid = Business.mHome?.hid ?: return
        val iotId = mainDevice?.iotId ?: return
        val param = subCopy?.param ?: return
        presenter.setSubDeviceParam(
            hid,
            iotId,
            param,
            device
        )
    }

    fun refreshUi() {
        // Reloading on resume picks up changes made elsewhere. Finishing the activity does not
        // return, so the later lines fall back to defaults.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }

        // Only the home owner or members with right code 1 may change the setting
        editable = Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
        // Example: with Business.mHome null, both checks compare null with 1, so editable is
        // false, btnSave is hidden and saveSoilType returns at once.
        if (editable) {
            btnSave.visibility = View.VISIBLE
        } else {
            btnSave.visibility = View.INVISIBLE
        }
        // The stored values are refreshed on each resume, while the user's pending choice is kept
        // and redrawn.
        originalSoilType = subDevice?.soilType ?: 0
        originalParam = subDevice?.soilTypeParam ?: ""
        adapter.selectedValue = selectedSoilType
        adapter.notifyDataSetChanged()
    }
}
