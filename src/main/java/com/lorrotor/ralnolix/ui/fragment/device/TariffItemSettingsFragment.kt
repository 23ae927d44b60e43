/*
 * Edits one tariff item of a main device on its own page, then sends the device's whole updated
 * tariff through the presenter. onCreate reads the device id, the item and its position from the
 * arguments and keeps editedItem as a copy of originalItem. Edits therefore go only into the copy
 * until saveTariff runs. initData binds the views, initView wires the buttons and time pickers,
 * and onResume attaches the presenter and calls refreshView; the picker callbacks write into
 * editedItem and redraw. Leaving with unsaved changes asks whether to save or discard. Position 0
 * has no time range, so its time block is hidden and it skips the range checks.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.ClickCallback
import app.dialog.InfoDialog
import app.device.handler.TariffItemAction
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.TariffBean
import com.lorrotor.ralnolix.bean.TariffItemBean
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker
import app.device3.DeviceParamPresenter
import app.util2.AppUtils
import app.util2.CurrencyManager
import app.util2.LocaleText
import app.util2.StringKey
import views.setClickListener

class TariffItemSettingsFragment : BaseMvpFragment<DeviceParamPresenter>(), ClickCallback {
    /**
     * The item as passed in; it is only read, and isModified compares against it.
     */
    private var originalItem: TariffItemBean? = null
    /**
     * Working copy that the pickers change; it is null only when no item was passed, and then
     * onCreate has already dismissed the page.
     */
    var editedItem: TariffItemBean? = null
    private var mainDevice: MainDevice? = null
    private var mainDeviceId = ""
    /**
     * Index of the item in the device's tariff list; 0 is the base item without a time range, and
     * the title shows it one-based.
     */
    private var position = 0
    /**
     * Read once when the fragment is constructed, with timeUnit 1 meaning the 12-hour clock; this
     * instance does not pick up a later change to the setting.
     */
    val use12Hour = Business.mHome?.timeUnit == 1

    override fun getLayoutId(): Int = R.layout.fragment_tariff_item_settings

    /** The item is saved (or given up): the page closes. */
    override fun dismiss() = popBackStack()

    override fun initData() {
        presenter = DeviceParamPresenter()

        btnBack = requireView().findViewById(R.id.btn_back)
        btnSave = requireView().findViewById(R.id.btn_save)
        tvTitle = requireView().findViewById(R.id.tv_title)
        rlTariff = requireView().findViewById(R.id.rl_tariff)
        val ivTime: ImageView = requireView().findViewById(R.id.iv_time)
        tvTariffTitle = requireView().findViewById(R.id.tv_tariff_title)
        tvTariff = requireView().findViewById(R.id.tv_tariff)
        llTime = requireView().findViewById(R.id.ll_time)
        rlStartTime = requireView().findViewById(R.id.rl_start_time)
        ivStartTime = requireView().findViewById(R.id.iv_start_time)
        tvStartTimeTitle = requireView().findViewById(R.id.tv_start_time_title)
        tvStartTime = requireView().findViewById(R.id.tv_start_time)
        tpStartTime = requireView().findViewById(R.id.tp_start_time)
        rlEndTime = requireView().findViewById(R.id.rl_end_time)
        ivEndTime = requireView().findViewById(R.id.iv_end_time)
        tvEndTimeTitle = requireView().findViewById(R.id.tv_end_time_title)
        tvEndTime = requireView().findViewById(R.id.tv_end_time)
        tpEndTime = requireView().findViewById(R.id.tp_end_time)
        
        // For example, position 2 gives the label followed by " 3" when the language needs a
        // space, and by "3" otherwise.
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_TARIFF) + (if (Business.languageBean.needSpace) " " else "") + (position + 1)
        tvTariffTitle.text = LocaleText.getText(StringKey.DEVICE_TARIFF)
        tvStartTimeTitle.text = LocaleText.getText(StringKey.COMMON_START_TIME)
        tvEndTimeTitle.text = LocaleText.getText(StringKey.COMMON_END_TIME)

        // Both pickers follow the home's clock format, and refreshView picks the matching text
        // format.
        tpStartTime.is12Hour = use12Hour
        tpEndTime.is12Hour = use12Hour
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on every resume, so results reach this fragment each
        // time it is shown.
        presenter.view = this
        refreshView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read here, before initData uses position for the title.
        mainDeviceId = requireArguments().getString("MID", "")
        originalItem = requireArguments().getParcelable("data")
        requireArguments().getBoolean("is_new")
        position = requireArguments().getInt("position", 0)

        if (originalItem != null) {
            // isModified compares this copy with originalItem through toParam.
            editedItem = originalItem!!.copy()
            mainDevice = Business.getMainDevice(mainDeviceId)
            if (mainDevice == null) {
                // If the device can no longer be found, the hosting activity is closed instead of
                // editing an item of an unknown device.
                AppUtils.getBaseActivity(this)?.finish()
            }
        } else {
            dismiss()
        }
    }

    fun isModified(): Boolean {
        // Compares the serialized parameters, so only differences that reach toParam count; when
        // both items are null this returns false.
        return editedItem?.toParam() != originalItem?.toParam()
    }

    /**
     * Only the back key is handled; returning true consumes it, and false passes other keys on.
     */
    override fun onKeyDown(i: Int, keyEvent: KeyEvent): Boolean {
        if (i != KeyEvent.KEYCODE_BACK) {
            return false
        }

        if (isModified()) {
            // The dialog cannot be cancelled, so the user must choose: discard pops the page
            // without saving, save runs saveTariff, and either way the dialog is closed.
            val dialogBuilder = HintDialog.DialogBuilder(hostContext)
            dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { dialogInterface, _ ->
                run {
                    dismiss()
                }
                (dialogInterface as InfoDialog).dismiss()
            }
            dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { dialogInterface, _ ->
                run {
                    saveTariff()
                }
                (dialogInterface as InfoDialog).dismiss()
            }
            dialogBuilder.setCancelable(false).show()
            return true
        }

        dismiss()
        return true
    }

    override fun initView() {
        // The back button follows the same save-or-discard flow as the hardware back key.
        btnBack.setClickListener {
            if (isModified()) {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)) { dialogInterface, _ ->
                    run {
                        dismiss()
                    }
                    (dialogInterface as InfoDialog).dismiss()
                }
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)) { dialogInterface, _ ->
                    run {
                        saveTariff()
                    }
                    (dialogInterface as InfoDialog).dismiss()
                }
                dialogBuilder.setCancelable(false).show()
            } else {
                dismiss()
            }
        }
        btnSave.setClickListener {
            saveTariff()
        }

        // Tapping the tariff row hands this fragment to TariffItemAction together with the code 2.
        rlTariff.setClickListener(TariffItemAction(this, 2))

        rlStartTime.setOnClickListener {
            // Each tap on the row toggles the picker, and the arrow is turned 180 degrees while
            // the picker is open.
            tpStartTime.visibility = if (tpStartTime.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            ivStartTime.rotation = if (tpStartTime.visibility == View.VISIBLE) 180f else 0f
        }
        tpStartTime.mListener = object: HGTimePicker.OnTimeSetListener {
            override fun onTimeSet(hour: Int, minute: Int) {
                // The !! relies on onCreate having either set editedItem or dismissed the page.
                editedItem!!.startHour = hour
                editedItem!!.startMinute = minute
                refreshView()
            }
        }
        rlEndTime.setOnClickListener {
            // Same toggle for the end-time picker.
            tpEndTime.visibility = if (tpEndTime.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            ivEndTime.rotation = if (tpEndTime.visibility == View.VISIBLE) 180f else 0f
        }
        tpEndTime.mListener = object: HGTimePicker.OnTimeSetListener {
            override fun onTimeSet(hour: Int, minute: Int) {
                editedItem!!.endHour = hour
                editedItem!!.endMinute = minute
                refreshView()
            }
        }
    }

    fun refreshView() {
        // The device is fetched again on each refresh, so saveTariff checks against the current
        // stored tariff list.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
        // Position 0 is the base tariff, so its start and end times are hidden.
        if (position == 0) {
            llTime.visibility = View.GONE
        } else {
            llTime.visibility = View.VISIBLE
        }
        editedItem?.let {
            tpStartTime.setDisplayedTime(it.startHour, it.startMinute)
            tpEndTime.setDisplayedTime(it.endHour, it.endMinute)

            if (use12Hour) {
                tvStartTime.text = it.getStartTime(true)
            } else {
                tvStartTime.text = it.getStartTime(false)
            }
            if (use12Hour) {
                tvEndTime.text = it.getEndTime(true)
            } else {
                tvEndTime.text = it.getEndTime(false)
            }

            val currencySymbol = CurrencyManager.getCurrencySymbol()
            // For example, the symbol "$" and a tariff of 0.25 give "$/kWh  0.25".
            tvTariff.text = "$currencySymbol/kWh  ${it.tariff}"
        }
    }

    /**
     * Validates the edited time range (except at position 0), writes the item into the device's
     * tariff and sends the device parameters; if a check fails, a toast is shown and nothing is
     * sent.
     */
    fun saveTariff() {
        var b = true
        var tariffParam: TariffBean? = null
        if (position != 0) {
            // Equal start and end, such as 08:00 to 08:00, is rejected as an empty range.
            if (editedItem?.startHour == editedItem?.endHour && editedItem?.startMinute == editedItem?.endMinute) {
                b = false
            }
            if (!b) {
                AppUtils.showToast("开始和结束时间不能一样11111")
                return
            }
            editedItem?.let {
                // Items from index 1 upward are compared, and the item's own index is skipped;
                // with no device the list is empty and nothing conflicts.
                val tariffItems = mainDevice?.getTariff()?.getTariffItems() ?: arrayListOf()
                if (tariffItems.size > 1) {
                    for (i in 1..<tariffItems.size) {
                        if (i != position) {
                            // Times are converted to minutes of the day; for example, 22:00 to
                            // 02:00 gives 1320 and 120, and the end is lifted to 1560.
                            val selfStartTime = it.startHour * 60 + it.startMinute
                            var selfEndTime = it.endHour * 60 + it.endMinute
                            if (selfEndTime < selfStartTime) selfEndTime += 1440

                            val otherItem = tariffItems[i]
                            var otherStartTime = otherItem.startHour * 60 + otherItem.startMinute
                            var otherEndTime = otherItem.endHour * 60 + otherItem.endMinute
                            if (otherEndTime < otherStartTime) otherEndTime += 1440

                            // times are minutes of the day; a range may run past midnight (1440)
                            if (selfStartTime in otherStartTime..<otherEndTime) {
                                // Four half-open tests: self starts or ends inside the other, or
                                // the other starts or ends inside self. For example, self 540–600
                                // against other 570–660 fails because 570 lies in 540..<600.
                                // Starting exactly at the other's end, as in 09:00 after
                                // 08:00–09:00, passes.
                                b = false
                            }
                            else if ((otherStartTime + 1) <= selfEndTime && selfEndTime <= otherEndTime) {
                                b = false
                            }
                            else if (otherStartTime in selfStartTime..<selfEndTime) {
                                b = false
                            }
                            else if (otherEndTime in (selfStartTime + 1)..selfEndTime) {
                                b = false
                            }

                            // A range that wraps past midnight is also compared after midnight:
                            // self 22:00–02:00 ends at 120 past midnight, so another range
                            // starting at 01:00 (60) conflicts.
                            if (selfEndTime > 1440) {
                                if (otherStartTime < selfEndTime - 1440) {
                                    b = false
                                }
                            }
                            // Mirror case, used when the other range wraps past midnight.
                            if (otherEndTime > 1440) {
                                if (selfStartTime < otherEndTime - 1440){
                                    b = false
                                }
                            }

                            // The first conflict ends the loop.
                            if (!b) {
                                break
                            }
                        }
                    }
                }
            }
            if (!b) {
                AppUtils.showToast("区间时间不能和其他区间时间重复1111")
                return
            }
        }

        // The item is written at its position into the tariff of mainDevice.copy(); saving
        // position 0 also sets tariffType to 1.
        val device = mainDevice?.copy()
        tariffParam = device?.getTariff()
        editedItem?.let {
            tariffParam?.setTariffItem(position, it)
            if (position == 0) {
                tariffParam?.tariffType = 1
            }
        }
        if (tariffParam != null) {
            device?.setTariff(tariffParam)
        }

        // Missing home id, iotId or param values are sent as empty strings.
        presenter.setDevice(Business.mHome?.hid ?: "", mainDeviceId, device?.iotId ?: "", device?.param ?: "")
    }

    /**
     * These views are bound in initData; because they are lateinit, touching them earlier throws.
     */
    private lateinit var btnBack: ImageButton
    private lateinit var btnSave: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var rlTariff: RelativeLayout
    private lateinit var tvTariffTitle: TextView
    private lateinit var tvTariff: TextView
    private lateinit var llTime: LinearLayout
    private lateinit var rlStartTime: RelativeLayout
    lateinit var ivStartTime: ImageView
    private lateinit var tvStartTimeTitle: TextView
    lateinit var tvStartTime: TextView
    lateinit var tpStartTime: HGTimePicker
    private lateinit var rlEndTime: RelativeLayout
    lateinit var ivEndTime: ImageView
    private lateinit var tvEndTimeTitle: TextView
    lateinit var tvEndTime: TextView
    lateinit var tpEndTime: HGTimePicker
}
