/*
 * Shows one of four RecyclerView lists, chosen by the mode fixed at construction: scene rows,
 * sub-device rows grouped under their main device, found devices to add, and a product catalogue
 * with column headings. The mode decides which holder onCreateViewHolder inflates and which branch
 * onBindViewHolder runs. In product mode, getItemViewType also splits rows into headings and
 * product rows. Row clicks go through ViewUtils.setClickListener with a SceneClickAction or an
 * ActionDispatcher that receives this adapter and the row's data. setItems runs
 * insertColumnHeaders before storing the list, so a product list gains its heading rows there.
 */
package app.plan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.action.SceneClickAction
import app.device.FoundDevice
import app.device4.DeviceSummary
import app.ui.adapter.IconTextViewHolder
import app.ui.adapter.PanelViewHolder
import app.ui.adapter.ThemedTitleHolder
import app.ui.adapter.TitleViewHolder2
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.constant.ProductModel
import com.bumptech.glide.Glide
import java.util.Locale

// viewType selects the list shown: 0 scenes, 1 sub-devices, 2 added devices, other values products
class DeviceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val viewType: Int
    var context: Context? = null
    lateinit var items: ArrayList<Any>
    var payload: Any? = null

    /**
     * Uses product mode 3 but leaves context null and items uninitialized, so both must be
     * assigned before the list is laid out; reading items earlier throws
     * UninitializedPropertyAccessException.
     */
    constructor() : super() {
        viewType = 3
    }

    constructor(context: Context?, items: ArrayList<Any>, viewType: Int) : super() {
        this.viewType = viewType
        this.context = context
        this.items = items
    }

    /**
     * Every mode returns items.size, so the row count includes any heading rows already inserted
     * into items.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> items.size

            1 -> items.size

            2 -> items.size

            else -> items.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The heading/product split applies only when viewType is exactly 3; other product-mode
        // values get the default type 0, which onCreateViewHolder maps to the icon-and-text row.
        return when (viewType) {
            3 -> {
                // Items must be ProductModel.DeviceModel here; a row whose pCode is 0 gets type 1
                // (column heading), any other value gets type 2.
                val product = items[position] as ProductModel.DeviceModel
                if (product.pCode == 0) {
                    1
                } else 2
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val deviceHolder = holder as SceneViewHolder
                val contentLayout = deviceHolder.contentLayout
                val divider = deviceHolder.divider
                val scene = items[position] as SmartSceneQueryResponse
                deviceHolder.titleView.text = scene.sceneName

                // The action is built with the position known at bind time, along with the scene
                // object itself.
                ViewUtils.setClickListener(
                    deviceHolder.moreButton,
                    SceneClickAction(
                        this,
                        position,
                        scene
                    )
                )
                // Background shape depends on whether the item is first and/or last in the list
                if (position == 0 && position == items.size - 1) {
                    // A one-item list is both first and last, so its single row takes this branch
                    // rather than either one-ended shape.
                    contentLayout?.also { it.setBackgroundResource(R.drawable.bc_scene_item_layout_less_blue) }
                    divider?.also { it.visibility = View.INVISIBLE }
                } else if (position == 0) {
                    contentLayout?.also { it.setBackgroundResource(R.drawable.bc_scene_item_layout) }
                    divider?.also { it.visibility = View.VISIBLE }
                } else if (position == items.size - 1) {
                    contentLayout?.also { it.setBackgroundResource(R.drawable.bc_scene_item_layout_less) }
                    divider?.also { it.visibility = View.INVISIBLE }
                } else {
                    // Middle rows get a plain colour; this dereferences context with !!, so
                    // binding scenes needs a non-null context.
                    contentLayout?.also { it.setBackgroundColor(context!!.resources.getColor(R.color.colorStatusBar)) }
                    divider?.also { it.visibility = View.VISIBLE }
                }
            }

            1 -> {
                val viewholder = holder as PanelViewHolder
                val title = viewholder.nameText
                val headImg = viewholder.iconImage
                val arrowImg = viewholder.arrowImage
                val bottomView = viewholder.contentView
                val cutLine = viewholder.selectionView
                val footerView = viewholder.footerView
                val deviceModel = items[position] as DeviceSummary
                // The image comes from the model looked up by modelCode; when the lookup returns
                // null, the row falls back to the no_app drawable.
                val product = GlobalModelUtils.findAndBindModelCode(deviceModel.modelCode)
                if (product != null) {
                    val device2Img = product.realImage
                    Glide.with(context!!)
                        .checkLoad(device2Img)
                        .placeholder(R.drawable.no_app)
                        .into(headImg)
                } else {
                    headImg.setImageResource(R.drawable.no_app)
                }
                // An empty device name falls back to the model name.
                title.text = if (deviceModel.name.isEmpty()) deviceModel.modelName else deviceModel.name
                ViewUtils.setClickListener(
                    arrowImg,
                    app.ble2.ActionDispatcher(9, this, kotlin.jvm.internal.Ref.ObjectRef<DeviceSummary>().apply { element = deviceModel })
                )
                val main = Business.getMainDevice(deviceModel.mainId)
                // parent is true only when the main device exists and its modelCode is 0; together
                // with index == 0 it marks the start of a new group.
                val parent = main != null && main.modelCode == 0
                var isHeader: Boolean
                // hasNext stays true while the next item belongs to the same group
                var hasNext = true
                // Position 0 always counts as a header but keeps bottomView hidden; any other row
                // becomes a header with bottomView shown when its index is 0 or its main device is
                // a parent.
                if ((deviceModel.index != 0 && !parent) || position == 0) {
                    isHeader = position == 0
                    bottomView.visibility = View.GONE
                } else {
                    bottomView.visibility = View.VISIBLE
                    isHeader = true
                }
                // The next row is checked with the same group-start test; if it starts a new
                // group, this row is the last of its group and hides its cut line.
                if (position == items.size - 1) {
                    cutLine?.also { it.visibility = View.GONE }
                    hasNext = false
                } else {
                    cutLine?.also { it.visibility = View.VISIBLE }
                    if (position + 1 < items.size) {
                        val nextDeviceModel = items[position + 1] as DeviceSummary
                        val next = Business.getMainDevice(nextDeviceModel.mainId)
                        val parent2 = next != null && next.modelCode == 0
                        if (nextDeviceModel.index == 0 || parent2) {
                            cutLine?.also { it.visibility = View.GONE }
                            hasNext = false
                        }
                    }
                }
                // Example with rows 0 to 2 in one group, where rows 1 and 2 have a non-zero index
                // and a non-parent main device: row 0 is header with a next row
                // (app_background_top), row 1 is neither (plain colour), row 2 is the last of its
                // group (app_background).
                if (isHeader && hasNext) {
                    footerView.setBackgroundResource(R.drawable.app_background_top)
                } else if (isHeader) {
                    footerView.setBackgroundResource(R.drawable.app_background_round_solid)
                } else if (hasNext) {
                    footerView.setBackgroundColor(context!!.getColor(R.color.colorStatusBar))
                } else {
                    footerView.setBackgroundResource(R.drawable.app_background)
                }
            }

            2 -> {
                val titleHolder = holder as ThemedTitleHolder
                val deviceInfo2 = items[position] as FoundDevice
                var mac2 = ""
                // Example: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", which is 12 characters, so
                // mac2 is "(ddeeff)"; any other length leaves mac2 empty.
                val mac = deviceInfo2.mac.replace(":", "" )
                val macDub = mac.lowercase(Locale.ENGLISH)
                if (macDub.length == 12) {
                    mac2 = "(${macDub.substring(6, 12)})"
                }

                // Placeholder devices get a double dash, so the suffix reads "--(ddeeff)" instead
                // of "-(ddeeff)".
                val macDev = if (deviceInfo2.placeholder) "--${mac2}" else "-${mac2}"
                val modelDev = GlobalModelUtils.findModelByModelName(deviceInfo2.modelName)
                val modelName = modelDev?.displayModel
                // The catalogue display name is used only when the model is found and that name is
                // non-empty; otherwise the device's raw modelName is shown.
                val modelAddName = if (modelDev != null && (modelName != null && modelName.isNotEmpty())) modelName else deviceInfo2.modelName
                titleHolder.title.text = modelAddName + macDev

                val add = titleHolder.itemView
                // Action code 11 receives the holder rather than the device, so the handler has
                // the row's views.
                ViewUtils.setClickListener(
                    add, app.ble2.ActionDispatcher(
                        11,
                        this, titleHolder
                    )
                )
            }

            else -> {
                val context = this.context
                val productModel = items[position] as ProductModel.DeviceModel
                if (holder is TitleViewHolder2) {
                    val productColumn = productModel.productColumn
                    val productTypeModel =
                        GlobalModelUtils.findColumnByCode(productColumn)
                    // If no column matches the code, the heading text is left as it was.
                    productTypeModel?.also {
                        holder.titleText.setText(LocaleText.getProductColumnText(it.code))
                    }
                } else {
                    holder as IconTextViewHolder
                    val thirdItem = holder.iconSecondary
                    val mainItem = holder.iconPrimary
                    val textItem = holder.title
                    // A non-empty distributionName takes priority over displayModel.
                    textItem.text = if (productModel.distributionName
                            ?.isNotEmpty() == true
                    ) productModel.distributionName else productModel.displayModel
                    // The image load is skipped when there is no context.
                    if (context == null || mainItem.context == null) {
                    } else {
                        val mainItemUrl = productModel.realImage
                        Glide.with(context)
                            .checkLoad(mainItemUrl)
                            .placeholder(R.drawable.no_app)
                            .into(mainItem)
                    }
                    // Only test == 1 shows the secondary icon.
                    if (productModel.test == 1) {
                        thirdItem.visibility = View.VISIBLE
                    } else {
                        thirdItem.visibility = View.GONE
                    }
                    val add = holder.itemView
                    // Action code 12 receives the product model itself.
                    ViewUtils.setClickListener(
                        add, app.ble2.ActionDispatcher(
                            12,
                            this, productModel
                        )
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        // Modes 0, 1 and 2 return from inside the when; every other mode falls through to the
        // choice by row type below.
        when (viewType) {
            0 -> {
                holder =
                    SceneViewHolder(LayoutInflater.from(context).inflate(R.layout.scene_item, parent, false))
                return holder
            }

            1 -> {
                val viewHolder = PanelViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.list_view_user_group_item_6, parent, false)
                )
                // Views are looked up once per holder and stored on PanelViewHolder's fields,
                // which the mode-1 bind branch reads.
                val nameText = viewHolder.itemView.findViewById<TextView>(R.id.item_name)
                viewHolder.nameText = nameText
                viewHolder.iconImage = viewHolder.itemView.findViewById<ImageView>(R.id.item_logo)
                viewHolder.arrowImage = viewHolder.itemView.findViewById<ImageView>(R.id.item_logo_more)
                viewHolder.contentView = viewHolder.itemView.findViewById<View>(R.id.ll_content)
                viewHolder.footerView = viewHolder.itemView.findViewById<View>(R.id.end_background_c)
                viewHolder.selectionView = viewHolder.itemView.findViewById<View>(R.id.cutline)

                // The font and icon tint from the current UI config are applied when the holder is
                // created, not on each bind.
                TextStyleUtils.applyFontStyle(nameText as TextView, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
                TextStyleUtils.applyColorFilter(viewHolder.arrowImage as ImageView, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)

                return viewHolder
            }

            2 -> {
                // Unlike the other modes, this inflates with a null parent, so the root's layout_
                // attributes in the XML are not turned into LayoutParams.
                return ThemedTitleHolder(LayoutInflater.from(this.context).inflate(R.layout.list_gt_gw_device_more_added_item_389aae5c3, null))
            }
        }

        // Type 1 is the heading type from getItemViewType; any other type, including the default
        // 0, gets the icon-and-text row.
        if (type == 1) {
            holder = TitleViewHolder2(
                LayoutInflater.from(context)
                    .inflate(R.layout.list_view_classify_item_gl, parent, false)
            )
        } else {
            holder = IconTextViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.list_view_item, parent, false)
            )
        }
        return holder as RecyclerView.ViewHolder
    }

    /**
     * The lateinit items property already generates a JVM setter setItems(ArrayList), so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("replaceItems")
    fun setItems(temp: ArrayList<Any>) {
        // Every element must be a ProductModel.DeviceModel, because insertColumnHeaders casts each
        // one, so this is only usable for product lists.
        items = insertColumnHeaders(temp)
        notifyDataSetChanged()
    }

    companion object {
        // Inserts a column header copy before the first item of each product column
        @JvmStatic
        fun insertColumnHeaders(temp: ArrayList<Any>): ArrayList<Any> {
            // The shallow clone keeps the caller's list free of inserted headings; the model
            // objects themselves are shared.
            val tempData: ArrayList<Any> = temp.clone() as ArrayList<Any>
            val result = ArrayList<Any>()
            // The size is read on every pass because headers are inserted while iterating
            var i = 0
            while (i < tempData.size) {
                val dto = tempData[i] as ProductModel.DeviceModel
                // Example with columns [A, A, B]: a heading hA is inserted at 0, then the first A
                // shifts to index 1 and matches hA's column. B at index 3 differs from A, so hB is
                // inserted, giving [hA, A, A, hB, B]. An empty input returns an empty list.
                if (i == 0) {
                    val columnDeviceModel = dto.copy(0)
                    columnDeviceModel.productColumn = dto.productColumn
                    // After the insert, the original item sits at i + 1 and is compared with this
                    // heading on the next pass; the heading has the same column, so no second
                    // heading is added.
                    tempData.add(i, columnDeviceModel)
                } else {
                    val lastColumn = tempData[i - 1] as ProductModel.DeviceModel
                    if (lastColumn.productColumn != dto.productColumn) {
                        val columnDeviceModel = dto.copy(0)
                        columnDeviceModel.productColumn = dto.productColumn
                        tempData.add(i, columnDeviceModel)
                    }
                }
                i++
            }
            result.addAll(tempData)
            return result
        }
    }
}
