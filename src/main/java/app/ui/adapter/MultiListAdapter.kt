/*
 * Adapts one ListView-style adapter to five row kinds: the constructor overload picks a fixed
 * viewType, stores the backing list and one type-specific value in extra, and sorts some lists.
 * The list widget calls getCount, getItem and getView, and getView takes the branch for viewType.
 * Each branch inflates a layout only when no recycled view is given, keeps the looked-up child
 * views in a holder on the view's tag, and then fills them from the item at that position.
 * Invitation rows send accept and decline clicks to the presenter of a HomeManagementFragment
 * found in the hosting activity. setItems swaps the list and asks the widget to redraw.
 */
package app.ui.adapter

import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.bean.ZoneDurationBean
import com.lorrotor.ralnolix.ui.widget.ZoneDurationView
import com.bumptech.glide.Glide
import app.controller.callbacks.ComparisonDispatcher
import android.text.style.TextAppearanceSpan
import dimen.dpToPx
import app.core.SortComparator
import app.plan.PlanTextSpan
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import comparators.ComparatorWrapper
import theme.ThemeResolver
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyButtonStateTint
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.util2.AppUtils.tintDrawable as getThemedDrawable
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import app.device3.InvitePresenter
import androidx.fragment.app.FragmentActivity
import android.widget.LinearLayout
import android.widget.Button

/**
 * One adapter for several lists; viewType picks the list:
 * 0 devices, 1 home invitations, 2 members, 3 multi-zone plans, 4 timezones.
 */
class MultiListAdapter : BaseAdapter {

    /**
     * Nullable because the member constructor copies mvpFragment.context, which can be null;
     * getView dereferences it with !! in the device, plan and zone-row code.
     */
    private val context: Context?
    @set:JvmName("assignItems")
    var items: ArrayList<*>
    /**
     * Holds a different thing per viewType. It is the selected DevicePanel (or null) for 0, the
     * BaseMvpFragment for 2, the Array<Int?> of port values for 3, and the selected Timezone (or
     * null) for 4. Type 1 leaves it null.
     */
    var extra: Any? = null
    /**
     * Fixed at construction; getItem, getView and the two click handlers branch on it.
     */
    private val viewType: Int


    /**
     * 设备目录
     * @param context Context
     * @param items ArrayList<DevicePanel>
     * @param panel DevicePanel?
     */
    constructor(context: Context, items: ArrayList<*>, panel: DevicePanel?) {
        // Device list: extra is the panel drawn as selected.
        viewType = 0
        this.context = context
        extra = panel
        this.items = items
    }

    /**
     * 邀请信件
     */
    constructor(context: Context, items: ArrayList<*>) {
        // Invitation list: the list is kept as given and unsorted.
        viewType = 1
        this.context = context
        this.items = items
    }

    /**
     * 家庭成员
     * @param mvpFragment BaseMvpFragment
     * @param items ArrayList<Member>
     */
    constructor(mvpFragment: BaseMvpFragment<*>, items: ArrayList<*>) {
        viewType = 2
        extra = mvpFragment
        context = mvpFragment.context
        // clone() makes a shallow copy, so sorting reorders only the adapter's list and not the
        // caller's, while both lists share the same Member objects.
        this.items = (items.clone() as ArrayList<Any?>).apply { sortWith(SortComparator(11)) }
    }

    /**
     * 多区域计划
     * @param context Context
     * @param portValues Array<Int?>
     * @param items ArrayList<MultiZonePlanBean>
     */
    constructor(context: Context, portValues: Array<Int?>, items: ArrayList<*>) {
        viewType = 3
        this.context = context
        (items as ArrayList<Any?>).sortWith(ComparatorWrapper(ComparisonDispatcher(17), 9))
        this.items = items
        // Later cast to Array<Int> in getView and passed to the bean's duration methods.
        extra = portValues
    }

    /**
     * 时区选择
     * @param context Context
     * @param items ArrayList<Timezone>
     * @param selectedTimezone Timezone?
     */
    constructor(context: Context, items: ArrayList<*>, selectedTimezone: Timezone?) {
        viewType = 4
        this.context = context
        extra = selectedTimezone
        this.items = items
    }

