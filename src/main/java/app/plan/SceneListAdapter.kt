/*
 * Shows smart scenes in a RecyclerView, one swipeable row per scene with its name, condition and
 * task counts, an on/off checkbox, and up to two icons each for conditions and actions. While
 * binding, every condition and action device is checked against the device lookups in Business. A
 * missing device or a model mismatch marks the scene unavailable, which greys out the row and
 * disables the checkbox. Icons are either a model image loaded with Glide or a fixed drawable
 * picked by the entry's code. Row clicks go to clickListener, and checkbox touches go to a
 * TouchActionListener created on each bind.
 */
package app.plan

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction.ActionBuilder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.api.http.response.SmartSceneSubInfo
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import app.dispatch9.Helper
import display.DensityUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import app.util3.ViewUtils

class SceneListAdapter(
    val context: Context,
    private val items: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once per adapter in init, with a minimum swipe size of 22dp converted to pixels for
     * this context.
     */
    private val itemDecoration: QMUISwipeAction

    init {
        itemDecoration = with(ActionBuilder()) {

            swipeDirectionMinSize(DensityUtils.dpToPx(context, 22))
            backgroundColor(context.getColor(R.color.line_middle))
            icon(context.getDrawable(R.drawable.divider_rec))

            build()
        }
    }

    var clickListener: Helper? = null
    /**
     * Starts as the same list object as items; counting and binding read items, not this property.
     */
    var displayItems = items

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Rows are always created as RowItemHolder in onCreateViewHolder, and every item must be a
        // SmartSceneQueryResponse, otherwise these casts throw ClassCastException.
        val holder = viewHolder as RowItemHolder

        val iconC = holder.iconC
        val iconF = holder.iconF
        val iconB = holder.iconB
        val iconA = holder.iconA
        val iconE = holder.iconE
        val iconD = holder.iconD
        val layoutA = holder.layoutA
        val layoutB = holder.layoutB
        val layoutC = holder.layoutC
        val layoutD = holder.layoutD
        val checkBox = holder.checkBox

        val item = items[position] as SmartSceneQueryResponse

        holder.titleText.text = item.sceneName

        // Null lists count as 0, so 3 conditions and 2 actions give "3 <conditions text>, 2 <tasks
        // text>".
        holder.subtitleText.text =
            (item.conditions?.size ?: 0).toString() + " ${LocaleText.getText(StringKey.SCENE_CONDITIONS)}, ${item.actions?.size ?: 0} ${LocaleText.getText(StringKey.SCENE_TASKS)}"

        // Only open == 1 starts checked, and an unavailable scene is unchecked again further down.
        checkBox.isChecked = item.open == 1

        // A single condition or none centres the icons both ways, and more than one centres them
        // only vertically; the actions layout follows the same rule.
        layoutA.gravity = if ((item.conditions?.size ?: 0) > 1) Gravity.CENTER_VERTICAL
        else Gravity.CENTER

        layoutC.gravity = if ((item.actions?.size ?: 0) > 1) Gravity.CENTER_VERTICAL
        else Gravity.CENTER

        // Holders are recycled, so the second icons and the overflow layouts are hidden first and
        // shown again only when this item has enough entries.
        iconB.visibility = View.GONE
        iconE.visibility = View.GONE

        layoutB.visibility = View.GONE
        layoutD.visibility = View.GONE
        // Entries with mid > 0 are checked against known devices. A null or non-zero addr looks up
        // a sub device with that addr (null becomes 0) and requires the same modelCode, while addr
        // 0 looks up the main device. Any failure sets enable to 0 on the list item itself, and
        // nothing here sets it back, so the mark stays for later binds.
        item.conditions?.let {
            if (it.isNotEmpty()) {
                for (i in it.indices) {
                    val v = it[i]
                    val productId = v.mid
                    if (productId != null && productId > 0) {
                        val type = v.addr

                        if (type == null || type != 0) {
                            val devices = Business.getSubDevice(productId.toString(), type ?: 0)

                            if (devices == null) item.enable = 0
                            else {
                                if (devices.modelCode != v.modelCode) {
                                    item.enable = 0
                                }
                            }
                        } else {
                            val mainDevice = Business.getMainDevice(v.mid.toString())
                            if (mainDevice == null) item.enable = 0
                        }
                    }

                    // Index 0 fills iconA, index 1 shows iconB, and any index from 2 on reveals
                    // layoutB; for example, 4 conditions show iconA, iconB and layoutB.
                    if (i == 0)
                        loadConditionIcon(it[i], iconA, 0)

                    if (i == 1) {

                        iconB.visibility = View.VISIBLE
                        loadConditionIcon(it[i], iconB, 0)

                    }
                    if (i > 1) {
                        layoutB.visibility = View.VISIBLE
                    }

                }
            }
        }
        // Uses the same device check as conditions, but icons go to iconD, iconE and layoutD, and
        // loadConditionIcon gets 1, which lets code 1 show the scene-mode icon.
        item.actions?.let {
            if (it.isNotEmpty()) {
                for (i in it.indices) {
                    val v = it[i]
                    val productId = v.mid
                    if (productId != null && productId > 0) {
                        val type = v.addr

                        if (type == null || type != 0) {
                            val devices = Business.getSubDevice(productId.toString(), type ?: 0)
                            if (devices == null) item.enable = 0
                            else {
                                if (devices.modelCode != v.modelCode) {
                                    item.enable = 0
                                }
                            }
                        } else {
                            val mainDevice = Business.getMainDevice(v.mid.toString())
                            if (mainDevice == null) item.enable = 0
                        }
                    }


                    if (i == 0)
                        loadConditionIcon(it[i], iconD, 1)

                    if (i == 1) {
                        iconE.visibility = View.VISIBLE
                        loadConditionIcon(it[i], iconE, 1)
                    }
                    if (i > 1) {
                        layoutD.visibility = View.VISIBLE
                    }

                }
            }
        }

        // An unavailable scene is dimmed to 40% alpha, unchecked and disabled, and shows the
        // unavailable text in the hint style. The else branch restores full alpha and the normal
        // style, because recycled views keep the previous row's values.
        if (item.enable == 0) {
            checkBox.isChecked = false
            iconA.alpha = 0.4f
            iconB.alpha = 0.4f
            iconC.alpha = 0.4f
            iconD.alpha = 0.4f
            iconE.alpha = 0.4f
            iconF.alpha = 0.4f
            holder.subtitleText.text = LocaleText.getText(StringKey.SCENE_UNAVAILABLE)
            TextStyleUtils.applyFontStyle(holder.subtitleText, ThemeConfigProvider.getUiConfig()!!.fontStyle.card_label_hint)
            checkBox.isEnabled = false
        } else {
            checkBox.isEnabled = true

            // A new listener is created on each bind and carries this holder, adapter and item.
            checkBox.setOnTouchListener(TouchActionListener(holder, this, item))

            iconA.alpha = 1f
            iconB.alpha = 1f
            iconC.alpha = 1f
            iconD.alpha = 1f
            iconE.alpha = 1f
            iconF.alpha = 1f
            TextStyleUtils.applyFontStyle(holder.subtitleText, ThemeConfigProvider.getUiConfig()!!.fontStyle.card_label)
        }

        val rowLayout =holder.itemView

        // holder.layoutPosition is read at click time, so the position passed is the row's current
        // place, not the one at bind time.
        ViewUtils.bindClick(rowLayout){ clickedView ->
            clickListener?.onHandle(clickedView, holder.layoutPosition, item)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val v = LayoutInflater.from(context).inflate(R.layout.item_linear_1, group, false)
        val holder = RowItemHolder(v)
        // Every holder shares the one QMUISwipeAction instance built in init.
        holder.addSwipeAction(itemDecoration)
        return holder
    }

    /**
     * Sets the image for one condition or action entry; the last parameter is 1 for actions and 0
     * for conditions. A non-zero modelCode loads that model's image with Glide, and an unknown
     * model leaves the view untouched. Entries without a modelCode get a fixed drawable chosen by
     * code, and codes not listed below also leave the view as it is.
     */
    fun loadConditionIcon(
        v: SmartSceneSubInfo,
        view: ImageView,
        layoutD: Int
    ) {
        val modelCode_ = v.modelCode
        if (modelCode_ != null && modelCode_ != 0) {
            val modelCode = GlobalModelCache.findModelCode(modelCode_)

            if (modelCode != null) {
                val productId = v.mid
                // If the accessory's main device is not found, the code falls through and loads
                // the accessory's own model image.
                if (modelCode.accessoryFlag && productId != null) {
                    val mainDevice = Business.getMainDevice(productId.toString())

                    if (mainDevice != null) {
                        // accessories show the image of the main device they belong to
                        val productModel = GlobalModelCache.findModelCode(mainDevice.modelCode)
                        Glide.with(context).checkLoad(productModel?.realImage)
                            .placeholder(R.drawable.default_model_tip)
                            .into(view)
                        return
                    }
                }

                Glide.with(context).checkLoad(modelCode.realImage).placeholder(R.drawable.default_model_tip)
                    .into(view)
            }
        } else {
            if (layoutD == 1) {
                if (v.code == 1) {
                    view.setImageResource(R.drawable.icon_scene_mode)
                    return
                }
            }

            when (v.code) {
                1, 2 -> view.setImageResource(R.drawable.product_magic_switch_off)
                // Code 3 takes its icon from value1 read as hex; a value1 that is not valid hex
                // makes toLong throw NumberFormatException, which is not caught here.
                3 -> {
                    val value = v.value1
                    var timerST = 0
                    if (value != null) {
                        val raw = value.toLong(16)
                        // swap the byte order of the lower 32 bits
                        val f = (((raw shr 8) and 0xFFL) shl 16 or ((raw and 0xFFL) shl 24)
                                or (((raw shr 16) and 0xFFL) shl 8) or (raw shr 24)) and 0XFFFFFFFFL
                        // The lowest set bit among bits 1 to 11 becomes timerST, and bit 0 is not
                        // checked. For example, "04000000" parses to 0x04000000 and swaps to
                        // 0x00000004; bit 2 is set, so product_magic_monday is shown.
                        for (i in 1..11) {
                            val t = (f shr i and 0X1L)
                            if (t == 0X1L) {
                                timerST = i // 1~11
                                break
                            }
                        }
                    }
                    // A null value1 or no matching bit leaves timerST at 0, which shows the same
                    // icon as 1.
                    when (timerST) {
                        1, 0 -> view.setImageResource(R.drawable.icon_scene_timer)
                        2 -> view.setImageResource(R.drawable.product_magic_monday)
                        3 -> view.setImageResource(R.drawable.product_magic_tueday)
                        4 -> view.setImageResource(R.drawable.product_magic_wednesday)
                        5 -> view.setImageResource(R.drawable.product_magic_thursday)
                        6 -> view.setImageResource(R.drawable.product_magic_friday)
                        7 -> view.setImageResource(R.drawable.icon_scene_weekend)
                        8 -> view.setImageResource(R.drawable.icon_scene_repeat_8)
                        9 -> view.setImageResource(R.drawable.icon_scene_repeat_9)
                        10 -> view.setImageResource(R.drawable.icon_scene_repeat_10)
                        11 -> view.setImageResource(R.drawable.icon_scene_repeat_11)
                    }

                }
                4 -> view.setImageResource(R.drawable.icon_scene_geolocation)
                5 -> view.setImageResource(R.drawable.product_magic_temp_t)
                6 -> view.setImageResource(R.drawable.product_magic_humidity)
                7 -> view.setImageResource(R.drawable.product_magic_light_22)
            }
        }
    }


}
