/*
 * Shows scanned BLE devices during automatic adding and redraws each row from its pairing state.
 * The constructor wraps each given BleAutoDeviceBean in a DeviceBean, and after that only items is
 * read. Callers report progress through updateState, which stores the new state and device info
 * and triggers a redraw. getView then picks the text, progress, icons and click actions from the
 * state's ordinal. A failure recorded by updateState reaches listener.showAddFailure once, the
 * next time that row is drawn, through the shared failedPosition field.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import addauto.wifi.AddAutoDeviceHandler
import app.text2.ViewUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import click.setClickListenerOrClear
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.bumptech.glide.Glide
import java.util.Locale
import com.lorrotor.ralnolix.api.http.glide.checkLoad

class AddAutoMainDeviceAdapter(
    private val context: Context,
    list: ArrayList<BleAutoDeviceBean>,
) :
    BaseAdapter() {

    /**
     * Row whose failure still has to be reported to listener; -1 means none. Only one row is held,
     * so a later updateState on any row can overwrite it if the failed row has not been redrawn
     * yet.
     */
    private var failedPosition: Int = -1
    /**
     * Both colors are read from the UI config once, at construction, so later config changes do
     * not reach this adapter.
     */
    private val alarmColor: Int = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb

    private val secondaryColor: Int = UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon.colorBean.argb

    val items = ArrayList<DeviceBean>()

    var listener: AddAutoDeviceHandler? = null

    /**
     * Entries are wrapped in input order, so positions in items match those in the list given to
     * the constructor.
     */
    init {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val deviceBean = iterator.next()
            items.add(
                DeviceBean(
                    deviceBean
                )
            )
        }
    }

    override fun getItem(position: Int): DeviceBean {
        return items[position]
    }

    /**
     * Rows whose current type is AddAutoState.ADD_SUC are ignored, so a finished row cannot
     * change. Otherwise failedPosition becomes position only on a change into ADD_FAIL. A row that
     * already has ADD_FAIL and gets it again clears it to -1, and so does any other state. A
     * position outside items throws from getItem.
     */
    fun updateState(item: BleAutoDeviceBean, position: Int, state: AddAutoState) {
        val type = getItem(position).type
        if (type == AddAutoState.ADD_SUC) {
        } else {
            failedPosition = if (state != AddAutoState.ADD_FAIL || type == state) {
                -1
            } else {
                position
            }
            getItem(position).apply {
                this.type = state
                this.deviceInfo = item
            }
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses convertView and its DeviceViewHolder tag when one is given. A recycled row may still
     * show another state, so every view property that a state branch changes is either reset or
     * set again.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val deviceBean = getItem(position)
        val view: View
        val viewHolder: DeviceViewHolder
        if (convertView == null) {
            view = ViewUtils.inflateView(
                context,
                R.layout.item_scan_auto,
                parent,
                false,
                "inflate(...)"
            )
            viewHolder = DeviceViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as DeviceViewHolder
        }
        val actionButton = viewHolder.actionButton
        val statusIcon = viewHolder.statusIcon
        val progress = viewHolder.progress
        val subValueView = viewHolder.subValueView
        val auxIcon = viewHolder.auxIcon
        val icon = viewHolder.icon
        val container = viewHolder.container
        val nameView = viewHolder.nameView
        val root = viewHolder.root
        // The model image and model name are used only when both pCode and modCode are set;
        // otherwise the unknown icon is shown.
        val pCode = deviceBean.deviceInfo.bleDeviceInfo.pCode
        var s = ""
        var deviceName: String
        if (pCode != null && deviceBean.deviceInfo.bleDeviceInfo.modCode != null) {
            val rawModel = GlobalModelCache.utils.findAndBindModelCode(
                deviceBean.deviceInfo.bleDeviceInfo.modCode ?: 0
            )
            checkLoad(
                Glide.with(context),
                rawModel?.realImage
            )
                .placeholder(R.mipmap.device_icon_unknown)
                .into(icon)
            deviceName = deviceBean.deviceInfo.deviceName
            // An empty device name falls back to a non-empty displayModel, then to model, then to
            // an empty string. For example, displayModel "" and model "A" give "A", and a null
            // rawModel leaves the name empty.
            if (deviceName.length == 0) {
                val displayModel = rawModel?.displayModel
                if (rawModel == null || displayModel == null || displayModel.length <= 0) {
                    if (rawModel != null) {
                        val model = rawModel.model
                        if (model != null) {
                            s = model
                        }
                    }
                } else {
                    s = displayModel
                }
                deviceName = s
            }
        } else {
            icon.setImageResource(R.mipmap.device_icon_unknown)
            // Without codes, only a device advertising the name "ralnolix_ble" gets the gateway
            // label; others get an empty name.
            if (deviceBean.deviceInfo.bleDeviceInfo.name == "ralnolix_ble") {
                s = LocaleText.getText(StringKey.DEVICE_TYPE_GATEWAY)
            }
            deviceName = s
        }
        nameView.text = deviceName
        try {
            // Any exception in this block, including a null address reaching !!, skips setting
            // valueView, which then keeps its previous text.
            var address: String? = deviceBean.deviceInfo.bleDeviceInfo.bleDevice.bluetoothDevice.address
            if (deviceBean.deviceInfo.isGateWay) {
                // The gateway's shown address is the BLE address with the last byte lowered by 2
                val hexString = address!!.substring(address.length - 2).toInt(16) - 2
                val num = hexString.toString(16)
                if (num.length == 1) {
                    s = "0" + hexString.toString(16)
                } else {
                    s = hexString.toString(16)
                }
                val substring = address.substring(0, address.length - 2)
                val locale = Locale.ENGLISH
                address = (substring + s).uppercase(locale)
            }
            viewHolder.valueView.text = address.toString()
        } catch (e: Exception) {
        }
        // These are reset before the branch: the status icon and aux icon are hidden, the text
        // takes the secondary color, the action button loses its filter, and auxIcon and
        // subValueView lose their clicks. Only the branches that need them turn them back on.
        statusIcon.visibility = View.GONE
        subValueView.setTextColor(secondaryColor)
        auxIcon.visibility = View.GONE
        actionButton.clearColorFilter()
        setClickListenerOrClear(auxIcon, null)
        setClickListenerOrClear(subValueView, null)
        // An ordinal above 9 throws NoWhenBranchMatchedException, so any new AddAutoState constant
        // needs its own branch here.
        when (deviceBean.type.ordinal) {
            0 -> {
                progress.clearAnimation()
                container.visibility = View.GONE
                actionButton.visibility = View.VISIBLE
                subValueView.text = LocaleText.getText(StringKey.AUTO_PAIRING_CLICK_ADD)
                actionButton.setImageResource(R.mipmap.icon_add)
                setClickListenerOrClear(root, AddAutoClickAction(this, position, 0))
                UiConfigUtils.applyColorFilter(
                    actionButton,
                    UiConfigHolder.getUiConfig().imageStyle.img_theme
                )
            }

            // Ordinals 1 to 7 all show the adding text and the progress container, hide the action
            // button and use root action code 3.
            3, 1, 2, 4, 5, 6, 7 -> {
                subValueView.text = LocaleText.getText(StringKey.AUTO_PAIRING_ADDING)
                actionButton.visibility = View.GONE
                container.visibility = View.VISIBLE
                // Each ordinal sets a fixed progress fraction, rising from 0.0 at 1 to 0.9 at 7;
                // the outer branch never lets the else case run.
                when (deviceBean.type.ordinal) {
                    1 -> progress.setPercent(0.0f)
                    2 -> progress.setPercent(0.2f)
                    3 -> progress.setPercent(0.3f)
                    4 -> progress.setPercent(0.4f)
                    5 -> progress.setPercent(0.5f)
                    6 -> progress.setPercent(0.7f)
                    7 -> progress.setPercent(0.9f)
                    else -> {
                    }
                }
                setClickListenerOrClear(root, AddAutoClickAction(this, position, 3))
            }

            // Ordinal 8 shows the success text, the status icon and icon_right tinted with the
            // secondary style, and uses root action code 1.
            8 -> {
                progress.clearAnimation()
                container.visibility = View.GONE
                actionButton.visibility = View.VISIBLE
                statusIcon.visibility = View.VISIBLE
                subValueView.text = LocaleText.getText(StringKey.AUTO_PARING_ADD_SUC)
                actionButton.setImageResource(R.mipmap.icon_right)
                UiConfigUtils.applyColorFilter(
                    actionButton,
                    UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
                )
                setClickListenerOrClear(root, AddAutoClickAction(this, position, 1))
            }

            // Ordinal 9 shows the text in the alarm color. errorCode 4 and 5 get their own
            // messages, and null or any other value gets the general failure text.
            9 -> {
                progress.clearAnimation()
                container.visibility = View.GONE
                actionButton.visibility = View.VISIBLE
                subValueView.setTextColor(alarmColor)
                val errorCode = deviceBean.deviceInfo.errorCode
                if (errorCode != null && errorCode == 4) {
                    subValueView.text =
                        LocaleText.getText(StringKey.AUTO_PAIRING_FAIL_WEAK_SIGNAL)
                } else if (errorCode != null && errorCode == 5) {
                    subValueView.text =
                        LocaleText.getText(StringKey.AUTO_PAIRING_ADD_TIMEOUT)
                } else {
                    subValueView.text = LocaleText.getText(StringKey.AUTO_PAIRING_ADD_FAIL)
                }
                auxIcon.visibility = View.VISIBLE
                actionButton.setImageResource(R.mipmap.icon_add)
                // The failure is reported once: resetting failedPosition keeps later redraws of
                // the same row from calling showAddFailure again.
                if (failedPosition == position) {
                    val addAutoDeviceHandler = listener
                    if (addAutoDeviceHandler != null) {
                        addAutoDeviceHandler.showAddFailure(
                            position,
                            deviceBean.deviceInfo.errorCode,
                            deviceBean.deviceInfo.connectFlag
                        )
                    }
                    failedPosition = -1
                }
                UiConfigUtils.applyColorFilter(
                    actionButton,
                    UiConfigHolder.getUiConfig().imageStyle.img_theme
                )
                // subValueView and auxIcon get separate DeviceFailClickAction handlers with codes
                // 0 and 1, and the root gets action code 2.
                setClickListenerOrClear(subValueView, DeviceFailClickAction(deviceBean, this, position, 0))
                setClickListenerOrClear(auxIcon, DeviceFailClickAction(deviceBean, this, position, 1))
                setClickListenerOrClear(root, AddAutoClickAction(this, position, 2))
            }

            else -> throw NoWhenBranchMatchedException()
        }
        return view
    }
}
