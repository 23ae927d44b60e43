/*
 * Binds rows for several list screens through one BaseAdapter: the constructor's viewType picks a
 * single handler in getView, and that handler casts items[position] to the bean type it expects.
 * On first use each handler inflates its layout and stores a view holder in the view's tag, then
 * reuses that holder when the list hands back a recycled view. Row icons come either from network
 * images loaded through Glide with a placeholder, or from local drawables picked by matching the
 * item's pCode or modelCode against ProductModels entries. Several layouts depend on position: the
 * last row hides its divider, and the event lists always label row 0 with the localized "all"
 * text.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.device2.EventTypeItem
import app.device2.ProductModels
import app.react.ItemComparator
import app.text2.ViewUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.ControlCenterSubPanel
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Language
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SmartSpeakerBean
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.bumptech.glide.Glide
import sorting.ListSorter

/**
 * Adapter shared by several list screens; [viewType] selects the item layout and how it is bound.
 */
class LanguageAdapter(
    val context: Context,
    var items: ArrayList<out Any>,
    val viewType: Int
) : BaseAdapter() {

    /**
     * Runs once at construction, so a list assigned to items later is never sorted again, even for
     * type 2. Lists of zero or one element are not passed to the sorter.
     */
    init {
        // Sort only if needed
        if (viewType == 2 && items.size > 1) {
            ListSorter.sortWith(items, ItemComparator(13))
        }
    }

    /**
     * Row count comes straight from items, so changing or replacing the list needs
     * notifyDataSetChanged before the list reads it again.
     */
    override fun getCount(): Int = items.size

    /**
     * Types 4 and 5 cast here, so a wrongly typed element throws ClassCastException as soon as it
     * is read. Every other type returns the element as it is.
     */
    override fun getItem(position: Int): Any = when (viewType) {
        4 -> items[position] as DevicePanel
        5 -> items[position] as EventTypeItem
        else -> items[position]
    }

    /**
     * The id is the row index, so ids move whenever rows are inserted, removed or re-sorted.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * viewType never changes after construction, so every row of one adapter uses the same layout.
     * A recycled convertView therefore always carries the holder class its handler casts the tag
     * to. Any value not listed, including negative ones, falls to the speaker-avatar row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return when (viewType) {
            0 -> handleType0(context, position, convertView)
            1 -> handleType1(context, position, convertView)
            2 -> handleType2(context, position, convertView)
            3 -> handleType3(context, position, convertView)
            6 -> handleType6(context, position, convertView)
            7 -> handleType7(context, position, convertView)
            8 -> handleType8(context, position, convertView)
            4 -> handleType4(context, position, convertView)
            5 -> handleType5(context, position, convertView)
            else -> handleDefaultItem(context, position, parent, convertView)
        }
    }

    /**
     * Device-model rows. The network image path also swaps in localized product text. The
     * local-drawable path chooses an icon from pCode instead.
     */
    private fun handleType0(context: Context, position: Int, convertView: View?): View {
        val holder: IconTextHolder2
        val view: View
        if (convertView == null) {
            view = ViewUtils.inflateView(context, R.layout.layout_item_icon_text2, null, false, "inflate(...)")
            holder = IconTextHolder2(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as IconTextHolder2
        }

        val imageView = holder.imageView
        val textView = holder.textView
        // The model name is written first so the row still shows text if the localized lookup
        // below fails.
        val deviceModel = items[position] as DeviceModel
        textView.text = deviceModel.model
        val addImage = deviceModel.addImage
        // Any non-empty addImage URL selects the network image path, and no local drawable is
        // consulted.
        if (!addImage.isNullOrEmpty()) {
            val iconPlaceholder = R.drawable.icon_placeholder_96
            checkLoad(Glide.with(context), deviceModel.addImage)
                .placeholder(iconPlaceholder).into(imageView)
            // If getProductText throws IllegalArgumentException for the code, the stack trace is
            // printed and the row keeps the model name. A null code is looked up as an empty
            // string.
            try {
                val code = deviceModel.code ?: ""
                val productText = LocaleText.getProductText(code)
                textView.text = productText
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        } else {
            // Clearing the Glide request and the drawable stops a recycled row from showing an
            // image that was still loading, or was already loaded, for an earlier device.
            Glide.with(context).clear(imageView)
            imageView.setImageDrawable(null)
            val deviceCode = deviceModel.pCode
            // Without a network image the icon comes from local drawables keyed by pCode; a pCode
            // not listed returns with the icon left empty.
            val imageRes = when {
                deviceCode == ProductModels.gatewayHwg007Wrf260.pCode ||
                        deviceCode == ProductModels.gatewayHwg040Wlbrf.pCode -> {
                    // For the two gateway pCodes, the icon depends on the model's default
                    // sub-devices. With exactly one sub-device, its modelCode picks the icon. With
                    // zero, two or more, or no model found, subCount is not 1 and the default
                    // hvd128 icon is used.
                    val secondaryModel = GlobalModelUtils.findAndBindModelCode(deviceModel.modelCode)
                    val subDevices = secondaryModel?.defaultSubDevice
                    val subCount = subDevices?.size
                    if (subCount == 1) {
                        val subCode = subDevices?.get(0)?.modelCode
                        when (subCode) {
                            ProductModels.switchHws388WrfV7Alt.modelCode,
                            ProductModels.sensorHws019WrfV2.modelCode -> R.drawable.icon_alt_huf205wrf
                            ProductModels.gatewayHwg004Wrf34.modelCode -> R.drawable.icon_alt_hwg005wrf
                            ProductModels.sensorHps551WrfAlt.modelCode -> R.drawable.icon_placeholder_96
                            else -> R.drawable.icon_model_hvd128
                        }
                    } else R.drawable.icon_model_hvd128
                }
                deviceCode == ProductModels.thermostatHtv103Frf.pCode -> R.drawable.icon_model_htp115
                deviceCode == ProductModels.thermostatHtv203Frf.pCode -> R.drawable.icon_model_htp8
                deviceCode == ProductModels.panelHtp115Frf.pCode -> R.drawable.icon_model_hwg008
                deviceCode == ProductModels.sensorHcs003Frf.pCode -> R.drawable.icon_model_hiv302
                deviceCode == ProductModels.HCC018FRF.pCode -> R.drawable.icon_model_hps109
                deviceCode == ProductModels.sensorHcs005Frf.pCode -> R.drawable.icon_model_hpt300
                deviceCode == ProductModels.sensorHcs021Frf.pCode -> R.drawable.icon_model_hlt102
                deviceCode == ProductModels.sensorHcs666RfrP.pCode ||
                        deviceCode == ProductModels.sensorHcs666Frf.pCode -> R.drawable.icon_model_htw128rf
                deviceCode == ProductModels.sensorHcs999FrfP.pCode ||
                        deviceCode == ProductModels.sensorHcs999Frf.pCode -> R.drawable.icon_model_hcs602
                deviceCode == ProductModels.sensorVd201.pCode -> R.drawable.icon_sensor_vd201
                else -> return view
            }
            // Reached only when one of the listed pCodes matched. The early return in the else
            // branch skips this line.
            imageView.setImageResource(imageRes)
        }

        return view
    }

    /**
     * Control-center sub-panel rows: the title is the panel's numeric position, the second line is
     * the panel's display name, and the icon comes from pCode.
     */
    private fun handleType1(context: Context, position: Int, convertView: View?): View {
        val holder: ThreeFieldHolder
        val view: View
        if (convertView == null) {
            view = ViewUtils.inflateView(this.context, R.layout.layout_item_three_field, null, false, "inflate(...)")
            holder = ThreeFieldHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ThreeFieldHolder
        }

        val item = items[position] as ControlCenterSubPanel
        val iconView = holder.iconView
        holder.titleText.text = item.position.toString()
        // With a null panel the text is set to null. The modelCode check below then receives 0.
        holder.dateText.text = item.panel?.getDisplayName(true)

        // The pCode table is consulted only for model codes that hasSecondaryModelCode accepts.
        // Any other model code, and any unmatched pCode, gets the generic icon_model_other.
        if (GlobalModelUtils.hasSecondaryModelCode(item.panel?.modelCode ?: 0)) {
            val deviceCode = item.panel?.pCode
            when {
                deviceCode == ProductModels.thermostatHtv103Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_htp115)
                deviceCode == ProductModels.thermostatHtv203Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_htp8)
                deviceCode == ProductModels.panelHtp115Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_hwg008)
                deviceCode == ProductModels.sensorHcs005Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_hpt300)
                deviceCode == ProductModels.sensorHcs008Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_hpt310)
                deviceCode == ProductModels.sensorTelroVex.pCode -> iconView.setImageResource(R.drawable.icon_model_hcs007rf)
                deviceCode == ProductModels.sensorHcs021Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_hlt102)
                deviceCode == ProductModels.sensorHcs666RfrP.pCode ||
                        deviceCode == ProductModels.sensorHcs666Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_htw128rf)
                deviceCode == ProductModels.sensorHcs999FrfP.pCode ||
                        deviceCode == ProductModels.sensorHcs999Frf.pCode -> iconView.setImageResource(R.drawable.icon_model_hcs602)
                else -> iconView.setImageResource(R.drawable.icon_model_other)
            }
        } else {
            iconView.setImageResource(R.drawable.icon_model_other)
        }

        return view
    }

    /**
     * Currency or country rows with a selectable check icon and a divider.
     */
    private fun handleType2(context: Context, position: Int, convertView: View?):
            View {
        val holder: CountryItemHolder
        val view: View
        if (convertView == null) {
            view = ViewUtils.inflateView(
                context,
                R.layout.layout_item_country,
                null,
                false,
                "inflate(...)"
            )
            holder = CountryItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as CountryItemHolder
        }

        val item = items[position] as CurrencyBean
        // A code of 0 is shown as the localized "others" entry instead of the bean's own name.
        val titleText = if (item.code == 0) {
            LocaleText.getText(StringKey.COMMON_OTHERS)
        } else {
            item.name
        }
        holder.titleView.text = titleText
        // Selection is shown through the icon's selected state, so the drawable's state list
        // controls how it looks.
        holder.iconView.isSelected = item.isSelected

        val divider = holder.dividerView
        if (divider != null) {
            // With 5 items, index 4 hides its divider and indexes 0 to 3 show it. INVISIBLE keeps
            // the row height the same as the other rows.
            divider.visibility = if (position == items.size - 1) View.INVISIBLE else View.VISIBLE
        }

        return view
    }

    /**
     * Language rows on layout_item_base. The tick icon is visible only for the selected language.
     */
    private fun handleType3(context: Context, position: Int, convertView: View?): View {
        val holder: HeaderViewHolder
        var view: View? = convertView

        if (view == null) {
            // Inflated with no parent, unlike the ViewUtils handlers. The root's layout params
            // come from the list when the view is added.
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_base, null)
            holder = HeaderViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as HeaderViewHolder
        }

        val icon = holder.icon
        val language = items[position] as Language
        holder.title.text = language.name

        // INVISIBLE, not GONE, keeps the title in the same place whether or not the row is
        // selected.
        icon.visibility = if (language.isSelected) View.VISIBLE else View.INVISIBLE

        return view
    }

    /**
     * Same layout as type 3 but bound from LanguageBean. It also hides the holder's rootView on
     * the last row the way other types hide a divider.
     */
    private fun handleType6(context: Context, position: Int, convertView: View?): View {
        val holder: TitleIconHolder2
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_item_base, null)
            holder = TitleIconHolder2(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as TitleIconHolder2
        }

        val icon = holder.iconView
        val languageBean = items[position] as LanguageBean
        holder.titleView.text = languageBean.name

        icon.visibility = if (languageBean.isSelected) View.VISIBLE else View.INVISIBLE

        // A null rootView leaves visibility unchanged, so a layout without it still binds.
        val dividerView = holder.rootView
        if (dividerView != null) {
            dividerView.visibility = if (position == items.size - 1) View.INVISIBLE else View.VISIBLE
        }

        return view
    }

    /**
     * Main-device rows showing the device name and the model's realImage.
     */
    private fun handleType7(context: Context, position: Int, convertView: View?): View {
        val holder: LabelIconHolder
        val view: View
        if (convertView == null) {
            view = ViewUtils.inflateView(
                context,
                R.layout.layout_item_switch_label,
                null,
                false,
                "inflate(...)"
            )
            holder = LabelIconHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as LabelIconHolder
        }

        val iconView = holder.iconView
        val item = items[position] as MainDevice
        holder.titleView.text = item.name

        val deviceModel = GlobalModelUtils.findAndBindModelCode(item.modelCode)
        // When no model matches the modelCode, no Glide request is started and the static
        // placeholder is set directly.
        deviceModel?.let {
            checkLoad(Glide.with(context), it.realImage)
                .placeholder(R.drawable.icon_placeholder_96).into(iconView)
        } ?: run {
            iconView.setImageResource(R.drawable.icon_placeholder_96)
        }

        return view
    }

    /**
     * Main-device rows whose icon source depends on modelCode: a fixed drawable for two codes, the
     * model's smallImage for two gateways, and for the rest a choice driven by how many default
     * sub-devices the model has.
     */
    private fun handleType8(context: Context, position: Int, convertView: View?): View {
        val view: View
        val holder: TitleIconHolder
        if (convertView == null) {
            view = ViewUtils.inflateView(this.context, R.layout.layout_item_title_icon, null, false, "inflate(...)")
            holder = TitleIconHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as TitleIconHolder
        }

        val iconView = holder.iconView
        val item = items[position] as MainDevice
        when (item.modelCode) {
            ProductModels.switchHws388WrfV7.modelCode, ProductModels.gatewayHwg007Wrf260.modelCode ->
                iconView.setImageResource(R.drawable.icon_model_hws006wrf)
            // If no model is found for these two gateways, the icon is left unchanged, so a
            // recycled view can keep the previous row's image.
            ProductModels.gatewayHwg0538Wrf.modelCode, ProductModels.gatewayHwg023Wrf.modelCode -> {
                val deviceModel = GlobalModelUtils.findAndBindModelCode(item.modelCode)
                if (deviceModel != null) {
                    checkLoad(Glide.with(context), deviceModel.smallImage)
                        .placeholder(R.drawable.icon_placeholder_96).into(iconView)
                }
            }
            else -> {
                val secondaryModel = GlobalModelUtils.findAndBindModelCode(item.modelCode)
                val subCount = secondaryModel?.defaultSubDevice?.size

                // Any count other than exactly one, including a null model, loads smallImage
                // directly. With a null model the URL passed to checkLoad is null.
                if (subCount != 1) {
                    checkLoad(Glide.with(context), secondaryModel?.smallImage)
                        .placeholder(R.drawable.icon_placeholder_96).into(iconView)
                } else {
                    // The sub-device is read from the main device's mid with argument 1, and its
                    // pcode chooses the placeholder drawable.
                    val subDevice = Business.getSubDevice(item.mid, 1)
                    val pCode = subDevice?.pcode
                    // Placeholder shown while the model image loads; other sub-devices get no image
                    val placeholderRes = when {
                        pCode == ProductModels.switchHws388WrfV7Alt.pCode
                                || pCode == ProductModels.sensorHws019WrfV2.pCode ->
                            R.drawable.icon_alt_huf205wrf_small
                        pCode == ProductModels.sensorHps551WrfAlt.pCode ->
                            R.drawable.icon_placeholder_96
                        pCode == ProductModels.gatewayHwg004Wrf34.pCode ->
                            R.drawable.icon_alt_hwg005wrf
                        pCode == ProductModels.sensorHic801W279.pCode ->
                            R.drawable.icon_placeholder_96
                        else -> {
                            // Unknown sub-device pCodes clear both the pending load and the
                            // drawable, and set the title here because the early return skips the
                            // title line at the end.
                            Glide.with(context).clear(iconView)
                            iconView.setImageDrawable(null)
                            holder.titleText.text = item.name
                            return view
                        }
                    }
                    // The model is looked up again by the same modelCode as secondaryModel above.
                    // With the single-sub-device condition met, it is normally the same model.
                    val subModel = GlobalModelUtils.findAndBindModelCode(item.modelCode)
                    if (subModel != null) {
                        checkLoad(Glide.with(context), subModel.smallImage)
                            .placeholder(placeholderRes).into(iconView)
                    }
                }
            }
        }

        // Every branch except the early return ends here, so the title is always bound.
        holder.titleText.text = item.name

        return view
    }

    /**
     * Event-filter rows from DevicePanel items. Row 0 is always labelled "all", and the background
     * shape depends on whether a row is first, last or both.
     */
    private fun handleType4(context: Context, position: Int, convertView: View?): View {
        // The cast happens before inflation, so a wrongly typed item throws before any view is
        // created.
        val currentItem = items[position] as DevicePanel
        val holder: ContentHolder
        val view: View
        if (convertView == null) {
            view = ViewUtils.inflateView(context, R.layout.layout_item_content2, null, false, "inflate(...)")
            holder = ContentHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ContentHolder
        }

        val lineView = holder.bottomLine
        val label = holder.label
        val itemBackground = holder.contentView

        if (position == 0) {
            label.text = LocaleText.getText(StringKey.EVENT_ALL)
        } else {
            label.text = currentItem.getEventDisplayName(true)
        }

        val lastIndex = items.size - 1

        // The order of checks matters. With one item, position 0 equals lastIndex and gets
        // bg_setting_bottom. With 4 items, position 3 gets bg_setting_top, position 0 gets
        // preference_second_item, and 1 and 2 get plain white.
        when {
            position == 0 && position == lastIndex -> itemBackground?.setBackgroundResource(R.drawable.bg_setting_bottom)
            position == lastIndex -> itemBackground?.setBackgroundResource(R.drawable.bg_setting_top)
            position == 0 -> itemBackground?.setBackgroundResource(R.drawable.preference_second_item)
            else -> itemBackground?.setBackgroundColor(context.resources.getColor(R.color.white))
        }

        // The last row hides its bottom line, and INVISIBLE keeps its height the same as the
        // others.
        lineView?.visibility = if (position == lastIndex) View.INVISIBLE else View.VISIBLE

        return view
    }

    /**
     * Same layout and position rules as type 4, but bound from EventTypeItem titles and with no
     * separate case for a single-row list.
     */
    private fun handleType5(context: Context, position: Int, convertView: View?): View {
        val evt = items[position] as EventTypeItem
        val holder: RowHolder
        val view: View
        if (convertView == null) {
            view = ViewUtils.inflateView(context, R.layout.layout_item_content2, null, false, "inflate(...)")
            holder = RowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as RowHolder
        }

        val lineView = holder.bottomLine
        val label = holder.label
        val itemBackground = holder.contentView

        if (position == 0) {
            label.text = LocaleText.getText(StringKey.EVENT_ALL)
        } else {
            label.text = evt.title
        }

        val lastIndex = items.size - 1

        // Cases are tried in order, so with one item, position 0 matches the first case and gets
        // preference_second_item, not bg_setting_top. With 3 items, position 2 gets
        // bg_setting_top.
        when (position) {
            0 -> itemBackground?.setBackgroundResource(R.drawable.preference_second_item)
            lastIndex -> itemBackground?.setBackgroundResource(R.drawable.bg_setting_top)
            else -> itemBackground?.setBackgroundColor(context.resources.getColor(R.color.white))
        }

        // Hidden only on the last row. With one item, that row is both first and last and shows no
        // line.
        lineView?.visibility = if (position == lastIndex) View.INVISIBLE else View.VISIBLE

        return view
    }

    /**
     * Fallback for any unlisted viewType: a circular avatar showing the smart speaker's logo.
     */
    private fun handleDefaultItem(context: Context, position: Int, parent: ViewGroup?, convertView: View?): View {
        val holder: AvatarHolder
        val view: View
        if (convertView == null) {
            // This is the only handler that passes the parent into inflation, with attach set to
            // false, so the list still adds the row itself.
            view = ViewUtils.inflateView(context, R.layout.layout_item_circle_avatar, parent, false, "inflate(...)")
            holder = AvatarHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as AvatarHolder
        }
        val imageView = holder.avatar
        val speaker = items[position] as SmartSpeakerBean
        // Glide replaces any earlier request on the same ImageView, so a recycled avatar shows the
        // placeholder until the new logo arrives.
        checkLoad(Glide.with(context), speaker.logo)
            .placeholder(R.drawable.icon_custom_default_photo).into(imageView)
        return view
    }

}
