/*
 * Runs the create-home screen: it picks a default home name and the device's time zone, shows a
 * localized label for that zone, and turns a created home into app state. initData binds and
 * styles every view, so it has to run before initView, which attaches the click and text
 * listeners. Timezone picks arrive through dealMsg, and both paths end in updateTimezoneName. When
 * the presenter calls onHomeCreated, the home is saved; with showBackButton set it is added to the
 * list and announced by event, and otherwise it becomes the only home and the main screen opens.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import app.base.CreateHomeView
import font.applyTextFont
import helper.findTimezone
import common.saveHome
import app.listener.click.CreateHomeClickListener
import app.listener.click.CreateHomeTextWatcher
import app.device3.ReceiverPresenter
import app.text2.ViewUtils
import app.util2.AppUtils
import util.Logger
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.localized
import java.util.Locale
import java.util.TimeZone

class CreateHomeFragment : BaseMvpFragment<ReceiverPresenter>(), CreateHomeView {

    /**
     * Holds the currently chosen zone, which is null when no zone could be found;
     * updateTimezoneName reads it each time it runs.
     */
    var timezone: Timezone? = null
    /**
     * Read from the "show_back_button" argument in onCreate. It decides whether the back button is
     * visible and which branch onHomeCreated takes.
     */
    var showBackButton = false
    lateinit var tvHint: TextView
    lateinit var ivPen: ImageView
    lateinit var etName: EditText
    lateinit var btnConfirm: Button
    lateinit var tvTitle: TextView
    /**
     * Nullable, because this view is found by name and may not exist in the layout; every use goes
     * through ?.
     */
    var subtitleText: TextView? = null
    lateinit var btnBack: ImageButton
    lateinit var rlTZ: RelativeLayout
    lateinit var tvTZ: TextView
    lateinit var tvTimezoneName: TextView
    lateinit var ivChevron6: ImageView

    override fun getLayoutId(): Int = R.layout.fragment_setting_home_add

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Only "single"-mode CREATE_HOME_TIMEZONE events (TimezoneFragment's choice) addressed to this
        // fragment's TAG are handled. If data1 is not a Timezone, timezone becomes null and the name text is cleared.
        if (msg.target == TAG && msg.mode == "single" && msg.action == Action.CREATE_HOME_TIMEZONE) {
            timezone = msg.data1 as? Timezone
            updateTimezoneName()
        }
    }

    override fun initData() {
        // The presenter is created and attached here, before any listener is set up in initView.
        presenter = ReceiverPresenter(2, false)
        presenter.view = this

        tvHint = requireView().findViewById(R.id.hintText)
        ivPen = requireView().findViewById(R.id.penIcon)
        etName = requireView().findViewById(R.id.nameEdit)
        btnConfirm = requireView().findViewById(R.id.confirmButton)
        tvTitle = requireView().findViewById(R.id.titleText)
        btnBack = requireView().findViewById(R.id.backButton)
        rlTZ = requireView().findViewById(R.id.timezoneLayout)
        tvTZ = requireView().findViewById(R.id.timezoneLabel)
        tvTimezoneName = requireView().findViewById(R.id.timezoneNameText)
        ivChevron6 = requireView().findViewById(R.id.chevronIcon)
        // A lookup by resource-name string can return null, so the cast is to TextView? and the
        // result is kept nullable.
        subtitleText = AppUtils.findViewByName(requireView(), "tvSubTitle") as TextView?
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        subtitleText?.let { applyTextFont(it) }
        ViewUtils.applyDisabledButtonStyle(btnConfirm, ViewUtils.getImageTheme())
        UiConfigUtils.applyFontStyle(etName, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyHintColor(etName, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        applyTextFont(tvTZ)
        ViewUtils.applyLevel3TitleFont(tvTimezoneName)
        UiConfigUtils.applyHintColor(tvTimezoneName, UiConfigHolder.uiConfig.fontStyle.level_2_content)
        ViewUtils.applyLevel4SubInfoFont(tvHint)
        UiConfigUtils.applyColorFilter(ivChevron6, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.applyColorFilter(ivPen, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)

        // The "logo" placeholder is shown as a tinted icon inside the hint text
        val ss = SpannableString("logo")
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // places that use the same resource.
        val drawable = mContext.resources.getDrawable(R.drawable.ic_arrow_down).mutate()
        drawable.colorFilter = PorterDuffColorFilter(UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon.colorBean.argb, PorterDuff.Mode.SRC_IN)
        // ImageSpan draws a drawable within its bounds, which are empty by default, so the
        // intrinsic size is set here.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The span covers indices 0 to 4, all of "logo", so the whole word is drawn as the icon
        // between the two hint strings.
        ss.setSpan(ImageSpan(drawable), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The text is cleared first so that the three appends below build the hint from scratch
        // rather than adding to earlier content.
        tvHint.text = ""
        tvHint.append(StringKey.CREATE_HOME_HINT_1.localized())
        tvHint.append(ss)
        tvHint.append(StringKey.CREATE_HOME_HINT_2.localized())

        tvTZ.text = StringKey.HOME_SETTINGS_TIMEZONE.localized()
        val title = StringKey.HOME_MANAGEMENT_TITLE.localized()
        tvTitle.text = title
        subtitleText?.text = title
        etName.hint = StringKey.CREATE_HOME_EDIT_HINT.localized()
        btnConfirm.text = StringKey.BUTTON_CONFIRM_TEXT.localized()
        // Watcher index 1 marks the timezone-name field; the name field gets index 0 in initView.
        tvTimezoneName.addTextChangedListener(CreateHomeTextWatcher(this@CreateHomeFragment, 1))

        if (showBackButton) btnBack.visibility = View.VISIBLE else btnBack.visibility = View.GONE
        etName.setText(StringKey.CREATE_HOME_DEFAULT_HOME_NAME.localized())
        // Puts the cursor after the default name so the user can type right after it.
        etName.setSelection(etName.text.length)
        val tz = TimeZone.getDefault().id
        // The device zone id, such as "Europe/Paris", is mapped through findTimezone; a null
        // result leaves timezone null and the label empty.
        timezone = tz.findTimezone()
        updateTimezoneName()
    }

    override fun initView() {
        // The indices tell the shared listener which control was tapped: 0 back, 1 pen, 2 confirm,
        // 3 timezone row.
        btnBack.setClickListener(CreateHomeClickListener(this@CreateHomeFragment, 0))
        ivPen.setClickListener(CreateHomeClickListener(this@CreateHomeFragment, 1))
        btnConfirm.setClickListener(CreateHomeClickListener(this@CreateHomeFragment, 2))
        etName.addTextChangedListener(CreateHomeTextWatcher(this@CreateHomeFragment, 0))
        rlTZ.setClickListener(CreateHomeClickListener(this@CreateHomeFragment, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // requireArguments throws IllegalStateException when no arguments were passed; the
            // catch keeps showBackButton false in that case.
            showBackButton = requireArguments().getBoolean("show_back_button")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on every resume.
        presenter.view = this@CreateHomeFragment
    }

    fun onHomeCreated(home: Home) {
        home.saveHome()
        if (showBackButton) {
            // This branch is for adding another home: the screen pops, the home is added to the
            // existing list, and HomeManagementFragment is told through a "single" CREATE_HOME_SUC
            // event.
            popBackStack()
            Business.homeList.add(home)
            val msg = EventMsg()
            msg.mode = "single"
            msg.target = HomeManagementFragment::class.simpleName
            msg.action = Action.CREATE_HOME_SUC
            msg.data1 = home
            EventBus.getDefault().post(msg)
        } else {
            Business.mHome = home
            // This branch makes the new home the only one: the list is replaced and the home is
            // stored as current.
            Business.homeList.clear()
            Business.homeList.add(home)
            // The delegated preference key is built from SHARE_TARGET and UID, so values "s" and
            // "u" give "s-current_home_u". Assigning to the variable writes the preference.
            var currentHomeId by Preference("${Business.SHARE_TARGET}-current_home_${Business.UID}", "")
            // A null hid is stored as an empty string.
            currentHomeId = Business.mHome?.hid.orEmpty()
            Business.createOnlyHome = true
            AppUtils.prepareHomePage(requireActivity().baseContext)
            Logger.log(TAG, "startHeartBeat")
            startFragment(MainFragment())
        }
    }

    fun updateTimezoneName() {
        // The zone string is resolved again through findTimezone. If that gives null, run below
        // clears the label.
        timezone?.zone.orEmpty().findTimezone()?.let { tz ->
            val zoneDst = Business.mSettingHome?.zoneDst
            // With no DST settings on the home, the standard-time name is shown, since false is
            // passed to getDisplayName.
            if (zoneDst.isNullOrEmpty()) {
                val dst = TimeZone.getTimeZone(tz.zone)
                // TimeZone.getTimeZone returns GMT for ids it does not recognize, so in that case
                // the raw zone string is shown in place of a misleading "GMT" name.
                if (dst.id == "GMT") {
                    tvTimezoneName.text = tz.zone
                } else {
                    tvTimezoneName.text = dst.getDisplayName(false, TimeZone.LONG, Locale.forLanguageTag(Business.language))
                }
            } else {
                // With limit 2, everything before the first comma is dropped, and the rest is
                // split into values. For example, "a,1,2,…" gives setting ["1","2",…].
                val zoneDstParams = zoneDst.split(",", limit = 2)
                if (zoneDstParams.size == 2) {
                    val setting = zoneDstParams[1].split(",")
                    // At least 10 values are needed, which makes five start/end pairs. With fewer
                    // values, or without a comma, the label is left as it was.
                    if (setting.size >= 10) {
                        // Hex values count 10-minute steps from 2020-01-01 UTC and bound the DST periods
                        var summer = false
                        var index = 0
                        // Each pass compares setting[2i] with setting[2i + 1] for i = 0..4. Setting
                        // index to 5 ends the loop on the first match.
                        while (index < 5) {
                            val now = System.currentTimeMillis() / 1000
                            // For example, hex "A" gives 10*600 = 6000 seconds, so that period
                            // starts at 1577836800 + 6000.
                            val summerStart = setting[index * 2].toInt(16) * 600
                            val winterStart = setting[index * 2 + 1].toInt(16) * 600 + 1577836800L
                            index++
                            if (summerStart + 1577836800L <= now && now < winterStart) {
                                summer = true
                                index = 5
                            }
                        }
                        val dst = TimeZone.getTimeZone(tz.zone)
                        if (dst.id == "GMT") {
                            tvTimezoneName.text = tz.zone
                        } else {
                            // summer picks the daylight-saving display name of the zone rather
                            // than the standard one.
                            tvTimezoneName.text = dst.getDisplayName(summer, TimeZone.LONG, Locale.forLanguageTag(Business.language))
                        }
                    }
                }
            }
        } ?: run {
            tvTimezoneName.text = ""
        }
    }

    companion object
}
