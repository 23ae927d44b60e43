/*
 * Lists open-source entries in a table with a header row. The constructor inserts a fresh
 * OpenSourceSoftware at index 0 of the caller's list, so the data rows start at position 1.
 * getView reuses an OpenSourceViewHolder from the view tag. It styles position 0 as a header with
 * localized column titles and fills every other row with the item's name, license and a clickable
 * link label.
 */
package app.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.dialog.LinkSpan
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.bean.OpenSourceSoftware
import com.lorrotor.ralnolix.R

class OpenSourceAdapter(
    val context: Context,
    val items: ArrayList<Any>
) : BaseAdapter() {
    init {
        // This mutates the passed list, so building two adapters on the same list adds two header
        // entries. newInstance needs OpenSourceSoftware to have a public no-argument constructor.
        items.add(0, OpenSourceSoftware::class.java.newInstance())
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val context2 = context
        var convertView = view
        val holder = if (convertView == null) {
            val inflated = LayoutInflater.from(context2).inflate(R.layout.item_open_source, null)
            convertView = inflated
            OpenSourceViewHolder(inflated).also { vh ->
                inflated.tag = vh
            }
        } else {
            convertView.tag as OpenSourceViewHolder
        }
        val rowLayout = holder.rowLayout
        val urlText = holder.urlText
        val licenseText = holder.licenseText
        val nameText = holder.nameText
        // The header uses 15 sp and the level-2 title font. Data rows alternate background by
        // parity: odd positions use UIColor7w, and even positions after 0 use UIColor13.
        if (position == 0) {
            rowLayout.setBackgroundColor(context2.resources.getColor(R.color.UIColor5z))
            nameText.text = LocaleText.getText(StringKey.COMMON_NAME)
            licenseText.text = LocaleText.getText(StringKey.ABOUT_OPEN_SOURCE_LICENSE)
            urlText.text = LocaleText.getText(StringKey.ABOUT_OPEN_SOURCE_URL)
            nameText.textSize = 15.0f
            licenseText.textSize = 15.0f
            urlText.textSize = 15.0f

            UiConfigUtils.applyFontStyle(nameText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
            UiConfigUtils.applyFontStyle(licenseText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
            UiConfigUtils.applyFontStyle(urlText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)

        } else if (position % 2 == 1) {
            rowLayout.setBackgroundColor(context2.resources.getColor(R.color.UIColor7w))
        } else {
            rowLayout.setBackgroundColor(
                context2.resources.getColor(R.color.UIColor13)
            )
        }
        // Data rows set their font, size and texts again, because a view recycled from the header
        // would otherwise keep the header's 15 sp style and titles.
        if (position != 0) {
            UiConfigUtils.applyFontStyle(nameText, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
            UiConfigUtils.applyFontStyle(licenseText, UiConfigHolder.getUiConfig().fontStyle.level_5_title)
            val item = items[position] as OpenSourceSoftware
            nameText.text = item.name
            // A licenseType of 0 maps to Apache License 2.0, and every other value maps to MIT
            // License.
            licenseText.text = if (item.licenseType == 0) "Apache License 2.0" else "MIT License"
            nameText.textSize = 12.0f
            licenseText.textSize = 12.0f
            urlText.textSize = 12.0f
            val build = SpannableStringBuilder()
            val github = LocaleText.getText(StringKey.ABOUT_OPEN_SOURCE_GITHUB_ADDRESS)
            build.append(github)
            // The link span covers the whole localized label. LinkMovementMethod is required for
            // clicks on the span to reach LinkSpan.
            build.setSpan(LinkSpan(2, item, this), 0, github.length, 0)
            urlText.movementMethod = LinkMovementMethod.getInstance()
            urlText.setText(build, TextView.BufferType.SPANNABLE)
        }
        return convertView!!
    }
}
