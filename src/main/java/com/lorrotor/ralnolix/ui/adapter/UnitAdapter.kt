/*
 * Lists items of mixed kinds (CurrencyBean, DateFormat or String) as title rows with an icon that
 * is visible only on the selectedPosition row. Rows are inflated through ViewUtils once and keep a
 * TitleHolder in their tag. showSelection reaches the holder only when a row is inflated. Callers
 * set items and selectedPosition and then refresh the list.
 */
package com.lorrotor.ralnolix.ui.adapter

import app.ui.adapter.TitleHolder
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.bean.DateFormat
import app.util2.LocaleText
import app.util2.StringKey
import app.plan.PlanTextSpan
import app.text2.ViewUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UnitAdapter(val mContext: Context) : BaseAdapter() {
    /**
     * Read only when a row is first inflated, so a later change does not affect rows that already
     * exist and are being recycled.
     */
    var showSelection: Boolean = false
    /**
     * Declared as out Any so that a list of any one element type can be assigned. An item of any
     * type other than the three handled in getView leaves the title as it was, which on a recycled
     * row is the previous text.
     */
    var items: ArrayList<out Any> = arrayListOf<Any>()
    /**
     * Defaults to 0, so the first row shows the icon until a caller changes it. A value outside 0
     * to count-1 leaves every row without the icon.
     */
    var selectedPosition: Int = 0

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val holder: TitleHolder
        val view =
            if (convertView == null) ViewUtils.inflateView(
                mContext,
                2131493280,
                null,
                false,
                "inflate(...)"
            ).also {
                holder = TitleHolder(it, showSelection)
                it.tag = holder
            } else {
                convertView.also {
                    holder = it.tag as TitleHolder
                }
            }
        val imageView = holder.iconView
        val textView = holder.titleView
        val item = items.get(position)
        if (position == selectedPosition) {
            imageView.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space, so titles stay aligned whether or not a row is
            // selected.
            imageView.visibility = View.INVISIBLE
        }
        when (item) {
            is CurrencyBean -> {
                // A currency with code 0 shows the localized common "others" text instead of its
                // own name.
                textView.text =
                    if (item.code == 0) LocaleText.getText(StringKey.COMMON_OTHERS)
                    else item.name
            }

            is DateFormat -> {
                // Show the pattern followed by today's date rendered with it
                val format = item.format
                val builder = SpannableStringBuilder()
                val span = PlanTextSpan(mContext, 2131952874)
                // The pattern is applied with the locale from Business.language. A malformed
                // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
                val sdf = SimpleDateFormat(format, Locale.forLanguageTag(Business.language))
                builder.append(
                    format + "  (" + sdf.format(Date()) + ")"
                )
                // Example: the pattern "yyyy-MM-dd" shows as that pattern, two spaces, and today's
                // date in parentheses. The span covers the whole string.
                builder.setSpan(span, 0, builder.length, 0)
                textView.setText(builder, TextView.BufferType.SPANNABLE)
            }

            is String -> {
                textView.text = item
            }
        }
        return view
    }
}
