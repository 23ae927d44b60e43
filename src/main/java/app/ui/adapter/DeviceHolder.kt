/*
 * Binds the text views, icon layout and divider of a device row once, as a
 * RecyclerView.ViewHolder, so an adapter can fill a recycled row without repeated findViewById
 * calls.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R

class DeviceHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
    val nameView: TextView
    val valueView: TextView
    val statusView: TextView
    val iconLayout: RelativeLayout
    val timeView: TextView
    val unitView: TextView
    val detailView: TextView
    val noteView: TextView
    val tagView: TextView
    val dividerView: View

    init {
        // Field names differ from the layout ids: nameView reads editTitle, valueView editDes,
        // statusView mTip and detailView desc, so check the layout before renaming either side.
        nameView = inflate.findViewById(R.id.editTitle)
        valueView = inflate.findViewById(R.id.editDes)
        statusView = inflate.findViewById(R.id.mTip)
        val icon: ImageView = inflate.findViewById(R.id.icon_img)
        iconLayout = inflate.findViewById(R.id.iconLayout)
        timeView = inflate.findViewById(R.id.time)
        unitView = inflate.findViewById(R.id.unit)
        detailView = inflate.findViewById(R.id.desc)
        noteView = inflate.findViewById(R.id.note)
        tagView = inflate.findViewById(R.id.tag)
        dividerView = inflate.findViewById(R.id.line)
    }
}
