/*
 * Numbered module list whose rows change with displayMode. Mode 1 is a pick list that shows a
 * number or a status image and handles clicks on the whole row. Mode 2 gives modules with addr
 * above 4 a delete icon and a touch-driven thumbnail. Every row shows the panel name and a
 * Glide-loaded product image, and virtual modules show a not-installed hint with no handlers. View
 * lookups and theme styling happen once per holder in onCreateViewHolder.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ble2.ActionDispatcher as ModuleClickAction
import app.database.ResponseHandler
import app.device2.ProductModels
import app.plan.TouchActionListener
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.ModuleBean
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

class ModuleListAdapter2(
    val context: Context,
    var mObjects: ArrayList<Any>,
    val mSelectable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only read in display mode 1: true shows the row number, false shows the status image.
     */
    var selectionMode: Boolean = false
    /**
     * Only 1 and 2 have layouts; any other value leaves the reset state set at the top of
     * onBindViewHolder.
     */
    var displayMode: Int = 1
    var listener: ItemEventListener? = null
    override fun getItemCount(): Int {
        return mObjects.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val moduleHolder = holder as ExtendedViewHolder
        val subtitleText = moduleHolder.subtitleText
        val badgeImage = moduleHolder.badgeImage
        val actionImage = moduleHolder.actionImage
        val module = mObjects[position] as ModuleBean
        moduleHolder.titleText.text = (position + 1).toString()
        // Holders are recycled, so visibility and the row click listener are reset before each
        // bind; otherwise a row would keep the previous item's state.
        moduleHolder.iconImage.visibility = View.GONE
        moduleHolder.thumbnailImage.visibility = View.GONE
        moduleHolder.titleText.visibility = View.VISIBLE
        moduleHolder.statusImage.visibility = View.GONE
        moduleHolder.itemView.setOnClickListener(null)
        if (!module.isVirtual) {
            subtitleText.text = module.panel?.name
            // Cancels any image request still pending for this view, so an earlier item's image
            // cannot arrive after the new one is set.
            Glide.with(context).clear(actionImage)
            // The model image is only tried for a known pCode that has a panel; every other case
            // shows the same placeholder drawable, which Glide also shows while loading.
            if (ProductModels.isKnownPCode(module.pCode)) {
                val panel = module.panel
                if (panel != null) {
                    val model = GlobalModelUtils.findAndBindModelCode(panel.modelCode)
                    (Glide.with(context).checkLoad(model?.realImage).placeholder(2131689662) as RequestBuilder<*>)
                        .into(actionImage)
                } else {
                    actionImage.setImageResource(2131689662)
                }
            } else {
                actionImage.setImageResource(2131689662)
            }
            when (displayMode) {
                1 -> {
                    moduleHolder.iconImage.visibility = View.GONE
                    moduleHolder.thumbnailImage.visibility = View.GONE
                    if (selectionMode) {
                        moduleHolder.titleText.visibility = View.VISIBLE
                        moduleHolder.statusImage.visibility = View.GONE
                    } else {
                        moduleHolder.statusImage.visibility = View.VISIBLE
                        moduleHolder.titleText.visibility = View.GONE
                    }
                    // The badge shows only when addr is below 5, position is below 3 and the list
                    // is selectable; for example, addr 2 at position 1 shows it, but at position 3
                    // it does not.
                    badgeImage.visibility =
                        if ((module.addr >= 5 || position >= 3) || !mSelectable) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    // Row clicks in mode 1 go to ResponseHandler with this adapter, the module,
                    // its position, the holder and code 16.
                    ViewUtils.setOnClick(
                        moduleHolder.itemView,
                        ResponseHandler(this, module, position, moduleHolder, 16)
                    )
                    // Mode 2 puts handlers on these views, so a recycled holder has them cleared
                    // here.
                    moduleHolder.iconImage.setOnClickListener(null)
                    moduleHolder.thumbnailImage.setOnClickListener(null)
                }
                2 -> {
                    badgeImage.visibility = View.GONE
                    // Addresses up to 4 appear as plain numbered rows with no delete icon,
                    // thumbnail or click.
                    if (module.addr <= 4) {
                        moduleHolder.iconImage.visibility = View.GONE
                        moduleHolder.thumbnailImage.visibility = View.GONE
                        moduleHolder.titleText.visibility = View.VISIBLE
                        moduleHolder.statusImage.visibility = View.GONE
                        moduleHolder.itemView.setOnClickListener(null)
                    } else {
                        // The sensorHcs666FrfX module never gets the delete icon or thumbnail in
                        // this mode.
                        if (module.pCode == ProductModels.sensorHcs666FrfX.pCode) {
                            moduleHolder.iconImage.visibility = View.GONE
                            moduleHolder.thumbnailImage.visibility = View.GONE
                        } else {
                            // The delete icon needs a selectable list; the thumbnail shows either
                            // way.
                            moduleHolder.iconImage.visibility =
                                if (mSelectable) View.VISIBLE else View.GONE
                            moduleHolder.thumbnailImage.visibility = View.VISIBLE
                        }
                        moduleHolder.titleText.visibility = View.VISIBLE
                        moduleHolder.statusImage.visibility = View.GONE
                        moduleHolder.itemView.setOnClickListener(null)
                        // Icon clicks go to ModuleClickAction with code 14 and thumbnail touches
                        // go to TouchActionListener with code 5, both given this adapter and the
                        // holder.
                        ViewUtils.setOnClick(
                            moduleHolder.iconImage,
                            ModuleClickAction(14, this, moduleHolder)
                        )
                        moduleHolder.thumbnailImage.setOnTouchListener(
                            TouchActionListener(
                                moduleHolder,
                                this,
                                5
                            )
                        )
                    }
                }
            }
        } else {
            subtitleText.text = LocaleText.getText(StringKey.MODULE_NOT_INSTALLED_HINT)
            val model =
                GlobalModelUtils.findAndBindModelCode(ProductModels.sensorHcs666FrfX.modelCode)
            (Glide.with(context).checkLoad(model?.realImage).placeholder(2131689662) as RequestBuilder<*>)
                .into(actionImage)
            badgeImage.visibility = View.GONE
            // Returns before any handler is set, so a virtual row keeps the null click listener
            // from the reset above.
            return
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.list_item_module,
            viewGroup,
            false
        )
        val moduleHolder = ExtendedViewHolder(
            inflate
        )
        // Each view is looked up once per holder here, so binding never calls findViewById.
        moduleHolder.iconImage = inflate.findViewById(R.id.delete_button)
        moduleHolder.titleText = inflate.findViewById(R.id.title_textview)
        moduleHolder.statusImage = inflate.findViewById(R.id.checkbox)
        moduleHolder.actionImage = inflate.findViewById(R.id.icon_image)
        moduleHolder.subtitleText = inflate.findViewById(R.id.systemname_textview)
        moduleHolder.thumbnailImage = inflate.findViewById(R.id.thumbnail_image)
        moduleHolder.badgeImage = inflate.findViewById(R.id.current_badge)
        UiConfigUtils.applyColorFilter(
            moduleHolder.iconImage,
            UiConfigHolder.uiConfig.imageStyle.img_alarm_icon
        )
        // A single-entry ColorStateList for the enabled state that tints the title's background
        // with the important-icon color.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                UiConfigHolder.uiConfig.imageStyle.img_important_icon.colorBean.argb
            )
        )
        moduleHolder.titleText.backgroundTintList = colorStateList
        UiConfigUtils.applyFontStyle(
            moduleHolder.titleText,
            UiConfigHolder.uiConfig.fontStyle.level_4_title_dark
        )
        UiConfigUtils.applyColorFilter(
            moduleHolder.statusImage,
            UiConfigHolder.uiConfig.imageStyle.img_theme
        )
        UiConfigUtils.applyColorFilter(
            moduleHolder.thumbnailImage,
            UiConfigHolder.uiConfig.imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyColorFilter(
            moduleHolder.badgeImage,
            UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon
        )
        UiConfigUtils.applyFontStyle(
            moduleHolder.subtitleText,
            UiConfigHolder.uiConfig.fontStyle.level_2_title
        )
        return moduleHolder
    }
}
