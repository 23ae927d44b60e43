/*
 * Lists a main device's tariff items under an on/off switch and reloads them from Business
 * whenever the page resumes or dismiss() is called. onCreate reads the device id and its tariff,
 * initData binds the views and an empty TariffTimerAdapter, and refreshTariffs sets the switch
 * from tariffType and fills the adapter. The back and add buttons and the switch's touches are
 * handed to other classes, together with this fragment and a code.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.TariffTimerAdapter
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ClickCallback
import app.device.handler.TariffSettingCallback
import app.sensor.actions.TouchFeedbackListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.TariffBean
import app.device3.DeviceParamPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import views.setClickListener

class TariffSettingFragment: BaseMvpFragment<DeviceParamPresenter>(), ClickCallback {
    var mainDeviceId = ""
    /**
     * Starts as an empty TariffBean and is replaced with the device's tariff in onCreate and on
     * every refresh.
     */
    var tariff = TariffBean()
    private lateinit var adapter: TariffTimerAdapter

    override fun getLayoutId(): Int = R.layout.fragment_tariff_setting

    /**
     * Here dismiss does not close the page; it reloads the list, so a callback that calls it after
     * a change redraws the current tariff.
     */
    override fun dismiss() {
        refreshTariffs()
    }

    override fun initData() {
        presenter = DeviceParamPresenter()

        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnAdd = requireView().findViewById(R.id.btn_add)
        tvSwitchTitle = requireView().findViewById(R.id.tv_switch_title)
        cbSwitch = requireView().findViewById(R.id.cb_switch)
        rvTariff = requireView().findViewById(R.id.rv_tariff)

        tvTitle.text = LocaleText.getText(StringKey.DEVICE_TARIFF_SETTINGS)
        tvSwitchTitle.text = LocaleText.getText(StringKey.TITLE_SWITCH)

        // The adapter starts empty, and refreshTariffs fills it.
        adapter = TariffTimerAdapter(hostContext, arrayListOf<Any>(), 0)
        rvTariff.layoutManager = LinearLayoutManager(hostContext)
        rvTariff.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        refreshTariffs()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        val mainDevice = Business.getMainDevice(mainDeviceId)

        if (mainDevice == null) {
            // Without the device there is nothing to show, so the hosting activity is closed.
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            tariff = mainDevice.getTariff()
        }
    }

    private fun refreshTariffs() {
        // The device is fetched again each time, so the list shows the latest stored tariff.
        val mainDevice = Business.getMainDevice(mainDeviceId)

        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            tariff = mainDevice.getTariff()
        }

        // The switch is checked when tariffType is above 0. The adapter is filled in both branches
        // and only the list's visibility differs, so turning the switch on shows current items.
        cbSwitch.isChecked = tariff.tariffType > 0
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

    override fun initView() {
        // TariffSettingCallback receives this fragment, with code 0 for back and 1 for add.
        btnBack.setClickListener(TariffSettingCallback(this, 0))
        btnAdd.setClickListener(TariffSettingCallback(this, 1))
        // The switch handles touches itself (TouchFeedbackListener), so a change is confirmed
        // before it is sent; a tapped row opens its editor from the adapter.
        cbSwitch.setOnTouchListener(TouchFeedbackListener(this, 26))
    }

    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var btnAdd: ImageButton
    private lateinit var tvSwitchTitle: TextView
    /**
     * Public, unlike most of the views, so other code holding this fragment can read or set the
     * switch.
     */
    lateinit var cbSwitch: CheckBox
    private lateinit var rvTariff: RecyclerView
}