    /**
     * Type 1 stores the given list as is. Every other type, including plans and timezones, stores
     * a copy sorted with SortComparator(11), the same ordering the member constructor uses.
     */
    fun setItems(items: ArrayList<*>) {
        when (viewType) {
            1 -> {
                this.items = items
                // Makes the attached list widget call getCount and getView again for the new
                // contents.
                notifyDataSetChanged()
            }
            else -> {
                this.items = (items.clone() as ArrayList<Any?>).apply { sortWith(SortComparator(11)) }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Every branch returns items.size, so an empty list shows no rows.
     */
    override fun getCount(): Int {
        return when (viewType) {
            1,2,3 -> items.size
            else -> items.size
        }
    }

    /**
     * Types 4 and 0 cast the element, so an element of another class throws ClassCastException
     * here. Types 1 to 3 return it uncast.
     */
    override fun getItem(position: Int): Any? {
        return when (viewType) {
            1 -> items[position]
            2 -> items[position]
            3 -> items[position]
            4 -> items[position] as Timezone
            else -> items[position] as DevicePanel
        }
    }

    /**
     * Ids are positions, so they change whenever the list is re-sorted or replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // Local copies shadow the fields for the rest of getView.
        val viewType = viewType
        val context = context
        when (viewType) {
            0 -> {
                val holder: TextIconViewHolder
                val itemView: View
                // A null convertView means no recycled row exists: inflate, build the holder and
                // store it in the tag. Otherwise the holder is read back from the tag.
                if (convertView == null) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_home_management2, null, false)
                    holder = TextIconViewHolder(itemView)
                    val typedValue = TypedValue()
                    // Resolves the theme's ripple color attribute into typedValue and reads the
                    // color through its resource id. It is done once per inflated row, and SRC_IN
                    // recolors the icon's opaque pixels with that single color.
                    val color = ThemeResolver.resolveAttr(
                        context!!,
                        R.attr.RL_RippleColor,
                        typedValue,
                        true
                    ).getColor(typedValue.resourceId)
                    holder.icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                    itemView.tag = holder
                } else {
                    holder = convertView.tag as TextIconViewHolder
                    itemView = convertView
                }
                val buttonIcon = holder.icon

                val packElement = items[position] as DevicePanel

                holder.text.text = packElement.getDisplayName(true)
                // Built on every bind: the plain off icon for the unselected state and a themed on
                // icon for the selected state. Toggling isSelected below then switches the image.
                val stateListDrawable = StateListDrawable().apply {
                    addState(
                        intArrayOf(-android.R.attr.state_selected),
                        context!!.getDrawable(R.mipmap.icon_white_gateway_off)
                    )
                    addState(
                        intArrayOf(android.R.attr.state_selected),
                        getThemedDrawable(context!!, R.mipmap.icon_white_gateway_on)
                    )
                }
                buttonIcon.setImageDrawable(stateListDrawable)

                // A row is selected only when both addr and port match the panel in extra. For
                // example, a panel with the same addr on another port stays unselected, and a null
                // extra leaves every row unselected.
                buttonIcon.isSelected = if (extra != null) {
                    with(extra as DevicePanel) {
                        addr == packElement.addr && port == packElement.port
                    }
                } else {
                    false
                }

                return itemView
            }

            1 -> {

                val invitationInformation = items[position] as InviteHomeBean


                val holder: InvitationViewHolder
                val view: View

                // Inflated with no parent, so the root's layout_* attributes in the XML are not
                // applied.
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(
                        R.layout.dialog_invitation_information,
                        null
                    )

                    holder = InvitationViewHolder()

                    holder.titleText = view.findViewById(R.id.title_text)

                    holder.messageText = view.findViewById(R.id.message_text)

                    holder.subtitleText = view.findViewById(R.id.subtitle_text)

                    holder.positiveButton = view.findViewById(R.id.positive_button)

                    holder.negativeButton = view.findViewById(R.id.negative_button)


                    // Fonts, tints and the stroke are applied only when the row is inflated.
                    // Recycled rows keep them, so they are not repeated on rebind.
                    holder.titleText.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.level_2_title
                    )
                    holder.messageText.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.level_4_sub_information
                    )
                    holder.subtitleText.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.level_3_content
                    )

                    holder.positiveButton.applyButtonStateTint(
                        UiConfigHolder.getUiConfig().imageStyle.img_theme,
                        UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
                    )

                    // mutate() gives this button its own drawable state, so the stroke does not
                    // change other views built from the same background resource. The background
                    // must be a GradientDrawable or the cast throws.
                    holder.negativeButton.background.mutate().let {
                         (it as GradientDrawable).setStroke(
                             1.dpToPx(),
                             UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
                         )
                    }

                    holder.negativeButton.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.text_information_t3
                    )
                    view.tag = holder
                } else {
                    holder = convertView.tag as InvitationViewHolder
                    view = convertView
                }

                val button_decline = holder.negativeButton
                val button_accept = holder.positiveButton

                holder.titleText.text = LocaleText.getText(StringKey.HOME_INVITATION)
                // The localized template is formatted with the home name as its argument.
                holder.subtitleText.text =
                    String.format(
                        LocaleText.getText(StringKey.HOME_INVITATION_CONTENT),
                        invitationInformation.homeName
                    )
                holder.messageText.text = invitationInformation.getTime()


                // Listeners are replaced on every bind so that a recycled row reports the
                // invitation and position it now shows, not the ones it was first built for.
                button_accept.setOnClick {
                    onClickPositive(invitationInformation, position)
                }

                button_decline.setOnClick {
                    onClickNegative(invitationInformation, position)
                }

                // Set back to enabled on every bind, so a recycled row never stays disabled.
                button_accept.isEnabled = true
                button_accept.text = LocaleText.getText(StringKey.BUTTON_ACCEPT_TEXT)
                button_decline.text = LocaleText.getText(StringKey.BUTTON_DECLINE_TEXT)


                return view
            }

            2 -> {

                val holder: ThumbnailHolder
                val itemView: View
                if (convertView == null) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.home_memeber_info_item, null)
                    holder = ThumbnailHolder()
                    holder.iconImage = itemView.findViewById(R.id.iv_maintain_photo)
                    holder.titleText = itemView.findViewById(R.id.tv_maintain_name)
                    holder.subtitleText = itemView.findViewById(R.id.tv_maintain_detail)
                    holder.valueText = itemView.findViewById(R.id.tv_owner)
                    val ivAction: ImageView = itemView.findViewById(R.id.iv_chevron)

                    holder.titleText.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.level_2_title
                    )

                    holder.subtitleText.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.level_3_content
                    )

                    holder.valueText.applyFontStyle(
                        UiConfigHolder.getUiConfig().fontStyle.level_3_title
                    )

                    // Only the chevron is tinted. It is not kept in the holder because nothing
                    // changes it on rebind.
                    ivAction.apply {
                        applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)
                    }

                    itemView.tag = holder
                } else {
                    holder = convertView.tag as ThumbnailHolder
                    itemView = convertView
                }

                val packMember = items[position] as Member

                // Glide.with(fragment) ties the request to the fragment stored in extra by the
                // member constructor. The default user image shows while loading and on failure,
                // and CircleCrop makes the photo round.
                checkLoad(Glide.with(extra as BaseMvpFragment<*>), packMember.photo)
                    .placeholder(R.mipmap.ic_default_user)
                    .error(R.mipmap.ic_default_user)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(holder.iconImage)
                holder.titleText.text = packMember.nickname
                holder.subtitleText.text = packMember.displayName
                // Only owner == 1 gets the owner label. Every other value sets an empty string, so
                // a recycled owner row loses its label.
                holder.valueText.text = if (packMember.owner == 1) LocaleText.getText(StringKey.MEMBER_MANAGEMENT_OWNER) else ""

                return itemView
            }

            3 -> {
                val holder: ViewHolder
                val view: View
                if (convertView == null) {
                    // Port 0 gets the multi-zone layout and any other port gets the single-port
                    // layout. Passing parent with attachToRoot false lets the XML layout params
                    // apply without adding the view yet.
                    view = LayoutInflater.from(context).inflate(
                        if ((items[position] as MultiZonePlanBean).port == 0) R.layout.item_multi_zone_list else R.layout.item_region_list_details,
                        parent,
                        false
                    )
                    holder =
                        if ((items[position] as MultiZonePlanBean).port == 0) PlanViewHolder(view) else PortPlanViewHolder(view)
                    view.tag = holder
                } else {
                    // The holder class is chosen from the current item's port, the same rule used
                    // when inflating.
                    holder = if ((items[position] as MultiZonePlanBean).port == 0) {
                        convertView.tag as PlanViewHolder
                    } else {
                        convertView.tag as PortPlanViewHolder
                    }
                    view = convertView
                }

                // Chinese text uses a full-width colon after labels, and every other language uses
                // an ASCII colon.
                val unit = if (Business.language == "zh-CN") "："
                else ":"

                if (holder is PlanViewHolder) {
                    val h = holder
                    val container = holder.container

                    h.nameText.text = (items[position] as MultiZonePlanBean).getPositionName()
                    h.valueText.text = LocaleText.getText(StringKey.PLAN_EFFECTIVE_DATE)+unit
                    h.statusText.text = LocaleText.getText(StringKey.COMMON_START_TIME)+unit
                    h.infoText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION)
                    h.unitText.text = (items[position] as MultiZonePlanBean).getPlanStartDate()
                    // timeUnit 1 asks the bean for the 12-hour form of the start time. Any other
                    // value, or no current home, asks for the 24-hour form.
                    h.timeText.text = if (Business.mHome?.timeUnit == 1) {
                        (items[position] as MultiZonePlanBean).getZoneStartTime(true).trim()
                    } else {
                        (items[position] as MultiZonePlanBean).getZoneStartTime(false).trim()
                    }

                    val durationList = ArrayList<ZoneDurationBean>()

                    if ((items[position] as MultiZonePlanBean).port == 0) {
                        // One ZoneDurationBean per zone, each with its duration computed against
                        // the port values in extra.
                        for (zone in (items[position] as MultiZonePlanBean).zones) {
                            val duration = (items[position] as MultiZonePlanBean).getPortCalendarDurationTime(
                                zone,
                                extra as Array<Int>
                            )
                            durationList.add(ZoneDurationBean(zone, duration))
                        }
                    } else {
                        val duration = (items[position] as MultiZonePlanBean).getPortCalendarDurationTime(
                            (items[position] as MultiZonePlanBean).port,
                            extra as Array<Int>
                        )
                        durationList.add(ZoneDurationBean((items[position] as MultiZonePlanBean).port, duration))
                    }
                    // A recycled row still holds the zone views of its previous plan, so they are
                    // cleared before rebuilding.
                    container.removeAllViews()
                    // Two zones are shown per row.
                    var i = 0
                    // With five zones the loop runs for i = 0, 2 and 4 and builds three
                    // ZoneDurationViews: (z0, z1), (z2, z3) and (z4, none). The last one hides its
                    // second half.
                    while (i < durationList.size) {
                        val currentItem = durationList[i]
                        val nextItem = if (i + 1 < durationList.size) durationList[i + 1] else null
                        // Advanced before the view is built; the pair has already been captured in
                        // currentItem and nextItem.
                        i += 2

                        val zoneView = ZoneDurationView(context!!)

                        container.addView(zoneView)

                        val space =
                            if (Business.languageBean.needSpace) " " else ""
                        val unit2 =
                            if (Business.language == "zh-CN") "："
                            else ":"


                        // For an English locale with needSpace true and zone 3, this is zonePort
                        // followed by " 3:". The whole prefix is then styled with the
                        // FontB3_Regular appearance.
                        val prefix = "${zoneView.zonePort}${space}${currentItem.zone}${unit2}"

                        val context: Context = zoneView.context
                        val styledPrefix = TextAppearanceSpan(
                            context,
                            R.style.FontB3_Regular
                        )
                        val sb = SpannableStringBuilder()
                        sb.append(prefix)
                        sb.setSpan(styledPrefix, 0, prefix.length, 0)
                        // The SPANNABLE buffer type keeps the TextAppearanceSpan when the text is
                        // set.
                        zoneView.durationLabel.setText(sb, TextView.BufferType.SPANNABLE)
                        zoneView.durationUnit.text = currentItem.durationStr

                        val secondZone = zoneView.durationBar

                        // The right half of the row shows the second zone of the pair. It is
                        // hidden with GONE when the zone count is odd and this is the last row.
                        if (nextItem != null) {

                            secondZone.visibility = View.VISIBLE

                            val prefix1 = "${zoneView.zonePort}${space}${nextItem.zone}${unit2}"

                            val context: Context = zoneView.context
                            val styledPrefix1 = TextAppearanceSpan(
                                context,
                                R.style.FontB3_Regular
                            )

                            val sb1 = SpannableStringBuilder()
                            sb1.append(prefix1)
                            sb1.setSpan(styledPrefix1, 0, prefix1.length, 0)
                            zoneView.durationHint.setText(sb1, TextView.BufferType.SPANNABLE)

                            zoneView.durationValue.text = nextItem.durationStr
                        } else {
                            secondZone.visibility = View.GONE
                        }
                    }
                } else if (holder is PortPlanViewHolder) {

                    holder.valueText.text =     LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION)+unit
                    // A non-zero port gets that port's duration. Port 0 gets the duration of the
                    // whole calendar. Both are computed against the port values in extra.
                    holder.durationText.text = if ((items[position] as MultiZonePlanBean).port != 0) {
                        (items[position] as MultiZonePlanBean).getPortCalendarDurationTime(
                            (items[position] as MultiZonePlanBean).port,
                            extra as Array<Int>
                        )
                    } else {
                        (items[position] as MultiZonePlanBean).getCalendarDurationTime(
                            extra as Array<Int>
                        )
                    }

                    val styledPrefix = PlanTextSpan(
                        context!!,
                        R.style.FontB3_Regular
                    )
                    val styledDateTime = PlanTextSpan(
                        context,
                        R.style.FontB3_Regular
                    )
                    val sb2 = SpannableStringBuilder()
                    // For a 12-hour text such as "PM 07:45", the subtitle gets "PM" and the title
                    // gets "07:45". The time must be at least three characters long, or
                    // substring(3, …) throws.
                    if (Business.mHome?.timeUnit == 1) {
                        // In 12-hour mode the first two characters go to their own view.
                        val time = (items[position] as MultiZonePlanBean).getZoneStartTime(true).trim()
                        holder.subtitleText.visibility = View.VISIBLE
                        val prefix = time.substring(0, 2)
                        holder.subtitleText.text = prefix.trim()
                        val dateTime = time.substring(3, time.length)
                        sb2.append(dateTime.trim())
                    } else {
                        val time = (items[position] as MultiZonePlanBean).getZoneStartTime(
                            false
                        ).trim()
                        // INVISIBLE rather than GONE keeps the subtitle's space in the layout, so
                        // the time stays aligned with 12-hour rows.
                        holder.subtitleText.visibility = View.INVISIBLE
                        sb2.append(time.trim())
                    }
                    // These spans cover characters 0–2 and 3–5 of the title text, for example "07"
                    // and "45" of "07:45". The text needs at least five characters or setSpan
                    // throws.
                    sb2.setSpan(styledPrefix, 0, 2, 0)

                    sb2.setSpan(styledDateTime, 3, 5, 0)

                    holder.titleText.setText(sb2, TextView.BufferType.SPANNABLE)
                    // The plan's mode name is shown in the status view.
                    holder.statusText.text = (items[position] as MultiZonePlanBean).getModeName()
                }

                return view
            }

            else -> {
                // Timezone rows, reached by viewType 4; extra is the current selection or null.
                val selectedTimezone = extra as Timezone?
                val timezones = items

                val holder: TitleIconDividerHolder
                val view: View

                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_device_list, null, false)
                    holder = TitleIconDividerHolder(view)
                    view.tag = (holder)
                } else {
                    holder = convertView.tag as TitleIconDividerHolder
                    view = convertView
                }

                val buttonIcon = holder.icon


                holder.title.text = (timezones[position] as Timezone).zone


                if (selectedTimezone != null) {
                    // The check icon shows only on the row whose zone string equals the selected
                    // one. INVISIBLE keeps the title width the same on every row.
                    if ((timezones[position] as Timezone).zone == selectedTimezone.zone)
                        buttonIcon.visibility = View.VISIBLE else buttonIcon.visibility =
                        View.INVISIBLE
                } else {
                    buttonIcon.visibility = View.INVISIBLE
                }
                val divider = holder.divider
                if (divider != null) {
                    // The last row hides its divider; a layout without one leaves divider null and
                    // is skipped.
                    if (position == timezones.size - 1) {
                        divider.visibility = View.INVISIBLE
                    } else {
                        divider.visibility = View.VISIBLE
                    }
                }

                return view
            }
        }
    }

    /**
     * Only invitation rows (viewType 1) act: the invitation is accepted through the invitation
     * presenter of the HomeManagementFragment showing this list, which updates the list when the
     * server has taken the answer.
     */
    private fun onClickPositive(invitationInformation: InviteHomeBean, position: Int) {
        // If the context is not a FragmentActivity, or no HomeManagementFragment is attached, the
        // presenter lookup yields null and the click does nothing.
        if (viewType == 1) invitePresenter()?.handleInvite(1, invitationInformation)
    }

    /** The same flow as accepting, declining the invitation. */
    private fun onClickNegative(invitationInformation: InviteHomeBean, position: Int) {
        // The first argument is 0 here and 1 in onClickPositive; that is the only difference
        // between the two calls.
        if (viewType == 1) invitePresenter()?.handleInvite(0, invitationInformation)
    }

    /**
     * Searches only the activity's top-level fragments and takes the first HomeManagementFragment.
     * A fragment nested as a child of another fragment is not found.
     */
    private fun invitePresenter(): InvitePresenter? =
        ((context as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is HomeManagementFragment } as HomeManagementFragment?)?.getPresenter()

    /** The views of an invitation row (viewType 1). */
    class InvitationViewHolder {
        // The lateinit fields are filled right after construction in getView, before the holder is
        // stored in the tag; reading one earlier throws.
        lateinit var titleText: TextView
        lateinit var messageText: TextView
        lateinit var subtitleText: TextView
        lateinit var positiveButton: Button
        lateinit var negativeButton: Button
    }

    /** The views of a multi-zone plan row (viewType 3, port 0). */
    class PlanViewHolder(view: View) : ViewHolder(view) {
        /**
         * Parent of the ZoneDurationViews; it is emptied and refilled on every bind.
         */
        val container: LinearLayout = view.findViewById(R.id.ll_plan_zones)
        val nameText: TextView = view.findViewById(R.id.tv_plan_name)
        val valueText: TextView = view.findViewById(R.id.tv_plan_value)
        val statusText: TextView = view.findViewById(R.id.tv_plan_status)
        val infoText: TextView = view.findViewById(R.id.tv_plan_info)
        val unitText: TextView = view.findViewById(R.id.tv_plan_unit)
        val timeText: TextView = view.findViewById(R.id.tv_plan_time)
    }

    /** The views of a single-port plan row (viewType 3, other ports). */
    class PortPlanViewHolder(view: View) : ViewHolder(view) {
        /**
         * The title receives the styled start time, and the subtitle receives the 12-hour prefix
         * or is made invisible.
         */
        val titleText: TextView = view.findViewById(R.id.title_text)
        val subtitleText: TextView = view.findViewById(R.id.subtitle_text)
        val valueText: TextView = view.findViewById(R.id.tv_plan_value)
        val durationText: TextView = view.findViewById(R.id.tv_plan_duration)
        val statusText: TextView = view.findViewById(R.id.tv_plan_status)
    }
}
