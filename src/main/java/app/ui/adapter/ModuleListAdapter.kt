/*
 * Binds a list of ModuleBean entries into two row types. An entry with addr -1 becomes a text row
 * showing the unselected-room hint, and any other entry becomes a module row. Module rows are
 * styled once in onCreateViewHolder from the UI config, then rebound in onBindViewHolder according
 * to displayMode, editable and maxVisibleCount. Clicks and touches go to ResponseHandler,
 * ActionDispatcher and TouchActionListener, each given this adapter and the holder. setItems and
 * updateData replace the list by reference and refresh every row, and getVisibleItems exposes at
 * most maxVisibleCount entries.
 */
package app.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import carousel.snap.ItemAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.device2.ProductModels
import app.plan.TouchActionListener
import app.ble2.ActionDispatcher
import app.database.ResponseHandler
import app.text2.ViewUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import click.setClickListenerOrClear
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.ModuleBean
import com.bumptech.glide.Glide

class ModuleListAdapter(
    private val context: Context,
    var list: ArrayList<ModuleBean>,
    val useCompactLayout: Boolean,
) : ItemAdapter() {

    /**
     * Limit used for row numbering and by getVisibleItems; it is 9 until updateData sets another
     * value.
     */
    private var maxVisibleCount = 9
    var listener: ItemActionListener? = null
    /**
     * Only 1 and 2 have their own binding. With any other value, a non-virtual module row gets
     * only the common resets and its image.
     */
    var displayMode = 1
    /**
     * Read only in display mode 1, where it decides whether row numbers show.
     */
    var editable = false

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Type 1 selects the text layout in onCreateViewHolder, and type 0 selects the module layout.
     */
    override fun getItemViewType(position: Int): Int {
        val module = list[position]
        if (module.addr == -1) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        val module = list[position]
        when (holder) {
            is TextViewHolder -> {
                holder.titleText.text =
                    LocaleText.getText(StringKey.ROOM_SETTINGS_UNSELECTED)
            }

            is ModuleViewHolder -> {
                val imageView = holder.iconImage
                val textView = holder.titleText
                val imageView2 = holder.thumbnailImage
                val imageView3 = holder.statusImage
                val imageView4 = holder.badgeImage
                val textView2 = holder.subtitleText

                val imageView5 = holder.actionImage
                // Rows are numbered from 1, so position 0 shows "1". Holders are recycled between
                // modules, so the visibility and click resets below are needed on every bind.
                textView.text = (position + 1).toString()
                imageView.visibility = View.GONE
                imageView2.visibility = View.GONE
                textView.visibility = View.VISIBLE
                imageView3.visibility = View.GONE
                itemView.setOnClickListener(null)
                val isVirtual = module.isVirtual
                val panel = module.panel
                if (!isVirtual) {
                    // A null panel sets null text, which leaves the subtitle empty.
                    textView2.text = panel?.getDisplayName(true)
                    val hwg007Wrf260 = ProductModels.gatewayHwg007Wrf260
                    // Only known product codes look up the sub-device model by mid and addr, using
                    // model code 0 when there is no sub-device. When the lookup returns null,
                    // imageView5 shows the unknown-device image.
                    if (ProductModels.isKnownPCode(module.pCode)) {
                        val rawModel = GlobalModelCache.utils.findAndBindModelCode(
                            Business.getSubDevice(module.MID, module.addr)?.modelCode ?: 0
                        )
                        if (rawModel != null) {
                            checkLoad(
                                Glide.with(context),
                                rawModel.smallImage
                            )
                                .placeholder(R.mipmap.device_icon_unknown_small)
                                .into(imageView5)
                        } else {
                            Glide.with(context).clear(imageView5)
                            imageView5.setImageResource(R.mipmap.device_icon_unknown_small)
                        }
                    } else {
                        Glide.with(context).clear(imageView5)
                        imageView5.setImageResource(R.mipmap.device_icon_unknown_small)
                    }

                    // Mode 1 hides the icons and shows the number only while editable is true and
                    // position is below maxVisibleCount. With the default 9, positions 0 to 8 show
                    // 1 to 9. The return skips the mode 2 code.
                    if (displayMode == 1) {
                        imageView3.visibility = View.GONE
                        imageView.visibility = View.GONE
                        imageView2.visibility = View.GONE
                        if (editable && position < maxVisibleCount) {
                            textView.visibility = View.VISIBLE
                        } else {
                            textView.visibility = View.GONE
                        }
                        setClickListenerOrClear(
                            itemView,
                            ResponseHandler(this, module, position, holder, 15)
                        )
                        imageView.setOnClickListener(null)
                        imageView2.setOnClickListener(null)
                        return
                    }
                    // In mode 2 the icon and thumbnail, with their click and touch handlers,
                    // appear only for modules whose addr is not 0.
                    if (displayMode == 2) {
                        imageView4.visibility = View.GONE
                        imageView3.visibility = View.GONE
                        if (module.addr != 0) {
                            imageView2.visibility = View.VISIBLE
                            imageView.visibility = View.VISIBLE
                            itemView.setOnClickListener(null)
                            setClickListenerOrClear(
                                imageView,
                                ActionDispatcher(13, this, holder)
                            )
                            imageView2.setOnTouchListener(
                                TouchActionListener(
                                    holder,
                                    this,
                                    4
                                )
                            )
                        } else {
                            imageView.visibility = View.GONE
                            imageView2.visibility = View.GONE
                            itemView.setOnClickListener(null)
                        }

                        // With the default 9, positions 0 to 9 keep their number here, and
                        // position 10 onward loses both the number and the icon.
                        if (position > maxVisibleCount) {
                            textView.visibility = View.GONE
                            imageView.visibility = View.GONE
                        } else {
                            textView.visibility = View.VISIBLE
                        }
                        // Selected modules get the theme color as background and others get
                        // color_ffffff. The background is set only in mode 2.
                        if (module.isSelect) {
                            itemView.setBackgroundColor(
                                UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
                            )
                        } else {
                            itemView.setBackgroundColor(context.getColor(R.color.color_ffffff))
                        }
                    }
                } else {
                    // Virtual modules show the not-installed hint and the sensorHcs666FrfX model
                    // image, with the small unknown icon as placeholder.
                    textView2.text =
                        LocaleText.getText(StringKey.MODULE_NOT_INSTALLED_HINT)
                    checkLoad(
                        Glide.with(context),
                        GlobalModelCache.utils.findAndBindModelCode(
                            ProductModels.sensorHcs666FrfX.modelCode
                        )?.realImage
                    )
                        .placeholder(R.mipmap.device_icon_unknown_small)
                        .into(imageView5)
                    imageView4.visibility = View.GONE
                }
            }
        }
    }

    /**
     * UI config styling is applied once per holder here, not on each bind, so config changes reach
     * only newly created rows. Any viewType other than 0 gets the text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == 0) {
            val inflate = ViewUtils.inflateView(
                context,
                R.layout.item_module,
                parent,
                false,
                "inflate(...)"
            )
            return ModuleViewHolder(inflate).apply {
                iconImage = inflate.findViewById(R.id.lock_icon)
                titleText = inflate.findViewById(R.id.lock_title)
                statusImage = inflate.findViewById(R.id.lock_state)
                actionImage = inflate.findViewById(R.id.lock_type_icon)
                subtitleText = inflate.findViewById(R.id.text)
                thumbnailImage = inflate.findViewById(R.id.drag_indicator)
                badgeImage = inflate.findViewById(R.id.home_view)
                UiConfigUtils.applyColorFilter(
                    iconImage,
                    UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
                )
                // The title background is tinted with the important-icon color, mapped to the
                // enabled state.
                titleText.setBackgroundTintList(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(
                                android.R.attr.state_enabled
                            )
                        ),
                        intArrayOf(
                            UiConfigHolder.getUiConfig().imageStyle.img_important_icon.colorBean.argb
                        )
                    )
                )
                UiConfigUtils.applyFontStyle(
                    titleText,
                    UiConfigHolder.getUiConfig().fontStyle.level_4_title_dark
                )
                UiConfigUtils.applyColorFilter(
                    statusImage,
                    UiConfigHolder.getUiConfig().imageStyle.img_theme
                )
                UiConfigUtils.applyColorFilter(
                    thumbnailImage,
                    UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
                )
                UiConfigUtils.applyColorFilter(
                    badgeImage,
                    UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
                )
                UiConfigUtils.applyFontStyle(
                    subtitleText,
                    UiConfigHolder.getUiConfig().fontStyle.level_2_title
                )
            }
        } else {
            val inflate = ViewUtils.inflateView(
                context,
                R.layout.item_module_text,
                parent,
                false,
                "inflate(...)"
            )
            return TextViewHolder(inflate).apply {
                titleText = inflate.findViewById(R.id.module_text)
                UiConfigUtils.applyFontStyle(
                    titleText,
                    UiConfigHolder.getUiConfig().fontStyle.level_2_content
                )
            }
        }
    }

    /**
     * When the list fits, the adapter's own list is returned, so changing it changes the adapter's
     * data. Otherwise a new list of the first maxVisibleCount entries is returned; for example, 12
     * entries with a limit of 9 give the first 9.
     */
    fun getVisibleItems(): ArrayList<ModuleBean> {
        if (list.size <= maxVisibleCount) {
            return list
        }
        val subList = list.subList(0, maxVisibleCount)
        val arrayList = ArrayList<ModuleBean>()
        subList.toCollection(arrayList)
        return arrayList
    }

    /**
     * Keeps the given list by reference and redraws all rows.
     */
    fun setItems(list: ArrayList<ModuleBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * All three values are set before a single notifyDataSetChanged, so the refresh sees the new
     * mode, list and limit together.
     */
    fun updateData(list: ArrayList<ModuleBean>, displayMode: Int, maxVisibleCount: Int) {
        this.displayMode = displayMode
        this.list = list
        this.maxVisibleCount = maxVisibleCount
        notifyDataSetChanged()
    }
}
