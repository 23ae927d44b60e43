/*
 * Shows and edits the settings of one home, chosen by the "HID" fragment argument. onCreate loads
 * that home into the shared Business.mSettingHome. initData binds every view, creates the
 * presenter and may show a hint dialog. initView sends each row's clicks to a
 * HomeSettingsClickHandler. onResume sets the localized labels and calls refreshUi, which fills
 * values, permissions and the timezone name from Business.mSettingHome. A home-change push for the
 * same home makes the presenter reload its detail, and onDestroy clears the shared Business state.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import org.greenrobot.eventbus.Subscribe
import app.base.HomeSettingsView
import app.dialog.InfoDialog
import app.device3.HomeSettingsPresenter
import app.listener.click.HomeSettingsClickHandler
import click.ClickUtils
import app.support.AppUtils
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import common.CommonUtils
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import java.util.Locale
import java.util.TimeZone

class HomeSettingsFragment :
    BaseMvpFragment<HomeSettingsPresenter>(), HomeSettingsView {

    /**
     * All lateinit views are assigned in initData, so initView, onResume and refreshUi rely on it
     * having run first; reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var nameView: TextView
    lateinit var unitsView: TextView
    lateinit var roomView: TextView
    lateinit var locationView: TextView
    lateinit var timezoneView: TextView
    lateinit var membersView: TextView
    lateinit var chevron1View: ImageView
    lateinit var chevron2View: ImageView
    lateinit var chevron3View: ImageView
    lateinit var chevron4View: ImageView
    lateinit var chevron5View: ImageView
    lateinit var chevron6View: ImageView
    lateinit var chevron7View: ImageView
    lateinit var backButton: ImageButton
    lateinit var spareView: TextView
    lateinit var removeButton: Button
    lateinit var titleView: TextView
    lateinit var nameTitleView: TextView
    lateinit var timezoneNameView: TextView
    lateinit var currencyView: TextView
    lateinit var currencyValueView: TextView
    /**
     * Dismissed and set back to null in onDestroy so it does not outlive the fragment.
     */
    var dialog: InfoDialog? = null

    lateinit var nameLayout: RelativeLayout
    lateinit var locationLayout: RelativeLayout
    lateinit var membersLayout: RelativeLayout
    lateinit var roomLayout: RelativeLayout
    lateinit var timezoneLayout: RelativeLayout
    lateinit var unitLayout: RelativeLayout
    lateinit var currencyLayout: RelativeLayout

    /**
     * Filled from the "HID" argument in onCreate; it stays empty when the argument has no such
     * key.
     */
    var homeId = ""
    /**
     * When true, refreshUi hides the remove button, and initData shows a non-cancelable hint
     * dialog if the user is not a guest.
     */
    var notShowDelete = false

    companion object {
        const val NO_VALUE = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_settings
    }

    override fun initView() {
        // Each clickable row gets its own handler carrying this fragment and a distinct code from
        // 2 to 10; the hint dialog's button in initData uses code 0.
        ClickUtils.setClick(backButton, HomeSettingsClickHandler(this, 2))

        ClickUtils.setClick(nameLayout, HomeSettingsClickHandler(this, 3))

        ClickUtils.setClick(roomLayout, HomeSettingsClickHandler(this, 4))

        ClickUtils.setClick(locationLayout, HomeSettingsClickHandler(this, 5))

        ClickUtils.setClick(timezoneLayout, HomeSettingsClickHandler(this, 6))

        ClickUtils.setClick(membersLayout, HomeSettingsClickHandler(this, 7))

        ClickUtils.setClick(unitLayout, HomeSettingsClickHandler(this, 8))

        ClickUtils.setClick(currencyLayout, HomeSettingsClickHandler(this, 9))

        ClickUtils.setClick(removeButton, HomeSettingsClickHandler(this, 10))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments.
        homeId = requireArguments().getString("HID", "")
        notShowDelete = requireArguments().getBoolean("not_show_delete")
        // Shared state that refreshUi and the presenter read; onDestroy sets it back to null.
        Business.mSettingHome = Business.getHome(homeId)
    }

    fun refreshUi() {
        // Hidden if either condition holds, so a guest never sees the remove button.
        removeButton.isGone = notShowDelete || Business.isGuest
        nameView.text = Business.mSettingHome?.homeName
        currencyValueView.text = Business.mSettingHome?.currencySettingDisplay
        // The chevrons on rows 1, 4 and 7 show only when the user is the owner or rightCode is 1;
        // a null home makes both comparisons differ from 1, so the chevrons are hidden.
        if (Business.mSettingHome?.owner != 1 && Business.mSettingHome?.rightCode != 1) {
            chevron1View.isGone = true
            chevron4View.isGone = true
            chevron7View.isGone = true
        } else {
            chevron1View.isVisible = true
            chevron4View.isVisible = true
            chevron7View.isVisible = true
        }
        // A null home is not owner 1, so the button falls back to the leave text.
        if (Business.mSettingHome?.owner == 1) {
            removeButton.text = LocaleText.getText(StringKey.HOME_SETTINGS_DELETE)
        } else {
            removeButton.text = LocaleText.getText(StringKey.HOME_SETTINGS_LEAVE)
        }
        // A homeVersion of -1 sends the fetch to the presenter; otherwise devices come from
        // AppUtils by hid, and an empty hid or a null result leaves an empty list, never null.
        if (Business.mSettingHome?.homeVersion == -1L) {
            presenter.loadHomeDetail()
        } else {
            val hid = Business.mSettingHome?.hid.orEmpty()
            val devicesByHomeId = if (hid.isNotEmpty()) {
                AppUtils.getDevicesByHid(hid)
            } else {
                null
            }
            Business.mSettingsDevices = devicesByHomeId ?: ArrayList()
        }
        val zone = Business.mSettingHome?.timeZone.orEmpty()
        // TimeZone.getTimeZone returns the GMT zone for any ID it does not know, including the
        // empty string, so an ID of "GMT" here also covers unknown zones.
        var timeZone = TimeZone.getTimeZone(zone)
        val timezoneId = timeZone.id
        val timezone = AppUtils.findTimezone(timezoneId)
        // An unmatched zone or a GMT result falls through to the else branch, which shows the
        // stored timeZone string as it is.
        if (timezone != null && timezoneId != "GMT") {
            val adjustTime = Business.mSettingHome?.zoneDst
            // With no DST data, the standard-time long name is shown in the locale of
            // Business.language.
            if (adjustTime.isNullOrEmpty()) {
                timeZone = TimeZone.getTimeZone(timezone.zone)
                // If timezone.zone is itself unknown to TimeZone, the raw zone string is shown
                // instead of a display name.
                if (timeZone.id == "GMT") {
                    timezoneNameView.text = timezone.zone
                } else {
                    val name = timezone.zone
                    timeZone = TimeZone.getTimeZone(name)
                    val displayName: String? = timeZone.getDisplayName(false, TimeZone.LONG, Locale.forLanguageTag(Business.language))
                    timezoneNameView.text = displayName
                }
            } else {
                // limit = 2 drops everything before the first comma and keeps the rest whole. For
                // example "x,1,2,3,4,5,6,7,8,9,a" gives ten dstPoint entries, "1" through "a".
                val splitTimeStamp = adjustTime.split(",", ignoreCase = false, limit = 2)
                // If there is no comma, or fewer than ten entries, timezoneNameView is not set
                // here and keeps whatever text it had.
                if (splitTimeStamp.size == 2) {
                    val dstPoint = splitTimeStamp[1].split(",")
                    if (dstPoint.size >= 10) {
                        var isDST = false
                        // Hex values in 10-minute steps after 2020-01-01 UTC, read as start/end pairs
                        run {
                            // The loop reads five start/end pairs at indices 0 to 9 and ignores
                            // any entries after that. Each value is hex times 600 seconds plus the
                            // base, so "6" gives base + 3600. A non-hex entry throws
                            // NumberFormatException out of refreshUi.
                            var index = 0
                            while (index < 10) {
                                val begin =
                                    dstPoint[index++].toInt(16) * 10 * 60 + 1577836800L
                                val end =
                                    dstPoint[index++].toInt(16) * 10 * 60 + 1577836800L
                                val time = System.currentTimeMillis() / 1000
                                // The interval is half-open. The break leaves the while loop at
                                // the first pair that contains the current epoch second.
                                if (time >= begin && time < end) {
                                    isDST = true
                                    break
                                }
                            }
                        }
                        timeZone = TimeZone.getTimeZone(timezone.zone)
                        if (timeZone.id == "GMT") {
                            timezoneNameView.text = timezone.zone
                        } else {
                            val name = timezone.zone
                            timeZone = TimeZone.getTimeZone(name)
                            // isDST picks the daylight or standard long name of the zone.
                            val displayName: String? = timeZone.getDisplayName(isDST, TimeZone.LONG, Locale.forLanguageTag(Business.language))
                            timezoneNameView.text = displayName
                        }
                    }
                }
            }
        } else {
            // This may set null text when the home or its timeZone is null.
            timezoneNameView.text = Business.mSettingHome?.timeZone
        }
    }

    override fun initData() {
        // A new presenter is created on each initData, and its view is set before any call that
        // may use it.
        presenter = HomeSettingsPresenter()
        (presenter as HomeSettingsPresenter).view = this
        titleView = requireView().findViewById(R.id.title)
        chevron1View = requireView().findViewById(R.id.chevron1)
        nameView = requireView().findViewById(R.id.name)
        nameTitleView = requireView().findViewById(R.id.name_title)
        locationView = requireView().findViewById(R.id.location)
        membersView = requireView().findViewById(R.id.members)
        roomView = requireView().findViewById(R.id.room)
        spareView = requireView().findViewById(R.id.spare)
        timezoneNameView = requireView().findViewById(R.id.timezone_name)
        timezoneView = requireView().findViewById(R.id.timezone)
        unitsView = requireView().findViewById(R.id.units)
        backButton = requireView().findViewById(R.id.back)
        nameLayout = requireView().findViewById(R.id.name_layout)
        locationLayout = requireView().findViewById(R.id.location_layout)
        membersLayout = requireView().findViewById(R.id.members_layout)
        roomLayout = requireView().findViewById(R.id.room_layout)
        timezoneLayout = requireView().findViewById(R.id.timezone_layout)
        unitLayout = requireView().findViewById(R.id.unit_layout)
        currencyLayout = requireView().findViewById(R.id.currency_layout)
        removeButton = requireView().findViewById(R.id.remove_button)
        currencyView = requireView().findViewById(R.id.currency)
        currencyValueView = requireView().findViewById(R.id.currency_value)
        chevron2View = requireView().findViewById(R.id.chevron2)
        chevron3View = requireView().findViewById(R.id.chevron3)
        chevron4View = requireView().findViewById(R.id.chevron4)
        chevron5View = requireView().findViewById(R.id.chevron5)
        chevron6View = requireView().findViewById(R.id.chevron6)
        chevron7View = requireView().findViewById(R.id.chevron7)

        ViewUtils.applyNavigationTitleFont(titleView)
        ViewUtils.applyImportantIcon(backButton)
        CommonUtils.applyLabelStyle(nameTitleView)
        CommonUtils.applyLabelStyle(roomView)
        CommonUtils.applyLabelStyle(locationView)
        CommonUtils.applyLabelStyle(timezoneView)
        CommonUtils.applyLabelStyle(membersView)
        CommonUtils.applyLabelStyle(unitsView)
        ViewUtils.applyLevel3TitleFont(nameView)
        ViewUtils.applyLevel3TitleFont(timezoneNameView)
        ViewUtils.applyAuxiliaryIcon(chevron1View)
        ViewUtils.applyAuxiliaryIcon(chevron2View)
        ViewUtils.applyAuxiliaryIcon(chevron3View)
        ViewUtils.applyAuxiliaryIcon(chevron4View)
        ViewUtils.applyAuxiliaryIcon(chevron5View)
        ViewUtils.applyAuxiliaryIcon(chevron6View)
        ViewUtils.applyAuxiliaryIcon(chevron7View)
        TextStyleUtils.applyFontStyle(removeButton, UiConfigHolder.getConfig().fontStyle.level_2_content_alarm)

        // Runs once per initData; setCancelable(false) means the user can only dismiss it through
        // the button's handler.
        if (notShowDelete && !Business.isGuest) {
            HintDialog.DialogBuilder(hostContext).run {
                setMessage(LocaleText.getText(StringKey.SET_LOCATION_NEW_HOME_HINT))
                setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                    HomeSettingsClickHandler(this@HomeSettingsFragment, 0)
                )
                setCancelable(false).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (presenter as HomeSettingsPresenter).view = this
        titleView.text = LocaleText.getText(StringKey.HOME_TITLE)
        nameTitleView.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_HOME_NAME)
        roomView.text = LocaleText.getText(StringKey.HOME_SETTINGS_ROOM)
        locationView.text = LocaleText.getText(StringKey.HOME_SETTINGS_LOCATION)
        timezoneView.text = LocaleText.getText(StringKey.HOME_SETTINGS_TIMEZONE)
        membersView.text = LocaleText.getText(StringKey.HOME_SETTINGS_MEMBERS)
        currencyView.text = LocaleText.getText(StringKey.HOME_SETTINGS_CURRENCY)
        unitsView.text = LocaleText.getText(StringKey.HOME_SETTINGS_UNIT)
        // Called last so that labels are set first; running it on each resume picks up changes
        // made to Business.mSettingHome by other screens.
        refreshUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared fields stops later screens from seeing this home or its device list.
        Business.mSettingHome = null
        Business.mSettingsDevices = ArrayList()
        dialog?.dismiss()
        dialog = null
    }

    @Subscribe
    fun dealMessage(msg: EventMsg) {
        // Only "msg"/"multi" messages with HOME_CHANGE_PUSH are handled. data1 and data2 must both
        // be Strings or the casts throw ClassCastException; data2's value is not used.
        if (CommonUtils.isMsgType(msg, "msg", "multi") && msg.action == Action.HOME_CHANGE_PUSH) {
            val hid = msg.data1 as String
            msg.data2 as String
            // A push for another home, or one arriving after onDestroy has cleared mSettingHome,
            // triggers no reload.
            if (hid == Business.mSettingHome?.hid) {
                (presenter as HomeSettingsPresenter).loadHomeDetail()
            }
        }
    }
}
