/*
 * Binds a list of device summaries into rows or grid cells, with an optional trailing add cell,
 * and sets each row's image, title, status text and status icons from the device's model codes and
 * live state. reload copies devices into items and may append an add entry whose index is -1.
 * getItemViewType uses that marker to choose between the add holder and the device holder.
 * onCreateViewHolder picks grid or list layouts from the layout manager captured in
 * onAttachedToRecyclerView, so the adapter must be attached before holders are created. Device
 * state is read from Business during binding rather than stored here.
 */
package app.plan

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble2.ActionDispatcher
import app.device2.ProductModels
import app.device4.DeviceSummary
import app.bundle.BundleUtils
import app.text.TextReplace
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.WarningBean
import com.bumptech.glide.Glide
import java.math.BigDecimal

/**
 * Adapter for mixed device and add-cell rows; showAddItem is read only by reload, so changing it
 * takes effect on the next reload.
 */
class DeviceSummaryAdapter(
    val context: Context,
    list: ArrayList<DeviceSummary>,
    var showAddItem: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only when the RecyclerView has a layout manager at attach time; onCreateViewHolder reads
     * it to choose grid or list layouts.
     */
    lateinit var mLayoutManager: RecyclerView.LayoutManager
    /**
     * Holds the click callback for this adapter; clicks are wired per holder at the end of
     * onBindViewHolder.
     */
    var listener: OnItemClickListener? = null

    /** Gets a click on a device row, or on the add cell. */
    interface OnItemClickListener {
        /**
         * position is the adapter position of the clicked row and device is its summary.
         */
        fun onItemClick(position: Int, device: DeviceSummary)
        /**
         * Has no arguments because the add cell carries no device of its own.
         */
        fun onAddClick()
    }
    /**
     * Source list for reload; editing it changes nothing on screen until reload copies it into
     * items again.
     */
    var devices: ArrayList<DeviceSummary> = list
    /**
     * The list the adapter actually shows: devices in order, then the add entry if one was
     * appended.
     */
    val items = ArrayList<DeviceSummary>()

    /**
     * The count comes from items, not devices, so it is zero until reload has run.
     */
    override fun getItemCount() = items.size

    /**
     * An index of -1 marks the add entry, which gets view type -2; every other entry gets -1. For
     * example, with three devices and showAddItem true, position 3 returns -2.
     */
    override fun getItemViewType(position: Int) = if (items[position].index == -1) -2 else -1

    /**
     * Captures the layout manager so onCreateViewHolder can tell grid from list; a RecyclerView
     * without a manager leaves the field unset.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val lm = recyclerView.layoutManager
        if (lm != null) {
            this.mLayoutManager = lm
        }
    }

    /**
     * Binds one row. A device holder is reset, then one branch sets its icons and text from the
     * product code and the online state. An add holder gets its title from the main device's
     * product. Both then get the same click wiring.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceSummaryHolder) {
            val summary = items[position]
            val modelCode = summary.modelCode
            val pCode = summary.pCode
            // A null product means no model entry was found, and the default image is used
            // instead.
            val product = GlobalModelUtils.findAndBindModelCode(modelCode)

            // The placeholder shows while Glide loads realImage; checkLoad comes from the
            // project's Glide extensions.
            if (product != null) {
                val requestManager = Glide.with(this.context)
                requestManager.checkLoad(product.realImage)
                    .placeholder(R.mipmap.default_device)
                    .into(holder.iconView)
            } else {
                holder.iconView.setImageResource(R.mipmap.default_device)
            }

            val modeIcon = holder.modeIcon
            val powerIcon = holder.powerIcon
            val batteryIcon = holder.batteryIcon
            val wifiIcon = holder.wifiIcon
            val bottomIcon = holder.bottomIcon
            val statusIcon = holder.statusIcon
            val rightIcon = holder.rightIcon
            val timerIcon = holder.timerIcon
            val lockIcon = holder.lockIcon
            val contentText = holder.subtitleView
            val titleText = holder.titleView
            val name = summary.name
            // An empty custom name falls back to the product's model name.
            titleText.text = if (name.isEmpty()) summary.modelName else name
            val rootLayout = holder.rowLayout

            // Hides every child of the row layout first, because recycled holders keep the
            // visibility set by an earlier bind; each branch below then shows only the icons that
            // apply.
            for (i in 0 until rootLayout.childCount) {
                val child = rootLayout.getChildAt(i)
                if (child == null) {
                    throw java.lang.IndexOutOfBoundsException("Index: $i, Size: ${rootLayout.childCount}")
                }
                child.visibility = View.GONE
            }

            // Clears any status text left over from an earlier bind. The later branches that set
            // text only when it is empty rely on this.
            contentText.setText("")

            // The first branch handles every pCode except these three. The else branch then tells
            // the remaining rows apart by modelCode.
            val gatewayModel = ProductModels.gatewayHwg023Wrf
            if (pCode != gatewayModel.pCode
                && pCode != ProductModels.thermostatHtv124Lt.pCode
                && pCode != ProductModels.gatewayHwg040Wlbrf.pCode
            ) {
                // Offline here means the main device panel is missing or not taken on; the row
                // counts as online only if isTakeOn2() is also true.
                val mainDevice = Business.getMainDevicePanel(Business.deviceList, summary.mainId)
                val isOffline = mainDevice == null || !mainDevice.isTakeOn
                // Excludes four thermostats, which fall to the last else branch. That branch shows
                // the water leak, timer and water shortage icons.
                if (pCode != ProductModels.thermostatHtv103Frf.pCode
                    && pCode != ProductModels.thermostatHtv203Frf.pCode
                    && pCode != ProductModels.thermostatHtv0540Frf.pCode
                    && pCode != ProductModels.thermostatHtv0542Frf.pCode
                ) {
                    // This shape repeats in most sensor branches: a timer icon when battery is 3,
                    // and online text plus a lock icon when battery is 2. Otherwise the branch
                    // shows rightIcon and offline text.
                    if (pCode == ProductModels.sensorHcs008Frf.pCode) {
                        if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                        if (!isOffline && summary.isTakeOn2()) {
                            contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                            if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                        } else {
                            rightIcon.visibility = View.VISIBLE
                            BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                        }
                    } else if (pCode == ProductModels.panelHtp115Frf.pCode) {
                        if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                        // Unlike the plain sensor branch, this panel also shows wifiIcon on water
                        // shortage and powerIcon when chargeStatus is positive while online.
                        if (summary.hasWaterShortage()) wifiIcon.visibility = View.VISIBLE

                        if (!isOffline && summary.isTakeOn2()) {
                            contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                            if (summary.battery == 2) lockIcon.visibility = View.VISIBLE

                            if (summary.chargeStatus > 0) powerIcon.visibility = View.VISIBLE
                        } else {
                            rightIcon.visibility = View.VISIBLE
                            BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                        }
                    } else if (pCode != ProductModels.sensorHcs021Frf.pCode &&
                        pCode != ProductModels.sensorHcs005Frf.pCode) {
                        // These three models take the shared else branch further down, which uses
                        // topIcon and leftIcon for online and offline instead of rightIcon.
                        if (pCode != ProductModels.thermostatHtv124B.pCode &&
                            pCode != ProductModels.thermostatHtv210B.pCode &&
                            pCode != ProductModels.acHic406B.pCode) {
                            // This sensor adds a status icon driven by the weather sub-device's
                            // freeze warning, on top of the common online and offline handling.
                            if (pCode == ProductModels.sensorHcs666FrfX.pCode) {
                                if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                                if (!isOffline && summary.isTakeOn2()) {
                                    contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                                } else {
                                    rightIcon.visibility = View.VISIBLE
                                    BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                                }

                                // Looks up the sub-device by main id and this summary's index. It
                                // may be null, and then isWeatherHub is false.
                                val subDevice = Business.getSubDevice(summary.mainId, summary.index)
                                // True only when a sub-device exists and its modelCode is one of
                                // the six listed models.
                                val isWeatherHub = (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs014Arf.modelCode) ||
                                        (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs888ArfV1.modelCode) ||
                                        (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs0600Arf.modelCode) ||
                                        (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs802Arf.modelCode) ||
                                        (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs015Arf.modelCode) ||
                                        (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs015ArfPlus.modelCode)

                                // Falls back to an empty param when there is no sub-device or it
                                // returns null, so getWarningBeanByParam always receives a
                                // non-null string.
                                var weatherParam = ""
                                if (subDevice != null) {
                                    val param = subDevice.getWeatherSensorWarningParam()
                                    if (param != null) {
                                        weatherParam = param
                                    }
                                }
                                val warningBean = WarningBean.getWarningBeanByParam(weatherParam)

                                // The status icon is evaluated only when online. When offline it
                                // stays hidden from the reset above.
                                if (!isOffline && summary.isTakeOn2()) {
                                    // Reads the panel for this sub-device index. A null panel
                                    // leaves the status icon hidden.
                                    val weatherPanel = Business.getSubDevicePanel(
                                        Business.deviceList, summary.mainId, summary.index, 1, 0
                                    )
                                    if (weatherPanel != null) {
                                        // Three exact temperature values are handled before any
                                        // comparison. 5000 and 32767 always hide the icon. -32768
                                        // shows it when freeze warning is on and the device is a
                                        // weather hub.
                                        if (weatherPanel.displayTemperature == 5000.0f) {
                                            statusIcon.visibility = View.GONE
                                        } else if (weatherPanel.displayTemperature == 32767.0f) {
                                            statusIcon.visibility = View.GONE
                                        } else if (weatherPanel.displayTemperature == -32768.0f) {
                                            if (warningBean.isFreezeOn && isWeatherHub) {
                                                statusIcon.visibility = View.VISIBLE
                                            } else {
                                                statusIcon.visibility = View.GONE
                                            }
                                        } else {
                                            // Both values are built from their string form, which
                                            // avoids the binary expansion that BigDecimal(Float)
                                            // would carry. Both then go through scaleToFloat with
                                            // the same arguments, so the comparison is like for
                                            // like.
                                            val tempValue = BundleUtils.scaleToFloat(BigDecimal(weatherPanel.displayTemperature.toString()), 1, 4, "toString(...)")
                                            val freezeTemp = BundleUtils.scaleToFloat(BigDecimal(warningBean.displayFreezeTemp.toString()), 1, 4, "toString(...)")
                                            // The icon shows only at or below the freeze
                                            // threshold. For example, with freeze on and a weather
                                            // hub, 2.5 against 3.0 shows it, and 3.5 against 3.0
                                            // hides it.
                                            if (warningBean.isFreezeOn && isWeatherHub && tempValue <= freezeTemp) {
                                                statusIcon.visibility = View.VISIBLE
                                            } else {
                                                statusIcon.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                            } else if (pCode == ProductModels.sensorHcs0530Tho.pCode) {
                                if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                                if (!isOffline && summary.isTakeOn2()) {
                                    contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                                } else {
                                    rightIcon.visibility = View.VISIBLE
                                    BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                                }
                            } else if (pCode == ProductModels.sensorHcs016Arf.pCode) {
                                if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                                if (summary.hasWaterLeak()) batteryIcon.visibility = View.VISIBLE
                                if (!isOffline && summary.isTakeOn2()) {
                                    contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                                } else {
                                    rightIcon.visibility = View.VISIBLE
                                    BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                                }
                            } else if (pCode == ProductModels.sensorTelroVex.pCode) {
                                if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                                if (!isOffline && summary.isTakeOn2()) {
                                    contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                                } else {
                                    rightIcon.visibility = View.VISIBLE
                                    BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                                }
                            } else if (pCode == ProductModels.sensorHcs003Frf.pCode) {
                                // These last two sensors skip the timer icon and have only the
                                // online and offline handling. Any other pCode reaching this chain
                                // sets no icons or text.
                                if (!isOffline && summary.isTakeOn2()) {
                                    contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                                } else {
                                    rightIcon.visibility = View.VISIBLE
                                    BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                                }
                            } else if (pCode == ProductModels.sensorHcs027Arf.pCode) {
                                if (!isOffline && summary.isTakeOn2()) {
                                    contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                                } else {
                                    rightIcon.visibility = View.VISIBLE
                                    BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                                }
                            }
                        } else {
                            // For the three models excluded above, this shows the same water leak,
                            // timer and water shortage icons as the thermostat branch.
                            if (summary.hasWaterLeak()) batteryIcon.visibility = View.VISIBLE
                            if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                            if (summary.hasWaterShortage()) wifiIcon.visibility = View.VISIBLE
                            // The zone alarm icon is limited to acHic406B, even though the other
                            // two models share this branch.
                            if (pCode == ProductModels.acHic406B.pCode && summary.hasZoneAlarm()) {
                                modeIcon.visibility = View.VISIBLE
                            }
                            // Online uses topIcon and offline uses leftIcon here, whereas the
                            // sensor branches use rightIcon for offline.
                            if (!isOffline && summary.isTakeOn2()) {
                                holder.topIcon.visibility = View.VISIBLE
                                contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                                if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                            } else {
                                holder.leftIcon.visibility = View.VISIBLE
                                BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                            }
                        }
                    } else {
                        if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                        if (!isOffline && summary.isTakeOn2()) {
                            contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                            if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                        } else {
                            rightIcon.visibility = View.VISIBLE
                            BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                        }
                    }
                } else {
                    // This branch is the one for the four thermostats excluded earlier.
                    if (summary.hasWaterLeak()) batteryIcon.visibility = View.VISIBLE
                    if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                    if (summary.hasWaterShortage()) wifiIcon.visibility = View.VISIBLE

                    if (!isOffline && summary.isTakeOn2()) {
                        contentText.setText(TextReplace.replace(LocaleText.getText(StringKey.STATUS_ONLINE), "\n", ""))
                        if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                    } else {
                        rightIcon.visibility = View.VISIBLE
                        BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                    }
                }
            } else if (modelCode != gatewayModel.modelCode
                && modelCode != ProductModels.gatewayHwg009Bw.modelCode
                && modelCode != ProductModels.gatewayHwg023WbrfV2.modelCode
                && modelCode != ProductModels.gatewayHwg023WrfV6.modelCode
                && modelCode != ProductModels.gatewayHwg043Wb.modelCode
                && modelCode != ProductModels.gatewayHwg040Wlbrf.modelCode
            ) {
                // Thermostats in this list go to the else branch with water, charge and alert
                // icons. Other models are judged by their first sub-device panel.
                if (modelCode != ProductModels.thermostatHtv143Wrfe.modelCode
                    && modelCode != ProductModels.thermostatHtv143WrfeV7.modelCode
                    && modelCode != ProductModels.thermostatHtv124Lt.modelCode
                    && modelCode != ProductModels.thermostatHtp149W.modelCode
                    && modelCode != ProductModels.thermostatHtp159W.modelCode
                ) {
                    // The first sub-device panel decides which status icons apply
                    val subDevicePanel = Business.getSubDevicePanel(Business.deviceList, summary.mainId, 1, 1, 0)
                    // Null when there is no panel, and then none of the pCode checks below match,
                    // so the row keeps its hidden icons and empty text.
                    val panelPCode = subDevicePanel?.pCode
                    if (panelPCode == ProductModels.HCS596WB.pCode
                        || panelPCode == ProductModels.HWS616WBV1.pCode
                        || panelPCode == ProductModels.HIC1200LT.pCode
                    ) {
                        if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                        // In these panel branches, offline shows bottomIcon. The status text is
                        // set only when the field is still empty, which it is after the reset
                        // above.
                        if (!summary.isTakeOn2()) {
                            bottomIcon.visibility = View.VISIBLE
                            val status = contentText.text.toString()
                            if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                        } else {
                            val status = contentText.text.toString()
                            if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_ONLINE, "\n", " ", contentText)
                            if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                        }
                    } else if (panelPCode == ProductModels.HWS616WRF.pCode) {
                        if (!summary.isTakeOn2()) {
                            bottomIcon.visibility = View.VISIBLE
                            val status = contentText.text.toString()
                            if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                        } else {
                            val status = contentText.text.toString()
                            if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_ONLINE, "\n", " ", contentText)
                            if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                        }
                    } else if (panelPCode == ProductModels.sensorHic801W279.pCode) {
                        // The labelled run lets the model check return early without leaving
                        // onBindViewHolder, so the click wiring at the end still runs.
                        run sensorPanel@{
                            // Non-HIC1200W panels must have one of the three sensorHic801 model
                            // codes, or the row stays with no icons or text. HIC1200W panels skip
                            // this check.
                            if (!ProductModels.isHic1200WPanel(modelCode)) {
                                val panelModelCode = subDevicePanel!!.modelCode
                                if (panelModelCode != ProductModels.sensorHic801W279.modelCode
                                    && panelModelCode != ProductModels.sensorHic801W299.modelCode
                                    && panelModelCode != ProductModels.sensorHic801W300.modelCode
                                ) {
                                    return@sensorPanel
                                }
                            }
                            if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                            if (summary.hasZoneAlarm()) modeIcon.visibility = View.VISIBLE
                            if (!summary.isTakeOn2()) {
                                bottomIcon.visibility = View.VISIBLE
                                val status = contentText.text.toString()
                                if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                            } else {
                                val status = contentText.text.toString()
                                if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_ONLINE, "\n", " ", contentText)
                                if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    if (summary.hasWaterLeak()) batteryIcon.visibility = View.VISIBLE
                    if (summary.battery == 3) timerIcon.visibility = View.VISIBLE
                    if (summary.hasWaterShortage()) wifiIcon.visibility = View.VISIBLE

                    // HTV124LT marks offline with topIcon, while the other thermostats here use
                    // bottomIcon.
                    if (!summary.isTakeOn2()) {
                        if (pCode == ProductModels.thermostatHtv124Lt.pCode) {
                            holder.topIcon.visibility = View.VISIBLE
                        } else {
                            bottomIcon.visibility = View.VISIBLE
                        }
                        val status = contentText.text.toString()
                        if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", " ", contentText)
                    } else {
                        val status = contentText.text.toString()
                        if (status.isEmpty()) BundleUtils.setLocalizedText(StringKey.STATUS_ONLINE, "\n", " ", contentText)
                        if (summary.battery == 2) lockIcon.visibility = View.VISIBLE

                        // chargeStatus 1 shows alertIcon and any larger value shows powerIcon, so
                        // only one of them can appear. Zero or a negative value shows neither.
                        val chargeStatus = summary.chargeStatus
                        if (chargeStatus == 1) holder.alertIcon.visibility = View.VISIBLE
                        else if (chargeStatus > 0) powerIcon.visibility = View.VISIBLE
                    }
                }
            } else {
                // Gateway rows. Here the offline text replaces the newline with an empty string,
                // where other branches use a space.
                if (summary.battery == 3) timerIcon.visibility = View.VISIBLE

                if (!summary.isTakeOn2()) {
                    bottomIcon.visibility = View.VISIBLE
                    val status = contentText.text.toString()
                    if (status.isEmpty()) {
                        BundleUtils.setLocalizedText(StringKey.STATUS_OFFLINE, "\n", "", contentText)
                    }
                } else {
                    val status = contentText.text.toString()
                    if (status.isEmpty()) {
                        BundleUtils.setLocalizedText(StringKey.STATUS_ONLINE, "\n", " ", contentText)
                    }
                    if (summary.battery == 2) lockIcon.visibility = View.VISIBLE
                }
            }
        } else if (holder is HeaderViewHolder) {
            // The add entry still carries the mainId set by reload, which is used to find the main
            // device whose product picks the title.
            val summary = items[position]
            val mainId = summary.mainId
            val mainDevice = Business.getMainDevice(mainId)
            // Stays 0 when there is no main device, and that 0 is what is passed to
            // findAndBindModelCode.
            var mainModelCode: Int = 0
            if (mainDevice != null) {
                mainModelCode = mainDevice.modelCode
            }
            // Without a product the title is the generic add device text.
            val mainProduct = GlobalModelUtils.findAndBindModelCode(mainModelCode)
            if (mainProduct == null) {
                holder.titleText.text = LocaleText.getText(StringKey.ADD_DEVICE)
            } else {
                val defaultSubDevices = mainProduct.defaultSubDevice
                // An empty or null default sub-device list also gives the add device title, so the
                // indexed reads below run only on a non-empty list.
                if (defaultSubDevices != null && !defaultSubDevices.isEmpty()) {
                    val defaultSubDevices = mainProduct.defaultSubDevice
                    // The first default sub-device decides the title. Any of the three
                    // sensorHic801 models gives the add sensor text.
                    val defaultSubDevice = if (defaultSubDevices != null) defaultSubDevices[0] else null
                    if (defaultSubDevices != null && defaultSubDevice != null &&
                        defaultSubDevice.modelCode == ProductModels.sensorHic801W279.modelCode) {
                        holder.titleText.text = LocaleText.getText(StringKey.ADD_SENSOR)
                    } else {
                        val defaultSubDevices = mainProduct.defaultSubDevice
                        val defaultSubDevice = if (defaultSubDevices != null) defaultSubDevices[0] else null
                        if (defaultSubDevices != null && defaultSubDevice != null &&
                            defaultSubDevice.modelCode == ProductModels.sensorHic801W300.modelCode) {
                            holder.titleText.text = LocaleText.getText(StringKey.ADD_SENSOR)
                        } else {
                            val defaultSubDevices = mainProduct.defaultSubDevice
                            val defaultSubDevice = if (defaultSubDevices != null) defaultSubDevices[0] else null
                            if (defaultSubDevices != null && defaultSubDevice != null &&
                                defaultSubDevice.modelCode == ProductModels.sensorHic801W299.modelCode) {
                                holder.titleText.text = LocaleText.getText(StringKey.ADD_SENSOR)
                            } else {
                                // If no default sub-device matched, HIC1200W main devices still
                                // get the add sensor title. The check uses the main device's code,
                                // which is null when there is no main device.
                                val mainDeviceCode = mainDevice?.modelCode
                                if (ProductModels.isHic1200WPanel(mainDeviceCode)) {
                                    holder.titleText.text = LocaleText.getText(StringKey.ADD_SENSOR)
                                } else {
                                    holder.titleText.text = LocaleText.getText(StringKey.ADD_DEVICE)
                                }
                            }
                        }
                    }
                } else {
                    holder.titleText.text = LocaleText.getText(StringKey.ADD_DEVICE)
                }
            }
        }

        // Both holder types get the same ActionDispatcher with this adapter and the holder, set on
        // every bind so a recycled view is rewired to its new row.
        val itemView = holder.itemView
        ViewUtils.setClickListener(
            itemView,
            ActionDispatcher(4, this, holder)
        )
    }

    /**
     * viewType -2, the add entry, inflates an add layout and any other value inflates a device
     * layout. Each has a grid and a list version chosen by the captured layout manager.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(this.context)
        return if (viewType == -2) {
            if (this.mLayoutManager is GridLayoutManager) {
                HeaderViewHolder(inflater.inflate(R.layout.list_cell_add_device_grid, parent, false))
            } else {
                HeaderViewHolder(inflater.inflate(R.layout.list_item_add_device, parent, false))
            }
        } else {
            if (this.mLayoutManager is GridLayoutManager) {
                DeviceSummaryHolder(inflater.inflate(R.layout.list_cell_device_grid, parent, false))
            } else {
                DeviceSummaryHolder(inflater.inflate(R.layout.list_item_device, parent, false))
            }
        }
    }

    /**
     * Rebuilds items from devices and, when showAddItem is set, appends the add entry last. Only
     * the backing list changes here; this method makes no notify call.
     */
    fun reload(mainId: String) {
        items.clear()
        items.addAll(devices)
        if (showAddItem) {
            // Creates the entry by reflection, which needs DeviceSummary to have an accessible
            // no-argument constructor or it throws.
            val addItem = DeviceSummary::class.java.newInstance()
            addItem.mainId = mainId
            // The -1 index is the marker getItemViewType checks to give this entry the add cell
            // view type.
            addItem.index = -1
            items.add(addItem)
        }
    }
}
