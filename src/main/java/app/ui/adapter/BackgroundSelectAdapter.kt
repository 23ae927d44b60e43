/*
 * Feeds a grid of background choices from a list of BackgroundBean. Each cell reuses a
 * BackgroundViewHolder stored in the view's tag. Position 0 shows a solid color from the UI
 * config, the last position shows an add button, and every other position loads its filePath
 * through Glide. Because position 0 is tested first, a one-item list shows only the color cell.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide

class BackgroundSelectAdapter(val fragment: BackgroundSelectFragment) : BaseAdapter() {
    var items: ArrayList<BackgroundBean> = ArrayList()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val fragment2 = fragment
        var itemView = convertView
        // A recycled view carries its holder in its tag. Otherwise the cell is inflated with no
        // parent, and the new holder is stored in the tag for later reuse.
        val holderView = convertView?.let { view ->
            view.tag as BackgroundViewHolder
        } ?: run {
            LayoutInflater.from(fragment2.context).inflate(R.layout.image_square_item, null, false)
                .let { inflated ->
                    itemView = inflated
                    BackgroundViewHolder(inflated).also { vh ->
                        inflated.tag = vh
                    }
                }
        }
        val holder2 = holderView
        val imageView = holder2.imageView
        val item = items[position] as BackgroundBean
        if (position == 0) {
            val color = UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb
            // Clearing the Glide request cancels any pending load, so an image meant for this
            // view's earlier position cannot land over the color. Removing the drawable lets the
            // background color show through.
            Glide.with(fragment2).clear(imageView)
            imageView.setImageDrawable(null)
            imageView.setBackgroundColor(color)
        } else if (position == items.size - 1) {
            Glide.with(fragment2)
                .load(R.drawable.ic_btn_add)
                .apply(RequestOptions.bitmapTransform(CenterCrop()))
                .into(imageView)
        } else {
            // Loads from filePath, with ic_empty_bg as both placeholder and error image.
            val build = Glide.with(fragment2)
                .checkLoad(item.filePath)
            build.placeholder(R.drawable.ic_empty_bg)
                .error(R.drawable.ic_empty_bg)
                .apply(RequestOptions.bitmapTransform(CenterCrop()))
                .into(imageView)
        }
        // itemView is either the recycled view or the one just inflated, so it is never null here.
        return itemView!!
    }
}
