/*
 * Backs a list of sub-devices being transferred and draws each row from its SubDeviceItem status.
 * A row shows a dot while waiting, a reset icon after failure, a done icon on success, or a
 * progress bar at a stage-specific percent while adding. The adapter keeps its own list of items,
 * and replaceItem swaps one entry and redraws, which is how the shown code moves a row to a new
 * state. Taps on a row's icon container go to TransferClickHandler or CallbackDispatcher, each
 * built with this adapter and the row position.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.camera.wrapper.CameraWrapper
import app.device.handler.DeviceState
import app.device.handler.SubDeviceItem
import app.ralnolix.callbacks.CallbackDispatcher
import app.util3.ViewUtils
import app.util2.GlobalModelCache
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.SubDevice
import com.bumptech.glide.Glide

class TransferSubDeviceAdapter(
    private val context: Context,
    items: ArrayList<SubDeviceItem>
) : BaseAdapter() {
    var listener: CameraWrapper? = null
    val items = ArrayList<SubDeviceItem>()

    /**
     * Items are copied one by one into the adapter's own list, so later adds or removals on the
     * caller's list do not change what is shown. The SubDeviceItem objects themselves are shared
     * between the two lists.
     */
    init {
        for (item in items) {
            this.items.add(item)
        }
    }

    /**
     * index must lie in 0 until items.size, or the set throws IndexOutOfBoundsException.
     * notifyDataSetChanged then rebinds the visible rows so the new status is drawn.
     */
    fun replaceItem(item: SubDeviceItem, index: Int) {
        items[index] = item
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size
    override fun getItem(i: Int): Any = items[i]
    override fun getItemId(i: Int): Long = i.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        val subDevice: SubDevice = item.subDevice
        val ctx = context

        val view: View
        val holder: ProgressItemViewHolder
        // A new row is inflated against parent without being attached, so its layout params come
        // from the parent. A reused row must carry a ProgressItemViewHolder tag, or the cast
        // throws.
        if (convertView == null) {
            val inflater = LayoutInflater.from(ctx)
            val inflated = inflater.inflate(R.layout.item_device_transfer, parent, false)
            view = inflated
            holder = ProgressItemViewHolder(inflated)
            inflated.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ProgressItemViewHolder
        }

        val iconContainer = holder.container
        val doneIcon = holder.successIcon
        val progressLayout = holder.contentLayout
        val progressBar = holder.progress
        val actionIcon = holder.closeButton
        val titleText = holder.titleText
        val startIcon = holder.startIcon

        // The device image is loaded only when a model matches modelCode. Otherwise startIcon
        // shows the default image.
        val deviceInfo = GlobalModelCache.findAndBindModelCode(subDevice.modelCode)
        if (deviceInfo != null) {
            Glide.with(ctx).checkLoad(deviceInfo.realImage).placeholder(R.drawable.ic_other).into(startIcon)
        } else {
            // Clearing startIcon through Glide cancels any earlier load on this recycled view, so
            // an image still loading for a previous row cannot replace the default.
            Glide.with(ctx).clear(startIcon)
            startIcon.setImageResource(R.drawable.ic_other)
        }

        titleText.text = subDevice.displayName
        // doneIcon is hidden on every bind and only ADD_SUC shows it again, so a recycled row
        // never keeps an earlier success mark.
        doneIcon.visibility = View.GONE
        val deviceUi = UiConfigHolder.uiConfig
        val imgStyle = deviceUi.imageStyle
        // Default tint. WAIT and ADD_FAIL set their own tint again after changing the image.
        UiConfigUtils.applyColorFilter(actionIcon, imgStyle.img_theme)

        when (item.status) {
            DeviceState.WAIT -> {
                // Leaving a progress state clears any animation on the bar before its layout is
                // hidden.
                progressBar.clearAnimation()
                progressLayout.visibility = View.GONE
                actionIcon.visibility = View.VISIBLE
                actionIcon.setImageResource(R.drawable.ic_dot)
                val cfg = UiConfigHolder.uiConfig
                val imgTheme = cfg.imageStyle.img_theme
                UiConfigUtils.applyColorFilter(actionIcon, imgTheme)
                ViewUtils.setClickListener(iconContainer, TransferClickHandler(this, position, 0))
            }
            DeviceState.ADD_FAIL -> {
                actionIcon.setColorFilter(Color.parseColor("#F53F3F"))
                progressBar.clearAnimation()
                progressLayout.visibility = View.GONE
                actionIcon.visibility = View.VISIBLE
                actionIcon.setImageResource(R.drawable.ic_reset)
                val cfg = UiConfigHolder.uiConfig
                val imgStyle = cfg.imageStyle
                val imgSecondary = imgStyle.img_secondary_icon
                UiConfigUtils.applyColorFilter(actionIcon, imgSecondary)
                // The failure row hands CallbackDispatcher the item itself as well as the
                // position, unlike the TransferClickHandler rows.
                ViewUtils.setClickListener(iconContainer, CallbackDispatcher(this, position, item, 19))
            }
            DeviceState.ADD_SUC -> {
                progressBar.clearAnimation()
                progressLayout.visibility = View.GONE
                actionIcon.visibility = View.GONE
                doneIcon.visibility = View.VISIBLE
                // Removing the listener on success means no handler left from an earlier bind of
                // this recycled row can fire.
                iconContainer.setOnClickListener(null)
            }
            // The four in-progress states share one layout. The percent marks the stage: 0.1, 0.3,
            // 0.5, then 0.7 for ADDING4.
            DeviceState.ADDING,
            DeviceState.ADDING2,
            DeviceState.ADDING3,
            DeviceState.ADDING4 -> {
                // The action icon is hidden while adding, so only the progress layout shows. For
                // example, ADDING3 draws the bar at 0.5.
                actionIcon.visibility = View.GONE
                progressLayout.visibility = View.VISIBLE
                when (item.status) {
                    DeviceState.ADDING -> progressBar.setPercent(0.1f)
                    DeviceState.ADDING2 -> progressBar.setPercent(0.3f)
                    DeviceState.ADDING3 -> progressBar.setPercent(0.5f)
                    DeviceState.ADDING4 -> progressBar.setPercent(0.7f)
                    else -> {}
                }
                // In-progress rows use TransferClickHandler with code 1, while WAIT rows use the
                // same handler with code 0.
                ViewUtils.setClickListener(iconContainer, TransferClickHandler(this, position, 1))
            }
        }

        return view
    }
}
