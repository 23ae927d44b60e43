/*
 * Backs one BaseAdapter for four kinds of pick lists, chosen by the integer mode fixed at
 * construction. Modes 0 and 1 list SubDevice entries, mode 2 lists SoilTypeDataBean entries and
 * any other mode lists a string array. The data is kept untyped and cast back in each method
 * according to mode, so the list passed in must match the mode. getView inflates or reuses a row,
 * keeps the row's holder in the View tag, and compares the public selectedValue against each row
 * to show the selection mark.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.SoilTypeDataBean
import com.lorrotor.ralnolix.bean.SubDevice

/**
 * selectedValue means different things per mode: a SubDevice addr in modes 0 and 1, where 0
 * selects the first row, a soil type in mode 2, and a row index in every other mode.
 */
class MultiModeAdapter2 private constructor(
    private val context: Context,
    private val data: Any,
    @JvmField var selectedValue: Int, private val mode: Int
) : BaseAdapter() {
    /**
     * Builds the fixed two-row sensor model list (indoor, then outdoor) in mode 3, where getView
     * picks the icons by positions 0 and 1.
     */
    constructor(context: Context, selectedValue: Int) : this(
        context,
        arrayOf<String>(
            LocaleText.getText(StringKey.SENSOR_MODEL_INDOOR),
            LocaleText.getText(StringKey.SENSOR_MODEL_OUTDOOR)
        ),
        selectedValue,
        3
    )

    /**
     * The list must hold SubDevice for modes 0 and 1 and SoilTypeDataBean for mode 2, otherwise
     * the casts in the other methods throw.
     */
    constructor(context: Context, list: ArrayList<*>, selectedValue: Int, mode: Int) : this(
        context,
        list as Any,
        selectedValue,
        mode
    )

    override fun getCount(): Int {
        return when (mode) {
            0 -> (data as ArrayList<SubDevice>).size
            1 -> (data as ArrayList<SubDevice>).size
            2 -> (data as ArrayList<SoilTypeDataBean>).size
            else -> (data as Array<String?>).size
        }
    }

    override fun getItem(position: Int): Any {
        return when (mode) {
            0 -> (data as ArrayList<SubDevice>)[position]
            1 -> (data as ArrayList<SubDevice>)[position]
            2 -> (data as ArrayList<SoilTypeDataBean>)[position]
            else -> (data as Array<String>)[position]
        }
    }

    /**
     * Every mode returns the position, so ids follow the row index rather than the item.
     */
    override fun getItemId(position: Int): Long {
        when (mode) {
            0 -> return position.toLong()
            1 -> return position.toLong()
            2 -> return position.toLong()
            else -> return position.toLong()
        }
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var convertView: View? = view
        when (mode) {
            0 -> {
                val holder: IconTitleHolder
                // The list recycles rows: a new row stores its holder in the tag and a reused row
                // takes it back, so the view lookups happen once per row view.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_list_two_icon_right, null, false)
                    holder = IconTitleHolder(convertView)
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as IconTitleHolder
                }
                val mTitle: TextView = holder.title
                val mIcon: ImageView = holder.icon
                val beanSubDevice = (data as ArrayList<SubDevice>)[position]
                // Position 0 is the "none" entry and shows a localized label instead of the bean's
                // name, but a SubDevice must still exist at index 0 because its addr is read
                // below.
                if (position == 0) {
                    mTitle.setText(LocaleText.getText(StringKey.DEVICE_BAT_NONE))
                } else {
                    mTitle.text = beanSubDevice.displayName
                }
                // With selectedValue 0 only row 0 is marked; otherwise the row whose addr equals
                // selectedValue is marked, e.g. selectedValue 5 marks the row with addr 5.
                // INVISIBLE keeps the icon's layout space.
                if (selectedValue == 0) {
                    //需选中状态
                    if (position == 0) {
                        mIcon.visibility = View.VISIBLE
                    } else {
                        mIcon.visibility = View.INVISIBLE
                    }
                } else if (selectedValue == beanSubDevice.addr) {
                    //已经选中状态
                    mIcon.visibility = View.VISIBLE
                } else {
                    mIcon.visibility = View.INVISIBLE
                }
            }

            1 -> {
                val holder: TextIconHolder
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_list_icon_right, null, false)
                    holder = TextIconHolder(convertView)
                    // The tint is resolved from the theme attribute and applied only when the row
                    // is first inflated; reused rows keep the filter already on their icon.
                    val value = TypedValue()
                    val primaryColor = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true)
                        .getColor(value.resourceId)
                    val colorFilter: PorterDuffColorFilter = PorterDuffColorFilter(
                        primaryColor,
                        PorterDuff.Mode.SRC_IN
                    )
                    holder.icon.colorFilter = colorFilter
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as TextIconHolder
                }
                val mIconText: TextView = holder.text
                val mStateIcon = holder.icon
                val beanSubDevice = (data as ArrayList<SubDevice>)[position]
                if (position == 0) {
                    mIconText.setText(LocaleText.getText(StringKey.DEVICE_BAT_NONE))
                } else {
                    mIconText.text = beanSubDevice.displayName
                }
                // Same selection rule as mode 0: 0 marks only the first row, any other value marks
                // the row with a matching addr.
                if (selectedValue == 0) {
                    //需选中状态
                    if (position == 0) {
                        mStateIcon.visibility = View.VISIBLE
                    } else {
                        mStateIcon.visibility = View.INVISIBLE
                    }
                } else if (selectedValue == beanSubDevice.addr) {
                    //已经选中状态
                    mStateIcon.visibility = View.VISIBLE
                } else {
                    mStateIcon.visibility = View.INVISIBLE
                }
            }

            2 -> {
                val holder: TextImageHolder
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_list_icon_center, null, false)
                    holder = TextImageHolder(convertView)
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as TextImageHolder
                }
                val mIconImage: ImageView = holder.icon
                val bean = (data as ArrayList<SoilTypeDataBean>)[position]
                // The title key is built from the type, e.g. type 3 looks up "soil_type_3".
                holder.text.text = LocaleText.getTextByKey("soil_type_" + bean.getType())
                mIconImage.setImageDrawable(AppUtils.tintDrawable(context, R.drawable.ic_soil_type_default))
                // A fresh state list is built on each bind: unselected shows the plain check
                // drawable and selected shows the tinted arrow, and isSelected below picks between
                // them by comparing selectedValue with the bean's type.
                val set = StateListDrawable()
                set.addState(
                    arrayOf(-android.R.attr.state_selected).toIntArray(),
                    context.getDrawable(R.drawable.ic_check_normal)
                )
                set.addState(
                    arrayOf(android.R.attr.state_selected).toIntArray(),
                    AppUtils.tintDrawable(context, R.drawable.ic_arrow_next_color)
                )
                mIconImage.setImageDrawable(set)
                mIconImage.isSelected = selectedValue == bean.getType()
            }

            else -> {
                val holder: IconTextHolder
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_sensor_model, null, false)
                    holder = IconTextHolder(convertView)
                    convertView.tag = holder
                } else {
                    holder = convertView.tag as IconTextHolder
                }
                val mShowIcon: ImageView = holder.iconView
                val mCheckImage: ImageView = holder.arrowView
                holder.titleView.setText((data as Array<String>)[position])

                // Unlike mode 1, the check mark's tint is resolved and applied on every bind.
                val value = TypedValue()
                val primaryColor = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true)
                    .getColor(value.resourceId)
                val colorFilter: PorterDuffColorFilter = PorterDuffColorFilter(
                    primaryColor,
                    PorterDuff.Mode.SRC_IN
                )
                mCheckImage.setColorFilter(colorFilter)
                // Only positions 0 and 1 get an icon, matching the two-entry array from the short
                // constructor.
                when (position) {
                    0 -> {
                        mShowIcon.setImageResource(R.drawable.ic_indoor_sensor)
                    }

                    1 -> {
                        mShowIcon.setImageResource(R.drawable.ic_outdoor_sensor)
                    }
                }

                // Here selectedValue is compared with the row index itself, so 1 marks the second
                // (outdoor) row.
                if (selectedValue == position) {
                    mCheckImage.visibility = View.VISIBLE
                } else {
                    mCheckImage.visibility = View.INVISIBLE
                }
            }
        }
        // Every branch assigns convertView when it was null, so it is non-null here.
        return convertView!!
    }
}
