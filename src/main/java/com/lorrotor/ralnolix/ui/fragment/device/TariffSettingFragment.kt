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
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.TariffBean
import com.lorrotor.ralnolix.bean.TariffItemBean
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.device3.DeviceParamPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import views.setClickListener

class TariffSettingFragment: BaseMvpFragment<DeviceParamPresenter>(), ClickCallback {
    var mainDeviceId = ""
    var tariff = TariffBean()
    private lateinit var adapter: TariffTimerAdapter

    override val layoutId: Int
        get() = R.layout.fragment_tariff_setting

    /**
     * This reloads from Business each time the device data changes, so the list and switch follow
     * the sent updates.
     */
    override fun onDeviceChanged() {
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

        adapter = TariffTimerAdapter(hostContext, arrayListOf())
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

        // If the device is missing, the activity closes. Otherwise the tariff is taken from the
        // device.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            tariff = mainDevice.tariff
        }
    }

    private fun refreshTariffs() {
        val mainDevice = Business.getMainDevice(mainDeviceId)

        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            tariff = mainDevice.tariff
        }

        // Any tariffType above 0 counts as on. The items are loaded in both states, and only the
        // list's visibility differs.
        cbSwitch.isChecked = tariff.tariffType > 0
        if (cbSwitch.isChecked) {
            val arrayList = tariff.tariffItems
            adapter.setItems(arrayList)
            adapter.refreshItems()
            rvTariff.visibility = View.VISIBLE
        } else {
            val arrayList = tariff.tariffItems
            adapter.setItems(arrayList)
            adapter.refreshItems()
            rvTariff.visibility = View.GONE
        }
    }

    override fun initView() {
        btnBack.setClickListener {
            exitFragment()
        }
        btnAdd.setClickListener {
            val selectDialog = TariffSelectDialog()
            // The dialog gets this fragment's arguments, including the same MID.
            selectDialog.arguments = arguments
            selectDialog.show(parentFragmentManager, "")
        }

        // the switch handles touches itself so that a change is confirmed before it is sent
        cbSwitch.setOnTouchListener { _, _ ->
            if (cbSwitch.isChecked) {
                // With one item or none, a touch while on does nothing. It is consumed, so the box
                // stays checked.
                if (tariff.tariffItems.size <= 1) {
                    return@setOnTouchListener true
                }
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.MESSAGE_TARIFF_SWITCH))
                dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)) { dialogInterface, _ ->
                    run {
                        cbSwitch.isChecked = true
                        dialogInterface.dismiss()
                    }
                }
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) { dialogInterface, _ ->
                    run {
                        val copyDevice = Business.getMainDevice(mainDeviceId)?.copy()
                        if (copyDevice != null) {
                            val tariffs = copyDevice.tariff
                            // Turning off keeps every item and only sets tariffType to 0.
                            tariffs.tariffType = 0
                            copyDevice.tariff = tariffs

                            presenter.setDevice(Business.mHome?.hid ?: "", mainDeviceId, copyDevice.iotId ?: "", copyDevice.param ?: "")
                        }
                    }
                    dialogInterface.dismiss()
                }
                dialogBuilder.setCancelable(false).show()
            } else {
                val dialog = InputDialog(hostContext)
                dialog.send = { mprice: Float ->
                    val copyDevice = Business.getMainDevice(mainDeviceId)?.copy()
                    if (copyDevice != null) {
                        val tariffs = copyDevice.tariff
                        tariffs.tariffType = 1
                        // Turning on sets item 0 to cover the whole day, 00:00 to 23:59, at the
                        // entered price.
                        tariffs.setTariffItem(0, TariffItemBean(mprice, 0, 0, 23, 59))
                        copyDevice.tariff = tariffs
                        presenter.setDevice(Business.mHome?.hid ?: "", mainDeviceId, copyDevice.iotId ?: "", copyDevice.param ?: "")
                    }
                }
                dialog.setTime(0, 0, 23, 59)
                dialog.tariff = tariff.tariffItems.getOrNull(0)?.tariff ?: 0f
                dialog.show()
            }
            // Every touch is consumed, so the CheckBox never toggles itself. Its state is set from
            // tariffType in refreshTariffs().
            true
        }
        // Tapping an item opens the price dialog, preset with that item's time range and price.
        adapter.spare = { tariffItemBean: TariffItemBean ->
            val dialog = InputDialog(hostContext)
            dialog.send = { mprice: Float ->
                val copyDevice = Business.getMainDevice(mainDeviceId)?.copy()
                if (copyDevice != null) {
                    tariffItemBean.tariff = mprice
                    presenter.setDevice(Business.mHome?.hid ?: "", mainDeviceId, copyDevice.iotId ?: "", copyDevice.param ?: "")
                }
            }
            dialog.setTime(
                tariffItemBean.startHour,
                tariffItemBean.startMinute,
                tariffItemBean.endHour,
                tariffItemBean.endMinute
            )
            dialog.tariff = tariffItemBean.tariff
            dialog.show()
        }

    }

    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var btnAdd: ImageButton
    private lateinit var tvSwitchTitle: TextView
    lateinit var cbSwitch: CheckBox
    private lateinit var rvTariff: RecyclerView
}
