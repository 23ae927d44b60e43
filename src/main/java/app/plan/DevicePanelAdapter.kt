/*
 * Turns each DevicePanel in dataList into a control card in a RecyclerView, with a different card
 * for each device model. getItemViewType reduces a panel's pCode and modelCode to an integer,
 * sometimes after a Business lookup of its sub device. onCreateViewHolder turns that integer into
 * a holder class and layout, and onBindViewHolder hands every holder to bindPanel. bindPanel sets
 * the shared icon and title, then branches on the holder's class to fill in readings, next plan or
 * timer times, power totals and warning tints, taken from the panel itself or from Business's main
 * devices, sub devices and their panels. Most readings show "--" unless both the main device's
 * panel and the item's own panel report isTakeOn, and a tap on a card goes to openPanel, which
 * does nothing until listener and its fragment are set.
 */
package app.plan

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bundle.BundleUtils
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.text2.SpInfoHolder
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.view.setOnClick
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.bumptech.glide.Glide
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

/**
 * RecyclerView adapter for device control panels.
 * Supports multiple view types for different device models.
 *
 * @param context Context used to inflate the item layouts
 * @param dataList List of device panels to display
 */
class DevicePanelAdapter(
    @JvmField val context: Context,
    @JvmField var dataList: ArrayList<DevicePanel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used only as the log tag when the timer text in the TextPairHolder branch fails to parse as
     * numbers.
     */
    @JvmField
    val tag: String = DevicePanelAdapter::class.java.simpleName

    /**
     * Only its fragment is read, in openPanel, to find the activity that opens a device; while it
     * is null, taps on cards are ignored.
     */
    @JvmField
    var listener: SpInfoHolder? = null

    companion object {
        /**
         * Formats a float value with one decimal place, rounding half up.
         *
         * @param value The float value to format
         * @return Formatted string
         */
        @JvmStatic
        fun formatFloat(value: Float): String {
            // Going through value.toString() makes BigDecimal start from the float's short decimal
            // text, not its exact binary value, so rounding follows the digits a user would see.
            // For 0.35f the binary value is just under 0.35 and would round down to 0.3, while the
            // string "0.35" rounds half up to 0.4. The result always has one decimal place, so 21f
            // gives "21.0".
            return BigDecimal(value.toString()).setScale(1, RoundingMode.HALF_UP).toString()
        }
    }

    /**
     * The count is read straight from dataList, so a caller that mutates or replaces the list has
     * to notify the adapter before RecyclerView asks again.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The integer returned here is only a key into the when of onCreateViewHolder, so a new type
     * needs a case there and a holder branch in bindPanel. A pCode of 1 or 2 marks a main device,
     * and every other pCode is treated as a sub device. Type 1 has no case of its own and falls to
     * the plain SingleTextHolder card.
     */
    override fun getItemViewType(position: Int): Int {
        val data = dataList[position]

        // Sub devices
        if (data.pCode != 1 && data.pCode != 2) {
            val pCode = data.pCode
            // HTV103 and HTV203 thermostats share one check. The three listed model codes get type
            // 6, which shows only the next plan time, and every other model of these pCodes gets
            // type 2, which also shows water usage.
            if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode) {
                val modelCode = data.modelCode
                if (modelCode == ProductModels.thermostatHtv0535Frf.modelCode ||
                    modelCode == ProductModels.thermostatHtv0537Frf.modelCode ||
                    modelCode == ProductModels.thermostatHtv113FrfV4.modelCode
                ) {
                    return 6
                }
                return 2
            }
            // HTV0540 and HTV0542 thermostats get the plan-only card whatever their model code.
            if (pCode == ProductModels.thermostatHtv0540Frf.pCode || pCode == ProductModels.thermostatHtv0542Frf.pCode) {
                return 6
            }
            // Type 8 is the timer card; main devices can reach it too, through a gateway sub
            // device at address 1.
            if (pCode == ProductModels.sensorHcs003Frf.pCode) {
                return 8
            }
            if (pCode == ProductModels.soilSensor.pCode) {
                // Soil sensors split by model. The two listed model codes get type 18, which shows
                // humidity only, and every other soil sensor model gets type 3 with humidity,
                // temperature and illuminance; both inflate the three-text layout.
                return if (data.modelCode != ProductModels.sensorHcs024FrfV1.modelCode &&
                    data.modelCode != ProductModels.sensorHcs026Frf.modelCode
                ) {
                    3
                } else {
                    18
                }
            }
            if (pCode == ProductModels.sensorHcs005Frf.pCode) {
                // Type 17 shows humidity and temperature on the three-text layout without
                // illuminance.
                return 17
            }
            if (pCode == ProductModels.sensorHcs008Frf.pCode) {
                // Type 4 shows today's water usage.
                return 4
            }
            if (pCode == ProductModels.panelHtp115Frf.pCode) {
                // Type 7 shows the solar charge state and the next plan time.
                return 7
            }
            if (pCode == ProductModels.thermostatHtv124B.pCode ||
                pCode == ProductModels.thermostatHtv210B.pCode ||
                pCode == ProductModels.acHic406B.pCode
            ) {
                // RecyclerView calls getItemViewType for each bind, so this Business lookup runs
                // that often. A sub device that cannot be found, or one whose isSupportFlow is
                // false, gets the plan-only card, and one that supports flow gets type 2 with its
                // water usage.
                val subDevice = Business.getSubDevice(data.panelId.mID, data.addr)
                if (subDevice == null || !subDevice.isSupportFlow) {
                    return 6
                }
                return 2
            }
            // For this pCode the model code chooses among three cards. The hcs0528 pair gets type
            // 11 (temperature with a leak icon), the seven models listed next get type 10
            // (temperature and humidity with warning tints), and any other model gets the plain
            // card.
            if (pCode == ProductModels.sensorHcs014Arf.pCode) {
                val modelCode = data.modelCode
                if (modelCode == ProductModels.hcs0528Arf.modelCode ||
                    modelCode == ProductModels.hcs0528ArfAlt.modelCode
                ) {
                    return 11
                }
                if (modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                    modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                    modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                    modelCode == ProductModels.sensorHcs802Arf.modelCode ||
                    modelCode == ProductModels.sensorHcs015Arf.modelCode ||
                    modelCode == ProductModels.sensorHcs666FrfX.modelCode ||
                    modelCode == ProductModels.sensorHcs015ArfPlus.modelCode
                ) {
                    return 10
                }
                return 1
            }
            if (pCode == ProductModels.sensorHcs027Arf.pCode) {
                // Type 12 is the CO2 card.
                return 12
            }
            if (pCode == ProductModels.sensorHcs016Arf.pCode) {
                // Type 13 is the rainfall card.
                return 13
            }
            if (pCode == ProductModels.sensorHcs0530Tho.pCode) {
                // Type 14 shows the power reading of this one meter, while a main device with such
                // meters gets type 16 for their total.
                return 14
            }
            // An unrecognised sub-device pCode gets the plain card.
            return 1
        }

        // Main devices
        if (ProductModels.isSupportedModelCode(data.modelCode)) {
            val model = GlobalModelCache.utils.findAndBindModelCode(data.modelCode)
            // The ?. chain yields null, not 0, when the model or its defaultSubDevice list is
            // missing. Such main devices skip this block and are classified by their address-1 sub
            // device below.
            if (model?.defaultSubDevice?.size == 0) {
                // With no default sub devices the model code alone decides. HTP149W gets the
                // pump-plan card, type 20, the four listed thermostats get type 19, and any other
                // model gets the plain card.
                if (data.modelCode == ProductModels.thermostatHtp149W.modelCode) {
                    return 20
                } else if (data.modelCode == ProductModels.thermostatHtv124Lt.modelCode ||
                    data.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode ||
                    data.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode ||
                    data.modelCode == ProductModels.thermostatHtp159W.modelCode
                ) {
                    return 19
                }
                return 1
            }
            // The view type follows the sub device at address 1
            val sub = Business.getSubDevice(data.panelId.mID, 1)
            // When no sub device sits at address 1, sub?.pcode is null, matches no branch, and the
            // method returns 1.
            when (sub?.pcode) {
                // Both this pCode and the switch pCode below get the weather card, type 5.
                ProductModels.sensorHws019WrfV2.pCode -> {
                    return 5
                }

                ProductModels.switchHws388WrfV7Alt.pCode -> {
                    return 5
                }

                ProductModels.sensorHps551WrfAlt.pCode -> {
                    // Type 16 sums the power of all meters under the main device.
                    return 16
                }

                ProductModels.gatewayHwg004Wrf34.pCode -> {
                    return 8
                }

                ProductModels.sensorHic801W279.pCode -> {
                    // Within the HIC801 pCode, only HIC1200 panels and the three listed model
                    // codes get type 9, which shows the sub device's 801 plan; other models of
                    // that pCode get the plain card.
                    return if (sub != null && (ProductModels.isHic1200WPanel(sub.modelCode) ||
                                sub.modelCode == ProductModels.sensorHic801W279.modelCode ||
                                sub.modelCode == ProductModels.sensorHic801W299.modelCode ||
                                sub.modelCode == ProductModels.sensorHic801W300.modelCode)
                    ) {
                        9
                    } else {
                        1
                    }
                }
            }
            return 1
        }

        // A main device whose model code is not supported gets the plain card.
        return 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Every holder class built in onCreateViewHolder has to extend IconTitleHolder, or this
        // cast throws ClassCastException.
        bindPanel(viewHolder as IconTitleHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Several types share one layout and differ only in which views their holder reads and how
        // bindPanel fills them. Types 2, 6 and 19 use the four-text layout, 3, 17 and 18 the
        // three-text one, 9 and 20 the phone layout, 11 and 13 the logo-icon one, and 14 and 16
        // the tag-icon one. Type 1 and any unlisted number end in the else branch.
        val layoutInflater = LayoutInflater.from(context)
        return when (viewType) {
            2 -> {
                return FourTextHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_four_text, parent, false
                    )
                )
            }

            3 -> {
                return ThreeTextHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_three_text, parent, false
                    )
                )
            }

            4 -> {
                return LabelValueHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_label_value, parent, false
                    )
                )
            }

            5 -> {
                return DualImageHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_dual_image, parent, false
                    )
                )
            }

            6 -> {
                return ContainerRowHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_four_text, parent, false
                    )
                )
            }

            7 -> {
                return IconTextRowHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_text_with_battery, parent, false
                    )
                )
            }

            8 -> {
                return TextPairHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_auto_icon, parent, false
                    )
                )
            }

            9 -> {
                return KeyValueHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_phone_layout, parent, false
                    )
                )
            }

            10 -> {
                return CaptionLogoHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_simple_text, parent, false
                    )
                )
            }

            11 -> {
                return CaptionPhotoHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_logo_icon, parent, false
                    )
                )
            }

            12 -> {
                return HeadlineBannerHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_headline_banner, parent, false
                    )
                )
            }

            13 -> {
                return ImageTextHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_logo_icon, parent, false
                    )
                )
            }

            14 -> {
                return NameValueHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_tag_icon, parent, false
                    )
                )
            }

            16 -> {
                return StartEndTextHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_tag_icon, parent, false
                    )
                )
            }

            17 -> {
                return ItemWithIconHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_three_text, parent, false
                    )
                )
            }

            18 -> {
                return TwoPanelHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_three_text, parent, false
                    )
                )
            }

            19 -> {
                return LabelRowHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_four_text, parent, false
                    )
                )
            }

            20 -> {
                return LeftRightTextHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_phone_layout, parent, false
                    )
                )
            }

            else -> {
                return SingleTextHolder(
                    layoutInflater.inflate(
                        R.layout.item_device_control_single_text, parent, false
                    )
                )
            }
        }
    }

    /**
     * Binds the panel at [position] to the holder of its view type.
     */
    fun bindPanel(holder: IconTitleHolder, position: Int) {
        val data = dataList[position]
        // The product image is loaded only when the model code resolves in GlobalModelCache, and
        // the request carries the small default drawable as its placeholder.
        val model = GlobalModelCache.utils.findAndBindModelCode(data.modelCode)
        if (model != null) {
            val requestBuilder =
                Glide.with(context)
                    .checkLoad(model.realImage)
                    .placeholder(R.drawable.app_ic_default_small)
            requestBuilder.into(holder.iconView)
        }

        holder.titleView.text = data.getEventDisplayName(true)
        val business = Business
        // md is the main device that owns this panel; mdp is that device's panel, looked up in a
        // one-element list by the panel's MID.
        val md: MainDevice? = ViewHelpers.findMainDevice(data, business)
        val mdp = md?.let { business.getMainDevicePanel(arrayListOf(it), data.panelId.mID) }
        // False whenever the main device or its panel is missing. Most branches below require both
        // this and the item's own isTakeOn before showing a reading, and write "--" otherwise.
        val attachableToGateway = mdp?.isTakeOn ?: false

        // Branches are tried in order with is checks, so a holder class that is a subtype of one
        // listed earlier would take the earlier branch.
        when {
            // Type 19, main-device thermostats. The row is hidden when the main device reports no
            // flow support and shown when it does; when md is null its visibility stays whatever
            // the layout or an earlier bind left it.
            holder is LabelRowHolder -> {
                if (md != null && !md.supportFlow()) {
                    holder.rowLayout.visibility = View.GONE
                } else if (md != null) {
                    holder.rowLayout.visibility = View.VISIBLE
                }

                with(holder) {
                    // The label text has its line breaks turned into spaces, and for zh-CN all
                    // spaces are then removed, so a text "A\nB" becomes "A B", or "AB" under
                    // zh-CN.
                    this.labelB.text =
                        LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE).replace("\n", " ").let { text ->
                            if (business.language == "zh-CN") {
                                text.replace(" ", "")
                            } else {
                                text
                            }
                        }
                    this.labelD.text =
                        LocaleText.getText(StringKey.NEXT_PLAN_TIME).replace("\n", " ").let { text ->
                            if (business.language == "zh-CN") {
                                text.replace(" ", "")
                            } else {
                                text
                            }
                        }
                    // An absent main device or an absent plan gives an empty string, which shows
                    // "--".
                    val nextPlanTime = md?.getNextPlanTime(1) ?: ""

                    if (nextPlanTime.isNotEmpty()) {
                        // The plan text is read with the "yyyy/MM/dd HH:mm" pattern given to
                        // BundleUtils.parseDate.
                        val nextPlanDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", nextPlanTime)
                        // A timeUnit of 0 picks a 24-hour clock. Any other value, including a
                        // missing home, picks a 12-hour clock with the "$1" token placed before or
                        // after the time as languageBean.isApmStart says. The date pattern is the
                        // home's date format followed by " $2", and the two are joined by a line
                        // break, so the time sits above the date.
                        val timePattern: String =
                            if (business.mHome?.timeUnit == 0) {
                                "HH:mm"
                            } else {
                                if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                            }
                        val datePattern = LocaleText.getDateFormat(
                            business.mHome?.dateFormat
                        ).format + " $2"

                        this.labelC.text = LocaleText.formatDate(
                            nextPlanDate!!.time,
                            timePattern + "\n" + datePattern
                        )
                    } else {
                        this.labelC.text = "--"
                    }

                    // Water use comes from the panel found in business.deviceList, not from mdp,
                    // and falls back to 0.0 when none is found. A volumeUnit of 0 picks the
                    // UNIT_CAPACITY_L text and any other value the gallon text; the float is
                    // printed as Kotlin formats it, so 12.5f becomes "12.5" followed by the unit.
                    val mainDevicePanel = business.getMainDevicePanel(business.deviceList, data.panelId.mID)
                    this.labelA.text =
                        "${mainDevicePanel?.lastWaterCons ?: 0.0f}${
                            if (business.mHome?.volumeUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                            } else {
                                LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                            }
                        }"
                }
            }

            // Type 2 is a sub-device thermostat card with its water use and the next plan for the
            // panel's own port.
            holder is FourTextHolder -> {
                holder.secondView.text =
                    LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE).replace("\n", " ").let { text ->
                        if (business.language == "zh-CN") {
                            text.replace(" ", "")
                        } else {
                            text
                        }
                    }
                holder.fourthView.text =
                    LocaleText.getText(StringKey.NEXT_PLAN_TIME).replace("\n", " ").let { text ->
                        if (business.language == "zh-CN") {
                            text.replace(" ", "")
                        } else {
                            text
                        }
                    }
                // The sub device is looked up by the panel's MID and address, and its plan by
                // data.port; a missing device or plan shows "--".
                val subDevice = business.getSubDevice(data.panelId.mID, data.addr)
                val nextPlanTime = subDevice?.getPortNextPlanTime(data.port) ?: ""

                if (nextPlanTime.isNotEmpty()) {
                    val nextPlanDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", nextPlanTime)
                    val timePattern: String =
                        if (business.mHome?.timeUnit == 0) {
                            "HH:mm"
                        } else {
                            if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                        }
                    val datePattern = LocaleText.getDateFormat(
                        business.mHome?.dateFormat
                    ).format + " $2"

                    holder.thirdView.text = LocaleText.formatDate(
                        nextPlanDate!!.time,
                        timePattern + "\n" + datePattern
                    )
                } else {
                    holder.thirdView.text = "--"
                }

                // Unlike the main-device card, this reads lastWaterCons from the panel itself and
                // prints it unrounded.
                holder.firstView.text =
                    "${data.lastWaterCons}${
                        if (business.mHome?.volumeUnit == 0) {
                            LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                        } else {
                            LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                        }
                    }"
            }

            holder is ContainerRowHolder -> {
                // Type 6 hides containerView and fills only the next plan time.
                holder.containerView.visibility = View.GONE
                holder.cellFour.text =
                    LocaleText.getText(StringKey.NEXT_PLAN_TIME).replace("\n", " ").let { text ->
                        if (business.language == "zh-CN") {
                            text.replace(" ", "")
                        } else {
                            text
                        }
                    }
                // Get sub device
                val subDevice = business.getSubDevice(data.panelId.mID, data.addr)
                // The acHic406B device reads its plan with get406NextPlan, which takes no port.
                // Other sub devices give the plan of the panel's port, and a missing sub device
                // gives an empty string, which shows "--".
                val nextPlanTime = when {
                    subDevice != null && subDevice.pcode == ProductModels.acHic406B.pCode -> {
                        subDevice.get406NextPlan()
                    }

                    subDevice != null -> {
                        subDevice.getPortNextPlanTime(data.port) ?: ""
                    }

                    else -> {
                        ""
                    }
                }

                if (nextPlanTime.isNotEmpty()) {
                    val nextPlanDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", nextPlanTime)
                    val timePattern: String =
                        if (business.mHome?.timeUnit == 0) {
                            "HH:mm"
                        } else {
                            if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                        }
                    val datePattern = LocaleText.getDateFormat(
                        business.mHome?.dateFormat
                    ).format + " $2"

                    holder.cellThree.text = LocaleText.formatDate(
                        nextPlanDate!!.time,
                        timePattern + "\n" + datePattern
                    )
                } else {
                    holder.cellThree.text = "--"
                }
            }

            // Type 3 (soil sensors) shows humidity, temperature and illuminance, each as "--" when
            // its own value is missing.
            holder is ThreeTextHolder -> {
                if (attachableToGateway && data.isTakeOn) {
                    // A humidity of -1 means no reading. A temperature that matches none of the
                    // markers is rounded half up to one decimal, so 23.46f prints as 23.5 followed
                    // by the Celsius or Fahrenheit text that temperatureUnit selects.
                    holder.labelView.text = if (data.humidity != -1) "${data.humidity}%" else "--"
                    // 5000 means no reading, 32767 and -32768 are out of range
                    holder.slotView.text =
                        if (data.displayTemperature == 5000f) {
                            "--"
                        } else if (data.displayTemperature == 32767f) {
                            "HH"
                        } else if (data.displayTemperature != -32768f) {
                            "${
                                BigDecimal(data.displayTemperature.toString()).setScale(1, RoundingMode.HALF_UP)
                            }${
                                if (business.mHome?.temperatureUnit == 0) {
                                    LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                                } else {
                                    LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                                }
                            }"
                        } else {
                            "LL"
                        }
                    // An illuminance of -1 shows "--"; any other value prints as an integer
                    // followed by "LX".
                    holder.detailView.text =
                        if (data.illuminance != -1) "${data.illuminance}LX" else "--"
                } else {
                    // A detached or offline card blanks all three values.
                    holder.labelView.text = "--"
                    holder.slotView.text = "--"
                    holder.detailView.text = "--"
                }
            }

            holder is TwoPanelHolder -> {
                // Type 18 hides both side panels and shows humidity alone, as a percentage or
                // "--".
                holder.rightPanel.visibility = View.GONE
                holder.leftPanel.visibility = View.GONE
                if (attachableToGateway && data.isTakeOn) {
                    holder.headerView.text = if (data.humidity != -1) "${data.humidity}%" else "--"
                } else {
                    holder.headerView.text = "--"
                }
            }

            holder is ItemWithIconHolder -> {
                // Type 17 hides the container, sets a fixed header icon, and shows humidity and
                // temperature by the same rules as type 3, without illuminance.
                holder.getContainer().visibility = View.GONE
                holder.headIcon.setImageResource(2131689927)
                if (attachableToGateway && data.isTakeOn) {
                    holder.titleView7.text = if (data.humidity != -1) "${data.humidity}%" else "--"
                    holder.subtitleView.text =
                        if (data.displayTemperature == 5000f) {
                            "--"
                        } else if (data.displayTemperature == 32767f) {
                            "HH"
                        } else if (data.displayTemperature != -32768f) {
                            "${
                                BigDecimal(data.displayTemperature.toString()).setScale(1, RoundingMode.HALF_UP)
                            }${
                                if (business.mHome?.temperatureUnit == 0) {
                                    LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                                } else {
                                    LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                                }
                            }"
                        } else {
                            "LL"
                        }
                } else {
                    holder.titleView7.text = "--"
                    holder.subtitleView.text = "--"
                }
            }

            holder is LabelValueHolder -> {
                // Type 4 shows today's water usage. Under zh-CN the label is wrapped in full-width
                // parentheses, and in other languages in ASCII ones.
                holder.labelView.text =
                    if (business.language == "zh-CN") {
                        "\uff08" + LocaleText.getText(StringKey.DEVICE_TODAY_WATER_USAGE) + "\uff09"
                    } else {
                        "(" + LocaleText.getText(StringKey.DEVICE_TODAY_WATER_USAGE) + ")"
                    }
                // A value of -1.0f marks no usage figure; any other value is printed unrounded
                // with the unit that volumeUnit selects.
                holder.valueView.text =
                    if (attachableToGateway && data.isTakeOn && data.todayWaterUsage != -1.0f) {
                        "${data.todayWaterUsage}${
                            if (business.mHome?.volumeUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                            } else {
                                LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                            }
                        }"
                    } else {
                        "--"
                    }
            }

            holder is DualImageHolder -> {
                // Type 5 is the weather card for a main device whose address-1 sub device is a
                // weather sensor: temperature, humidity and air pressure, with warning tints.
                val normalColor = Color.parseColor("#1D2129")
                val warningColor = Color.parseColor("#F53F3F")
                val topView = holder.queueView
                val bottomView = holder.placeView
                val detailView = holder.stateView
                // Holders are reused for other positions, so every text colour and tint is first
                // put back to normal. Otherwise a warning colour from an earlier bind would stay
                // on a card whose value is fine.
                holder.nameView.setTextColor(normalColor)
                detailView.setTextColor(normalColor)
                bottomView.setTextColor(normalColor)
                holder.photoView.clearColorFilter()
                topView.clearColorFilter()
                holder.actionView.clearColorFilter()

                // Get sub device
                val subDevice = business.getSubDevice(
                    data.panelId.mID,
                    1
                )
                // Temperature warnings are coloured only when this flag is true; the humidity
                // warnings below do not check it.
                val isHws019V2 =
                    subDevice != null && subDevice.pcode == ProductModels.weatherStation.pCode
                // With no sub device the param string is empty, and WarningBean is built from
                // that.
                val sensorParam: String = subDevice?.getWeatherSensorWarningParam() ?: ""
                val parseParam = WarningBean.getWarningBeanByParam(sensorParam)
                // For the weather station pCode this takes sensorAirPressureFunc, and otherwise
                // true; below, it decides whether the pressure line shows a value or "--".
                val isTemperatureAvailable =
                    if (subDevice != null && subDevice.pcode == ProductModels.weatherStation.pCode) {
                        subDevice.sensorAirPressureFunc
                    } else {
                        true
                    }
                // Get sub device panel - get weather
                val weatherDevicePanel = business.getSubDevicePanel(
                    business.deviceList,
                    data.panelId.mID,
                    1,
                    1,
                    0
                )

                if (attachableToGateway && data.isTakeOn) {
                    // A missing weather panel counts as 5000f, the no-reading marker, so the text
                    // becomes "--".
                    val displayTemperature = weatherDevicePanel?.displayTemperature ?: 5000f
                    when (displayTemperature) {
                        5000f -> {
                            holder.nameView.text = "--"
                        }

                        32767f -> { // HH-warning
                            holder.nameView.text = "HH"
                            // The over-range marker is tinted only when the high-temperature
                            // warning is on and the device is the weather station; the low marker
                            // below does the same with the low warning.
                            if (parseParam.isHighTempOn && isHws019V2) {
                                holder.nameView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor)
                            } else {
                                holder.nameView.setTextColor(normalColor)
                                holder.photoView.clearColorFilter()
                            }
                        }

                        -32768f -> { // LL-warning
                            holder.nameView.text = "LL"
                            if (parseParam.isLowTempOn && isHws019V2) {
                                holder.nameView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor)
                            } else {
                                holder.nameView.setTextColor(normalColor)
                                holder.photoView.clearColorFilter()
                            }
                        }

                        else -> {
                            val bTempUnit = if (business.mHome?.temperatureUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                            } else {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                            }
                            // The reading and both limits are rounded to one decimal through
                            // formatFloat before comparing, so the comparison matches the text
                            // shown: 29.96 becomes 30.0 and meets a high limit of 30.0. The high
                            // limit is checked first, and either match gives the same tint.
                            val displayTemp = formatFloat(displayTemperature).toFloat()
                            val highTemp = formatFloat(parseParam.displayHighTemp).toFloat()
                            val lowTemp = formatFloat(parseParam.displayLowTemp).toFloat()

                            holder.nameView.text = "${displayTemp}${bTempUnit}"
                            if (parseParam.isHighTempOn && isHws019V2 && displayTemp >= highTemp) {
                                holder.nameView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor)
                            } else if (parseParam.isLowTempOn && isHws019V2 && displayTemp <= lowTemp) {
                                holder.nameView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor)
                            } else {
                                holder.nameView.setTextColor(normalColor)
                                holder.photoView.clearColorFilter()
                            }
                        }
                    }

                    // A missing panel counts as -1, which prints "--".
                    val displayHumidity = weatherDevicePanel?.humidity ?: -1
                    detailView.text =
                        if (displayHumidity != -1) {
                            // && binds tighter than ||, so the tint applies when an enabled high
                            // limit is reached or an enabled low limit is reached. With the high
                            // warning on at 80, a reading of 85 is tinted. The colours are set as
                            // a side effect while the text is being chosen.
                            if (parseParam.isHighHumidityOn && displayHumidity >= parseParam.highHumidity ||
                                parseParam.isLowHumidityOn && displayHumidity <= parseParam.lowHumidity
                            ) {
                                detailView.setTextColor(warningColor)
                                topView.setColorFilter(warningColor)
                            } else {
                                detailView.setTextColor(normalColor)
                                topView.clearColorFilter()
                            }
                            "$displayHumidity%"
                        } else {
                            "--"
                        }

                    // A missing panel counts as 0f, which shows "--".
                    val displayPressure = weatherDevicePanel?.displayAirPressure ?: 0f
                    if (isTemperatureAvailable) {
                        // An airPressureUnit of 1 gives the inHg text with two decimals, and 2
                        // gives mmHg with none. Any other value, including no home, gives the part
                        // of the Pa text before the first "/", with no decimals. With unit 1, a
                        // reading of 29.926 prints as 29.93 plus the unit.
                        val unit =
                            when (business.mHome?.airPressureUnit) {
                                1 -> Pair(LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG), 2)
                                2 -> Pair(LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG), 0)
                                else -> Pair(
                                    LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0], 0
                                )
                            }
                        bottomView.text = if (displayPressure != 0f) {
                            when (displayPressure) {
                                32767f -> "HH" + unit.first
                                32768f -> "LL" + unit.first
                                else -> "${
                                    BigDecimal(
                                        displayPressure.toString()
                                    ).setScale(unit.second, RoundingMode.HALF_UP)
                                }${unit.first}"
                            }
                        } else {
                            "--"
                        }
                    } else {
                        bottomView.text = "--"
                    }
                } else {
                    // The colours were already reset at the top, so only the texts need clearing.
                    detailView.text = "--"
                    holder.nameView.text = "--"
                    bottomView.text = "--"
                }
            }

            holder is IconTextRowHolder -> {
                // Type 7 (panel HTP115) shows a solar charge label, the next plan for the panel's
                // port and a charge indicator.
                val chargeIcon = holder.badgeImage
                holder.textOne.text = LocaleText.getText(StringKey.DEVICE_SOLAR_CHARGE)
                holder.textTwo.text =
                    LocaleText.getText(StringKey.NEXT_PLAN_TIME).replace("\n", " ").let { text ->
                        if (business.language == "zh-CN") {
                            // Here zh-CN only trims the ends of the label, where the other cards
                            // remove every space.
                            text.trim()
                        } else {
                            text
                        }
                    }
                val subDevice = business.getSubDevice(data.panelId.mID, data.addr)
                val nextPlanTime = subDevice?.getPortNextPlanTime(data.port) ?: ""

                if (nextPlanTime.isNotEmpty()) {
                    val nextPlanDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", nextPlanTime)
                    val timePattern: String =
                        if (business.mHome?.timeUnit == 0) {
                            "HH:mm"
                        } else {
                            if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                        }
                    val datePattern = LocaleText.getDateFormat(
                        business.mHome?.dateFormat
                    ).format + " $2"

                    holder.textThree.text = LocaleText.formatDate(
                        nextPlanDate!!.time,
                        timePattern + "\n" + datePattern
                    )
                } else {
                    holder.textThree.text = "--"
                }

                // With no sub device, the lookup uses model code 0. When
                // ViewHelpers.matchesPanelId matches HTP149FRF against the sub model's panelId,
                // the charge wrapper is hidden.
                val subModel = GlobalModelCache.utils.findAndBindModelCode(subDevice?.modelCode ?: 0)
                val subPanelId = subModel?.panelId
                if (ViewHelpers.matchesPanelId(ProductModels.HTP149FRF, subPanelId)) {
                    holder.wrapper.visibility = View.GONE
                } else {
                    holder.wrapper.visibility = View.VISIBLE
                    if (attachableToGateway && data.isTakeOn) {
                        // A charge status of 1 leaves the icon in its own colours. Any other
                        // status, or a detached card, tints it with the #86909C colour in SRC_IN
                        // mode, which keeps the icon's shape and replaces its colours.
                        if (data.chargeStatus == 1) {
                            chargeIcon.clearColorFilter()
                        } else {
                            chargeIcon.colorFilter =
                                PorterDuffColorFilter(Color.parseColor("#86909C"), PorterDuff.Mode.SRC_IN)
                        }
                    } else {
                        chargeIcon.colorFilter =
                            PorterDuffColorFilter(Color.parseColor("#86909C"), PorterDuff.Mode.SRC_IN)
                    }
                }
            }

            // Type 8 shows the next open or close timer of a switching sub device.
            holder is TextPairHolder -> {
                // Main panels show the timer of the sub device at address 1
                val subDevicePanel = if (data.addr == 0) {
                    business.getSubDevicePanel(
                        business.deviceList,
                        data.panelId.mID,
                        1, 1,
                        0
                    ) ?: data
                } else {
                    data
                }

                if (attachableToGateway && subDevicePanel.isTakeOn) {
                    // A workMode of 1 shows the next close time, read with getNextTimerTime(0,
                    // port) and prefixed with the off text. A workMode of 0 shows the next open
                    // time, read with getNextTimerTime(1, port) and prefixed with the on text.
                    when (subDevicePanel.workMode) {
                        1 -> {
                            // The panel ID is split at "_" into a MID and an address, so "ABC_3"
                            // looks up address 3 of device ABC.
                            val ids = subDevicePanel.ID.split("_")
                            val device = business.getSubDevice(ids[0], ids[1].toInt())
                            val text = device?.getNextTimerTime(0, subDevicePanel.port) ?: ""
                            holder.valueView.text =
                                LocaleText.getText(StringKey.TIMER_NEXT_CLOSE_TIME)

                            if (text.isEmpty()) {
                                holder.labelView.text = "--"
                            } else {
                                // The offsets assume a fixed "yyyy?MM?dd?HH?mm" layout with one
                                // separator character between fields: year from 0 to 4, month 5 to
                                // 7, day 8 to 10, hour 11 to 13 and minute 14 to 16. The calendar
                                // starts at the current time, and its seconds stay as they are
                                // because the pattern shows only hours and minutes.
                                try {
                                    val year = text.substring(0, 4)
                                    val month = text.substring(5, 7)
                                    val day = text.substring(8, 10)
                                    val hour = text.substring(11, 13)
                                    val minute = text.substring(14, 16)
                                    val calendar =
                                        Calendar.getInstance()
                                    calendar[Calendar.YEAR] = year.toInt()
                                    // Calendar months count from 0, so month 3 in the text is
                                    // stored as 2.
                                    calendar[Calendar.MONTH] = month.toInt() - 1
                                    calendar[Calendar.DAY_OF_MONTH] = day.toInt()
                                    calendar[Calendar.HOUR_OF_DAY] = hour.toInt()
                                    calendar[Calendar.MINUTE] = minute.toInt()
                                    val timePattern = if (business.mHome?.timeUnit == 0) {
                                        "HH:mm"
                                    } else {
                                        if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                                    }
                                    val datePattern = LocaleText.getDateFormat(
                                        business.mHome?.dateFormat
                                    ).format + " $2"
                                    // Unlike the plan cards, this puts the state text on the first
                                    // line and time and date, joined by a space, on the second,
                                    // formatted through formatDateByPattern.
                                    holder.labelView.text = LocaleText.getText(StringKey.STATE_OFF) + "\n" +
                                            LocaleText.formatDateByPattern(
                                                calendar.timeInMillis,
                                                "$timePattern $datePattern"
                                            )
                                } catch (e: NumberFormatException) {
                                    // Only a NumberFormatException is caught; it is logged under
                                    // tag, and labelView keeps whatever it showed before.
                                    ViewHelpers.logNumberFormatException(
                                        e,
                                        Logger2,
                                        tag
                                    )
                                }
                            }
                        }

                        0 -> {
                            val ids = subDevicePanel.ID.split("_")
                            val device = business.getSubDevice(ids[0], ids[1].toInt())
                            val text = device?.getNextTimerTime(1, subDevicePanel.port) ?: ""
                            holder.valueView.text =
                                LocaleText.getText(StringKey.TIMER_NEXT_OPEN_TIME)

                            if (text.isEmpty()) {
                                holder.labelView.text = "--"
                            } else {
                                try {
                                    val year = text.substring(0, 4)
                                    val month = text.substring(5, 7)
                                    val day = text.substring(8, 10)
                                    val hour = text.substring(11, 13)
                                    val minute = text.substring(14, 16)
                                    val calendar =
                                        Calendar.getInstance()
                                    calendar[Calendar.YEAR] = year.toInt()
                                    calendar[Calendar.MONTH] = month.toInt() - 1
                                    calendar[Calendar.DAY_OF_MONTH] = day.toInt()
                                    calendar[Calendar.HOUR_OF_DAY] = hour.toInt()
                                    calendar[Calendar.MINUTE] = minute.toInt()
                                    val timePattern = if (business.mHome?.timeUnit == 0) {
                                        "HH:mm"
                                    } else {
                                        if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                                    }
                                    val datePattern = LocaleText.getDateFormat(
                                        business.mHome?.dateFormat
                                    ).format + " $2"
                                    holder.labelView.text = LocaleText.getText(StringKey.STATE_ON) + "\n" +
                                            LocaleText.formatDateByPattern(
                                                calendar.timeInMillis,
                                                "$timePattern $datePattern"
                                            )
                                } catch (e: NumberFormatException) {
                                    ViewHelpers.logNumberFormatException(
                                        e,
                                        Logger2,
                                        tag
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // On a detached card the value label is emptied rather than set to "--".
                    holder.labelView.text = "--"
                    holder.valueView.text = ""
                }
            }

            holder is KeyValueHolder -> {
                // Type 9 shows the next 801 plan of the main device's address-1 sub device, read
                // with get801NextPlan(8).
                with(holder) {
                    this.valueText.text =
                        LocaleText.getText(StringKey.NEXT_PLAN_TIME).replace("\n", " ").let { text ->
                            if (business.language == "zh-CN") {
                                text.replace(" ", "")
                            } else {
                                text
                            }
                        }

                    val subDevice = business.getSubDevice(data.panelId.mID, 1)
                    val nextPlanTime = subDevice?.get801NextPlan(8) ?: ""

                    if (nextPlanTime.isNotEmpty()) {
                        val nextPlanDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", nextPlanTime)
                        val timePattern: String =
                            if (business.mHome?.timeUnit == 0) {
                                "HH:mm"
                            } else {
                                if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                            }
                        val datePattern = LocaleText.getDateFormat(
                            business.mHome?.dateFormat
                        ).format + " $2"

                        this.keyText.text = LocaleText.formatDate(
                            nextPlanDate!!.time,
                            timePattern + "\n" + datePattern
                        )
                    } else {
                        this.keyText.text = "--"
                    }
                }
            }

            holder is StartEndTextHolder -> {
                // Type 16 shows the total power of all HCS0530 meters under the main device.
                // Languages whose languageBean sets needSpace get a space between the two words of
                // the label.
                val space = if (business.languageBean.needSpace) " " else ""
                holder.startText.text =
                    LocaleText.getText(StringKey.COMMON_TOTAL) + space + LocaleText.getText(StringKey.DEVICE_POWER)
                // Only the panel's own isTakeOn is checked here, not attachableToGateway.
                if (data.isTakeOn) {
                    // Sum the power of all power meters of the main device
                    val mainDevice = ViewHelpers.findMainDevice(data, business)
                    val subDevices = mainDevice?.subDevices
                    var total = 0.0f
                    // Each meter's panel is looked up in a list holding just this main device. A
                    // meter counts only when its panel exists, is online and its power is not -1,
                    // so two meters at 600.0 and 750.5 sum to 1350.5.
                    if (mainDevice != null && subDevices != null) {
                        for (subDevice in subDevices) {
                            if (subDevice.pcode == ProductModels.sensorHcs0530Tho.pCode) {
                                val subDevicePanel = Business.getSubDevicePanel(
                                    arrayListOf(mainDevice),
                                    data.panelId.mID,
                                    subDevice.addr,
                                    1,
                                    0
                                )
                                if (subDevicePanel != null && subDevicePanel.isTakeOn &&
                                    subDevicePanel.power != -1.0f
                                ) {
                                    total += subDevicePanel.power
                                }
                            }
                        }
                    }
                    val valueUnit: String
                    val divisor: Float
                    val precision: Int
                    // The total picks a unit and precision by band: below 1,000 in W with one
                    // decimal, below 10,000 in W with none, below 100,000 in kW with two, below
                    // 1,000,000 in kW with one, and from 1,000,000 upward in kW with none. A
                    // negative total gets no unit and no decimals.
                    if (total >= 0.0f && total < 1000.0f) {
                        valueUnit = "W"
                        divisor = 1f
                        precision = 1
                    } else if (total >= 1000.0f && total < 10000.0f) {
                        valueUnit = "W"
                        divisor = 1f
                        precision = 0
                    } else if (total >= 10000.0f && total < 100000.0f) {
                        valueUnit = "kW"
                        divisor = 1000f
                        precision = 2
                    } else if (total >= 100000.0f && total < 1000000.0f) {
                        valueUnit = "kW"
                        divisor = 1000f
                        precision = 1
                    } else if ((total >= 1000000.0f && total < 9999000.0f) || total >= 9999000.0f) {
                        valueUnit = "kW"
                        divisor = 1000f
                        precision = 0
                    } else {
                        valueUnit = ""
                        divisor = 1f
                        precision = 0
                    }
                    // The value is divided as a double and rounded half up through BigDecimal's
                    // double constructor, so 1350.5 prints as 1351W, 25000 as 25.00kW and 150000
                    // as 150.0kW.
                    holder.endText.text = BigDecimal(total.toDouble() / divisor).setScale(
                        precision,
                        RoundingMode.HALF_UP
                    ).toString() + valueUnit
                } else {
                    holder.endText.text = "--"
                }
            }

            holder is NameValueHolder -> {
                // Type 14 shows the power of a single meter panel with the same bands and rounding
                // as the total card: 520.0 prints as 520.0W, and a negative value such as -2.4
                // prints as -2 with no unit.
                holder.nameView.text = LocaleText.getText(StringKey.DEVICE_POWER)
                // Unlike the total card, this needs both the panel's isTakeOn and
                // attachableToGateway.
                if (data.isTakeOn && attachableToGateway) {
                    val value = data.power.toDouble()
                    val valueUnit: String
                    val divisor: Float
                    val precision: Int
                    if (value >= 0.0 && value < 1000.0) {
                        valueUnit = "W"
                        divisor = 1f
                        precision = 1
                    } else if (value >= 1000.0 && value < 10000.0) {
                        valueUnit = "W"
                        divisor = 1f
                        precision = 0
                    } else if (value >= 10000.0 && value < 100000.0) {
                        valueUnit = "kW"
                        divisor = 1000f
                        precision = 2
                    } else if (value >= 100000.0 && value < 1000000.0) {
                        valueUnit = "kW"
                        divisor = 1000f
                        precision = 1
                    } else if ((value >= 1000000.0 && value < 9999000.0) || value >= 9999000.0) {
                        valueUnit = "kW"
                        divisor = 1000f
                        precision = 0
                    } else {
                        valueUnit = ""
                        divisor = 1f
                        precision = 0
                    }

                    holder.valueView.text = BigDecimal(value / divisor).setScale(
                        precision,
                        RoundingMode.HALF_UP
                    ).toString() + valueUnit
                } else {
                    holder.valueView.text = "--"
                }
            }

            holder is ImageTextHolder -> {
                // Type 13 shows 24-hour rainfall with a fixed rainfall icon, and its label is made
                // visible again on each bind.
                holder.labelView.visibility = View.VISIBLE
                holder.imageView.setImageResource(R.drawable.app_ic_device_rainfall_small)
                holder.labelView.text =
                    if (business.language == "zh-CN") {
                        "\uff08" + LocaleText.getText(StringKey.DEVICE_24_HOUR_ACCUMULATED) + "\uff09"
                    } else {
                        "(" + LocaleText.getText(StringKey.DEVICE_24_HOUR_ACCUMULATED) + ")"
                    }
                if (attachableToGateway && data.isTakeOn) {
                    // The rainfall is printed unrounded, followed by the mm text when lengthUnit
                    // is 0 and the inch text otherwise.
                    holder.valueView.text =
                        "${data.oneDayRainfall}${
                            if (business.mHome?.lengthUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_LENGTH_MM)
                            } else {
                                LocaleText.getText(StringKey.UNIT_LENGTH_INCH)
                            }
                        }"
                } else {
                    holder.valueView.text = "--"
                }
            }

            holder is CaptionLogoHolder -> {
                // Type 10 shows the temperature and humidity of a sensor sub device, tinted when
                // its warning limits are reached. Colours are reset first for the same reuse
                // reason as on the weather card.
                val normalColor = Color.parseColor("#1D2129")
                val warningColor = Color.parseColor("#F53F3F")
                val rightView = holder.subCaption
                holder.captionText.setTextColor(normalColor)
                holder.logoImage.clearColorFilter()
                rightView.setTextColor(normalColor)
                holder.markerImage.clearColorFilter()

                // The sub device is found through GatewayHelper. The HCS015ARF Plus model reads
                // its limits with getSensorDPWarningParam(1); every other model, and a missing
                // device, reads them with getWeatherSensorWarningParam, and an absent string
                // becomes empty.
                val subDevice: SubDevice? = GatewayHelper.findSubDevice(data, business, data.panelId.mID)
                val parseParam: WarningBean
                if (subDevice != null && subDevice.modelCode == ProductModels.sensorHcs015ArfPlus.modelCode) {
                    val sensorParam = subDevice.getSensorDPWarningParam(1) ?: ""
                    parseParam = WarningBean.getWarningBeanByParam(sensorParam)
                } else {
                    val sensorParam = subDevice?.getWeatherSensorWarningParam() ?: ""
                    parseParam = WarningBean.getWarningBeanByParam(sensorParam)
                }
                if (attachableToGateway && data.isTakeOn) {
                    val displayTemperature = data.displayTemperature
                    when (displayTemperature) {
                        5000f -> {
                            holder.captionText.text = "--"
                        }

                        32767f -> { // HH-warning
                            holder.captionText.text = "HH"
                            if (parseParam.isHighTempOn) {
                                holder.captionText.setTextColor(warningColor)
                                holder.logoImage.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else {
                                holder.captionText.setTextColor(normalColor)
                                holder.logoImage.clearColorFilter()
                            }
                        }

                        -32768f -> { // LL-warning
                            holder.captionText.text = "LL"
                            if (parseParam.isLowTempOn) {
                                holder.captionText.setTextColor(warningColor)
                                holder.logoImage.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else {
                                holder.captionText.setTextColor(normalColor)
                                holder.logoImage.clearColorFilter()
                            }
                        }

                        else -> {
                            val unit = if (business.mHome?.temperatureUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                            } else {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                            }
                            holder.captionText.text = "${
                                BigDecimal(displayTemperature.toString()).setScale(
                                    1,
                                    RoundingMode.HALF_UP
                                )
                            }${unit}"
                            // Here the raw reading, not its one-decimal text, is compared with
                            // displayHighTemp and displayLowTemp, and the high limit is checked
                            // first.
                            if (parseParam.isHighTempOn && (displayTemperature >= parseParam.displayHighTemp)) {
                                holder.captionText.setTextColor(warningColor)
                                holder.logoImage.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else if (parseParam.isLowTempOn && (displayTemperature <= parseParam.displayLowTemp)) {
                                holder.captionText.setTextColor(warningColor)
                                holder.logoImage.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else {
                                holder.captionText.setTextColor(normalColor)
                                holder.logoImage.clearColorFilter()
                            }
                        }
                    }

                    val humidity = data.humidity
                    if (humidity != -1) {
                        // As on the weather card, either an enabled high limit reached or an
                        // enabled low limit reached tints the humidity and its marker.
                        if (parseParam.isHighHumidityOn && humidity >= parseParam.highHumidity ||
                            parseParam.isLowHumidityOn && humidity <= parseParam.lowHumidity
                        ) {
                            rightView.setTextColor(warningColor)
                            holder.markerImage.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                        } else {
                            rightView.setTextColor(normalColor)
                            holder.markerImage.clearColorFilter()
                        }
                        rightView.text = "$humidity%"
                    } else {
                        rightView.text = "--"
                    }
                } else {
                    // Colours were reset above, so only the texts are cleared.
                    rightView.text = "--"
                    holder.captionText.text = "--"
                }
            }

            holder is CaptionPhotoHolder -> {
                // Type 11 is a leak sensor card that shows only a temperature, tinted by the sub
                // device's weather warning limits.
                holder.captionView.visibility = View.GONE
                holder.photoView.setImageResource(R.drawable.ic_leak)
                if (attachableToGateway && data.isTakeOn) {
                    // The sub device and its limits are read only for an online card.
                    val subDevice: SubDevice? = GatewayHelper.findSubDevice(data, business, data.panelId.mID)
                    val sensorParam: String = subDevice?.getWeatherSensorWarningParam() ?: ""
                    val parseParam = WarningBean.getWarningBeanByParam(sensorParam)
                    val warningColor = Color.parseColor("#F53F3F")
                    // This card's normal colour comes from a colour resource read through the
                    // context, while the other warning cards parse a fixed colour string.
                    val normalColor = context.getColor(2131099726)
                    when (data.displayTemperature) {
                        // No colours are reset at the top of this branch, so each case sets both
                        // the text colour and the photo tint itself.
                        5000f -> {
                            holder.subtitleView.text = "--"
                            holder.subtitleView.setTextColor(normalColor)
                            holder.photoView.clearColorFilter()
                        }

                        32767f -> { // HH-warning
                            holder.subtitleView.text = "HH"
                            if (parseParam.isHighTempOn) {
                                holder.subtitleView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else {
                                holder.subtitleView.setTextColor(normalColor)
                                holder.photoView.clearColorFilter()
                            }
                        }

                        -32768f -> { // LL-warning
                            holder.subtitleView.text = "LL"
                            if (parseParam.isLowTempOn) {
                                holder.subtitleView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else {
                                holder.subtitleView.setTextColor(normalColor)
                                holder.photoView.clearColorFilter()
                            }
                        }

                        else -> {
                            val unit = if (business.mHome?.temperatureUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                            } else {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                            }
                            holder.subtitleView.text = "${
                                BigDecimal(data.displayTemperature.toString()).setScale(
                                    1,
                                    RoundingMode.HALF_UP
                                )
                            }${unit}"
                            if (parseParam.isHighTempOn && (data.displayTemperature >= parseParam.displayHighTemp)) {
                                holder.subtitleView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else if (parseParam.isLowTempOn && (data.displayTemperature <= parseParam.displayLowTemp)) {
                                holder.subtitleView.setTextColor(warningColor)
                                holder.photoView.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                            } else {
                                holder.subtitleView.setTextColor(normalColor)
                                holder.photoView.clearColorFilter()
                            }
                        }
                    }
                } else {
                    // When offline, the subtitle text, its colour and the photo tint are reset.
                    holder.subtitleView.text = "--"
                    holder.subtitleView.setTextColor(context.getColor(2131099726))
                    holder.photoView.clearColorFilter()
                }
            }

            holder is HeadlineBannerHolder -> {
                // Type 12 shows CO2 concentration with a warning tint, plus temperature and
                // humidity without tints.
                val normalColor = Color.parseColor("#1D2129")
                val warningColor = Color.parseColor("#F53F3F")
                val topView = holder.footerView
                topView.setTextColor(normalColor)
                holder.subfooterView.setTextColor(normalColor)
                holder.headlineView.setTextColor(normalColor)
                holder.bannerView.clearColorFilter()
                if (attachableToGateway && data.isTakeOn) {
                    if (data.co2Concentration != -1) {
                        // A warning value of -1 means no limit; otherwise reaching it tints the
                        // headline and banner, so 1200 PPM against a limit of 1000 is tinted and
                        // 900 is not.
                        if (data.co2WarningValue != -1 && data.co2Concentration >= data.co2WarningValue) {
                            holder.headlineView.setTextColor(warningColor)
                            holder.bannerView.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN)
                        }
                        holder.headlineView.text =
                            "${data.co2Concentration}PPM"
                    } else {
                        holder.headlineView.text =
                            "--"
                    }

                    // Temperature follows the same marker rules as on the other cards but never
                    // gets a tint.
                    when (data.displayTemperature) {
                        5000f -> {
                            topView.text = "--"
                        }

                        32767f -> {
                            topView.text = "HH"
                        }

                        -32768f -> {
                            topView.text = "LL"
                        }

                        else -> {
                            val unit = if (business.mHome?.temperatureUnit == 0) {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                            } else {
                                LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                            }
                            topView.text = "${
                                BigDecimal(data.displayTemperature.toString()).setScale(
                                    1,
                                    RoundingMode.HALF_UP
                                )
                            }${unit}"
                        }
                    }
                    // A humidity of -1 shows "--".
                    holder.subfooterView.text = if (data.humidity != -1) "${data.humidity}%" else "--"
                } else {
                    topView.text = "--"
                    holder.headlineView.text = "--"
                    holder.subfooterView.text = "--"

                    // reset holder
                    holder.headlineView.setTextColor(normalColor)
                    holder.bannerView.clearColorFilter()
                }
            }

            holder is LeftRightTextHolder -> {
                // Type 20 shows the next pump plan of the main device itself, found by MID and
                // read with getPumpNextPlanTime(1).
                holder.leftText.text =
                    LocaleText.getText(StringKey.NEXT_PLAN_TIME).replace("\n", " ").let { text ->
                        if (business.language == "zh-CN") {
                            text.replace(" ", "")
                        } else {
                            text
                        }
                    }
                val mainDevice = business.getMainDevice(data.panelId.mID)
                val pumpNextPlanTime = mainDevice?.getPumpNextPlanTime(1) ?: ""

                if (pumpNextPlanTime.isNotEmpty()) {
                    val nextPlanDate = BundleUtils.parseDate("yyyy/MM/dd HH:mm", pumpNextPlanTime)
                    val timePattern: String =
                        if (business.mHome?.timeUnit == 0) {
                            "HH:mm"
                        } else {
                            if (business.languageBean.isApmStart()) "$1 hh:mm" else "hh:mm $1"
                        }
                    val datePattern = LocaleText.getDateFormat(
                        business.mHome?.dateFormat
                    ).format + " $2"

                    holder.rightText.text = LocaleText.formatDate(
                        nextPlanDate!!.time,
                        timePattern + "\n" + datePattern
                    )
                } else {
                    holder.rightText.text = "--"
                }
            }

            holder is SingleTextHolder -> {
                // Type 1 and any unrecognised type show only the icon, the title and "--".
                holder.singleText.text = "--"
            }
        }
        // The click handler keeps the data from this bind. A later change to dataList without a
        // rebind leaves it holding the old one.
        holder.itemView.setOnClick { openPanel(data) }
    }

    /**
     * A tapped card opens its device, as the room page's cards do: a main device by its MID, a
     * sub-device by pCode and model code. Nothing opens before the info page is attached.
     */
    private fun openPanel(panel: DevicePanel) {
        // Returns without doing anything when listener, its fragment, or the activity that
        // AppUtils finds for that fragment is null.
        val activity = app.util2.AppUtils.getBaseActivity(listener?.fragment ?: return) ?: return
        val bundle = android.os.Bundle()
        // A getDeviceType() of 0 takes the main-device path, with the mid stored under "MID". Any
        // other type sends the panel ID under "id", its pCode, and a port fixed at 1 rather than
        // the panel's own port.
        if (panel.getDeviceType() == 0) {
            bundle.putString("MID", panel.panelId.mid)
            app.util2.AppUtils.openDeviceByMid(activity, panel.panelId.mid, panel.modelCode, bundle)
        } else {
            bundle.putString("id", panel.ID)
            bundle.putInt("port", 1)
            bundle.putInt("pCode", panel.pCode)
            app.util2.AppUtils.openDeviceByModel(activity, panel.pCode, panel.modelCode, bundle)
        }
    }
}
