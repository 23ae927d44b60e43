/*
 * Edits the peak-tariff notice switch of one main device and sends the result through a
 * DeviceParamPresenter. onCreate loads the device by its id and takes a working TariffBean from
 * it. onResume reloads the device and shows the switch and tariff rows from that working tariff.
 * The back key compares the switch with the working tariff to choose between closing and asking
 * whether to save, and saveTariff sends a changed device through the presenter. initData must run
 * before initView and onResume, since it creates the presenter, views and adapter that they use.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.TariffTimerAdapter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.TariffBean
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.base.ClickCallback
import app.device.handler.PeakTariffNoticeHandler
import app.device3.DeviceParamPresenter
import app.util2.StringKey
import app.util2.AppUtils
import app.util2.text
import views.setClickListener

class PeakTariffNoticeFragment : BaseMvpFragment<DeviceParamPresenter>(), ClickCallback {
    companion object {
        const val DEFAULT_INDEX = 0
    }
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var tvSwitchTitle:TextView
    lateinit var rvTariff: RecyclerView
    lateinit var cbSwitch: CheckBox
    lateinit var adapter: TariffTimerAdapter
    var mid = ""
    var mainDevice: MainDevice? = null
    /**
     * Working tariff that the switch is compared against. It is set in onCreate and updated by
     * saveTariff.
     */
    var tariff:TariffBean=TariffBean()

    /**
     * Consumes the back key by returning true. With an unsaved switch change it shows a hint
     * dialog whose discard and save buttons use handler codes 0 and 1; otherwise it pops the back
     * stack. Other keys return false so they pass on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPeakNoticeChanged()) {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setContent(StringKey.SAVE_HINT.text)
                builder.setNegativeButton(StringKey.BUTTON_DISCARD_TEXT.text, PeakTariffNoticeHandler(this, 0))
                builder.setPositiveButton(StringKey.BUTTON_SAVE_TEXT.text, PeakTariffNoticeHandler(this, 1))
                builder.build(false).show()
            }else {
                popBackStack()
            }
            return true
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_peak_tariff_notice
    }

    /** The setting is saved: the screen closes. */
    override fun dismiss() = popBackStack()

    override fun initView() {
        btnBack.setClickListener(PeakTariffNoticeHandler(this, 2))
        btnSave.setClickListener(PeakTariffNoticeHandler(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        mainDevice = Business.getMainDevice(mid)
        // Without a device the hosting activity is finished, and tariff falls back to a default
        // TariffBean below.
        if (mainDevice == null) AppUtils.getBaseActivity(this)?.finish()
        // Uses the device's tariff through copy(), or a new TariffBean when the device or its
        // tariff is null.
        tariff = mainDevice?.getTariff()?.copy() ?: TariffBean()
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) AppUtils.getBaseActivity(this)?.finish()
        // The switch is reset from tariff on each resume, so an unsaved toggle does not survive
        // leaving and returning. Both branches load the same rows and differ only in whether the
        // list is shown.
        cbSwitch.isChecked = tariff.peakNotice
        if (cbSwitch.isChecked) {
            adapter.items = tariff.getTariffItems()
            adapter.notifyDataSetChanged()
            rvTariff.visibility = View.VISIBLE
        } else {
            adapter.items = tariff.getTariffItems()
            adapter.notifyDataSetChanged()
            rvTariff.visibility = View.GONE
        }
    }

    override fun initData() {
        presenter = DeviceParamPresenter()
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)
        tvSwitchTitle = requireView().findViewById(R.id.tv_switch_title)
        cbSwitch = requireView().findViewById(R.id.cb_switch)
        rvTariff = requireView().findViewById(R.id.rv_tariff)
        tvTitle.text = StringKey.DEVICE_PEAK_TARIFF_NOTICE.text
        tvSwitchTitle.text = StringKey.TITLE_SWITCH.text
        // Starts empty; onResume supplies the rows from tariff.
        adapter = TariffTimerAdapter(hostContext, ArrayList<Any>(), 0)
        rvTariff.layoutManager = LinearLayoutManager(hostContext)
        rvTariff.adapter = adapter
    }

    //判断峰时提醒开关是否改变
    fun isPeakNoticeChanged(): Boolean {
        // Example: tariff.peakNotice false with the box checked gives true. Unchecking the box
        // again gives false, so toggling twice counts as no change.
        return cbSwitch.isChecked != tariff.peakNotice
    }

    fun saveTariff() {
        if (isPeakNoticeChanged()){
            // newTariff is the same object as tariff, so the working tariff takes the new switch
            // state and isPeakNoticeChanged reports false afterwards.
            val newTariff = tariff
            newTariff.peakNotice = cbSwitch.isChecked
            var newMainDevice = mainDevice?.copy()
            if (newMainDevice != null) {
                newMainDevice.setTariff(newTariff)
            }
            // With no home, device or param, empty strings are sent in their place. This branch
            // does not pop the back stack itself.
            val hid=Business.mHome?.hid ?: ""
            val iotId = newMainDevice?.iotId ?: ""
            val param = newMainDevice?.param ?: ""
            presenter.setDevice(hid, mid, iotId, param)
        }else popBackStack()
    }
}
