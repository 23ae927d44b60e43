/*
 * Shows the settings screen: it binds views by ID, styles and localizes them, wires click and
 * touch handlers, and fills in home details from the shared Business state. Data moves from
 * Business into a settings-only snapshot, made of mSettingHome and a copy of deviceList. onCreate
 * creates that snapshot, an UPDATE_HOME_FRAGMENT event retakes it, and onDestroy clears it.
 * initData must assign the lateinit views before initView and onResume use them. onResume then
 * sets localized labels and calls refreshView, which writes the home name, the chevron and a
 * timezone name whose daylight flag comes from the home's zoneDst windows.
 */
package com.lorrotor.ralnolix.ui.fragment

import app.base.EmptyMarkerAw as SettingsView
import org.greenrobot.eventbus.Subscribe
import views.setClickListener
import app.device3.NoticePresenter
import app.dialog.InfoDialog
import app.feedback.web.SettingsClickHandler
import app.feedback.web.SettingsTouchHandler
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bundle.BundleUtils
import java.util.Locale
import java.util.TimeZone

/**
 * Implements SettingsView, an alias of EmptyMarkerAw, so this fragment can be assigned as the
 * presenter's view.
 */
class SettingsFragment : BaseMvpFragment<NoticePresenter>(), SettingsView {

    lateinit var btnBack: ImageButton
    lateinit var rlLanguage: RelativeLayout
    lateinit var tvTitle: TextView
    lateinit var tvLanguageTitle: TextView
    lateinit var tvNotification: TextView
    lateinit var tvNoticeSetting: TextView
    lateinit var tvNoticeSettingHint: TextView
    lateinit var rlTheme: RelativeLayout
    lateinit var rlNotification: RelativeLayout
    lateinit var rlNoticeSetting: RelativeLayout
    lateinit var tvThemeTitle: TextView
    lateinit var rlAlarmEvent: LinearLayout
    lateinit var rlAlarmMobileSetting: RelativeLayout
    lateinit var tvAlarmMobileSetting: TextView
    lateinit var tvAlarmMobileSettingHint: TextView
    lateinit var tvAlarmEvent: TextView
    lateinit var tvAlarmMobile: TextView
    lateinit var cbAlarmMobile: CheckBox
    lateinit var tvAlarmEmail: TextView
    lateinit var cbAlarmEmail: CheckBox
    lateinit var tvCurrentHomeParam: TextView
    /**
     * Both dialogs are held so that onDestroy can dismiss them and drop the references.
     */
    var loadingDialog: InfoDialog? = null
    var alertDialog: InfoDialog? = null

    /**
     * Read once when the fragment is constructed; it falls back to 0 when there is no user or no
     * notice value, and this class never reads it again.
     */
    var notice: Int = Business.mUser?.notice ?: 0

    lateinit var tvName: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvLocation: TextView
    lateinit var tvMembers: TextView
    lateinit var tvRoom: TextView
    lateinit var tvExtra: TextView
    lateinit var tvTimezoneName: TextView
    lateinit var tvTZ: TextView
    lateinit var tvUnits: TextView
    lateinit var ivChevron9: ImageView
    lateinit var rlLocation: RelativeLayout
    lateinit var rlMembers: RelativeLayout
    lateinit var rlRoom: RelativeLayout
    lateinit var rlTZ: RelativeLayout
    lateinit var rlUnit: RelativeLayout
    lateinit var cbNotice: CheckBox

    companion object {
        const val DEFAULT_VALUE = 0
    }

    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Only a matching target carrying UPDATE_HOME_FRAGMENT reloads; other events are ignored.
        // The snapshot is retaken the same way as in onCreate, so refreshView shows home changes
        // made elsewhere.
        if (BundleUtils.matchesTarget(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {  //增加，删除，修改home，进行mSettingHome的变化刷新
            Business.mSettingHome = Business.mHome
            //更新mSettingsDevices
            Business.mSettingsDevices =
                Business.deviceList.clone() as ArrayList<MainDevice>
            refreshView()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    override fun initView() {
        // Each handler receives this fragment and a code number; codes 0 to 2 occur in both
        // SettingsClickHandler and SettingsTouchHandler, but they belong to different handler
        // types.
        btnBack.setClickListener(SettingsClickHandler(this, 3))//返回键
        // A touch listener runs before the check box's own touch handling and can consume the
        // event before the box toggles.
        cbNotice.setOnTouchListener(SettingsTouchHandler(this, 0))
        rlNoticeSetting.setClickListener(SettingsClickHandler(this, 4))
        cbAlarmMobile.setOnTouchListener(SettingsTouchHandler(this, 1))
        rlAlarmMobileSetting.setClickListener(SettingsClickHandler(this, 5))

        cbAlarmEmail.setOnTouchListener(SettingsTouchHandler(this, 2))
        rlLanguage.setClickListener(SettingsClickHandler(this, 6))
        rlTheme.setClickListener(SettingsClickHandler(this, 7))
        rlRoom.setClickListener(SettingsClickHandler(this, 8))
        rlLocation.setClickListener(SettingsClickHandler(this, 9))
        rlTZ.setClickListener(SettingsClickHandler(this, 10))
        rlMembers.setClickListener(SettingsClickHandler(this, 0))
        rlUnit.setClickListener(SettingsClickHandler(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ArrayList.clone is shallow: the list is new but the MainDevice objects are shared with
        // deviceList, so adding or removing entries in one list leaves the other alone, while
        // changes to a device show in both.
        Business.mSettingHome = Business.mHome
        //更新mSettingsDevices
        Business.mSettingsDevices =
            Business.deviceList.clone() as ArrayList<MainDevice>
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss();
        loadingDialog = null
        alertDialog?.dismiss();
        alertDialog = null
        // Resets the shared snapshot to a null home and an empty device list, so readers after
        // this fragment is gone see no home rather than stale data.
        Business.mSettingHome = null
        //更新mSettingsDevices
        Business.mSettingsDevices = java.util.ArrayList()
    }

    override fun onResume() {
        super.onResume()
        // Reassigned on every resume so that the presenter points at this fragment again.
        presenter.view = this
        // Labels are set here instead of in initData so they follow the current LocaleText
        // language each time the fragment resumes.
        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)

        tvNotification.text = LocaleText.getText(StringKey.SETTINGS_NOTIFICATION)
        tvLanguageTitle.text = LocaleText.getText(StringKey.SETTINGS_LANGUAGE)
        tvThemeTitle.text = LocaleText.getText(StringKey.SETTINGS_THEME_SETTINGS)

        tvAlarmEvent.text = LocaleText.getText(StringKey.SETTINGS_ALARM_EVENT)
        tvAlarmMobile.text = LocaleText.getText(StringKey.SETTINGS_ALARM_EVENT_MOBILE)
        tvAlarmEmail.text = LocaleText.getText(StringKey.SETTINGS_ALARM_EVENT_EMAIL)
        tvNoticeSetting.text = LocaleText.getText(StringKey.SETTINGS_NOTIFICATION_SETTINGS)
        tvAlarmMobileSetting.text = LocaleText.getText(StringKey.SETTINGS_NOTIFICATION_SETTINGS)
        tvNoticeSettingHint.text = LocaleText.getText(StringKey.PERM_GO_SET)
        tvAlarmMobileSettingHint.text = LocaleText.getText(StringKey.PERM_GO_SET)

        tvCurrentHomeParam.text = LocaleText.getText(StringKey.CURRENT_HOME_PARAM)
        tvNameTitle.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_HOME_NAME)
        tvRoom.text = LocaleText.getText(StringKey.HOME_SETTINGS_ROOM)
        tvLocation.text = LocaleText.getText(StringKey.HOME_SETTINGS_LOCATION)
        tvTZ.text = LocaleText.getText(StringKey.HOME_SETTINGS_TIMEZONE)
        tvMembers.text = LocaleText.getText(StringKey.HOME_SETTINGS_MEMBERS)
        tvUnits.text = LocaleText.getText(StringKey.HOME_SETTINGS_UNIT)

        refreshView()
    }


    /**
     * Must run before initView and onResume, which read the lateinit fields assigned here; reading
     * an unassigned one throws UninitializedPropertyAccessException. view!! throws
     * NullPointerException if the fragment has no view yet.
     */
    override fun initData() {
        presenter = NoticePresenter()
        presenter.view = this
        cbNotice = view!!.findViewById(R.id.cb_notice)
        btnBack = view!!.findViewById(R.id.btn_back)
        rlLanguage = view!!.findViewById(R.id.rl_language)
        tvTitle = view!!.findViewById(R.id.tv_title)
        tvLanguageTitle = view!!.findViewById(R.id.tv_language_title)
        tvNotification = view!!.findViewById(R.id.tv_notification)
        rlTheme = view!!.findViewById(R.id.rl_theme)
        rlNotification = view!!.findViewById(R.id.rl_notification)
        tvThemeTitle = view!!.findViewById(R.id.tv_theme_title)
        rlAlarmEvent = view!!.findViewById(R.id.rl_alarm_event)
        tvAlarmEvent = view!!.findViewById(R.id.tv_alarm_event)
        tvAlarmMobile = view!!.findViewById(R.id.tv_alarm_mobile)
        cbAlarmMobile = view!!.findViewById(R.id.cb_alarm_mobile)
        tvAlarmEmail = view!!.findViewById(R.id.tv_alarm_email)
        cbAlarmEmail = view!!.findViewById(R.id.cb_alarm_email)
        tvNoticeSettingHint = view!!.findViewById(R.id.tv_notice_setting_hint)
        rlNoticeSetting = view!!.findViewById(R.id.rl_notice_setting)
        tvNoticeSetting = view!!.findViewById(R.id.tv_notice_setting)
        rlAlarmMobileSetting = view!!.findViewById(R.id.rl_alarm_mobile_setting)
        tvAlarmMobileSetting = view!!.findViewById(R.id.tv_alarm_mobile_setting)
        tvAlarmMobileSettingHint = view!!.findViewById(R.id.tv_alarm_mobile_setting_hint)


        tvCurrentHomeParam = view!!.findViewById(R.id.tv_current_home_param)
        tvName = view!!.findViewById(R.id.tv_name)
        tvNameTitle = view!!.findViewById(R.id.tv_name_title)
        tvLocation = view!!.findViewById(R.id.tv_location)
        tvMembers = view!!.findViewById<TextView>(R.id.tv_members)
        tvRoom = view!!.findViewById(R.id.tv_room)
        tvExtra = view!!.findViewById<TextView>(R.id.tv_extra)
        tvTimezoneName = view!!.findViewById(R.id.tv_timezone_name)
        tvTZ = view!!.findViewById<TextView>(R.id.tv_TZ)
        tvUnits = view!!.findViewById<TextView>(R.id.tv_units)
        // These chevrons and rlName stay local; only ivChevron9 is kept as a field, because
        // refreshView toggles it.
        val iv_chevron6 = view!!.findViewById<ImageView>(R.id.iv_chevron6)
        val iv_chevron7 = view!!.findViewById<ImageView>(R.id.iv_chevron7)
        val iv_chevron8 = view!!.findViewById<ImageView>(R.id.iv_chevron8)
        ivChevron9 = view!!.findViewById<ImageView>(R.id.iv_chevron9)
        val iv_chevron0 = view!!.findViewById<ImageView>(R.id.iv_chevron0)
        val iv_chevron1 = view!!.findViewById<ImageView>(R.id.iv_chevron1)
        val rlName = view!!.findViewById<RelativeLayout>(R.id.rl_name)
        rlLocation = view!!.findViewById(R.id.rl_location)
        rlMembers = view!!.findViewById(R.id.rl_members)
        rlRoom = view!!.findViewById(R.id.rl_room)
        rlTZ = view!!.findViewById(R.id.rl_TZ)
        rlUnit = view!!.findViewById(R.id.rl_unit)


        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyLevel4SubInfoFont(tvAlarmEvent)
        ViewUtils.applyLevel4SubInfoFont(tvCurrentHomeParam)
        BundleUtils.applyLabelStyle(tvNotification)
        BundleUtils.applyLabelStyle(tvNoticeSetting)
        BundleUtils.applyLabelStyle(tvAlarmMobile)
        BundleUtils.applyLabelStyle(tvAlarmMobileSetting)
        BundleUtils.applyLabelStyle(tvAlarmEmail)
        BundleUtils.applyLabelStyle(tvLanguageTitle)
        BundleUtils.applyLabelStyle(tvThemeTitle)
        BundleUtils.applyLabelStyle(tvNameTitle)
        BundleUtils.applyLabelStyle(tvRoom)
        BundleUtils.applyLabelStyle(tvLocation)
        BundleUtils.applyLabelStyle(tvTZ)
        BundleUtils.applyLabelStyle(tvMembers)
        BundleUtils.applyLabelStyle(tvUnits)
        UiConfigUtils.applyCheckBoxDrawable(cbAlarmMobile)
        UiConfigUtils.applyCheckBoxDrawable(cbNotice)
        ViewUtils.applyLevel3TitleFont(tvNoticeSettingHint)
        ViewUtils.applyLevel3TitleFont(tvAlarmMobileSettingHint)
        UiConfigUtils.applyCheckBoxDrawable(cbAlarmEmail)
        ViewUtils.applyLevel3TitleFont(tvName)
        ViewUtils.applyLevel3TitleFont(tvTimezoneName)

        // cbNotice and cbAlarmMobile both mirror the mobile-notification flag; with no user, all
        // three boxes start unchecked.
        cbNotice.isChecked = Business.mUser?.isMobileNotificationEnable() ?: false
        cbAlarmMobile.isChecked = Business.mUser?.isMobileNotificationEnable() ?: false
        cbAlarmEmail.isChecked = Business.mUser?.isEmailNotificationEnable() ?: false

        // A loginIso of "CN" shows the single notification row and hides the alarm-event block;
        // any other value, including null, does the reverse. In each branch the settings sub-row
        // shows only while its check box is on.
        if (Business.loginIso == "CN") {
            rlNotification.visibility = View.VISIBLE
            rlAlarmEvent.visibility = View.GONE
            if (cbNotice.isChecked) {
                rlNoticeSetting!!.visibility = View.VISIBLE
            } else {
                rlNoticeSetting!!.visibility = View.GONE
            }
        } else {
            rlNotification.visibility = View.GONE
            rlAlarmEvent.visibility = View.VISIBLE
            if (cbAlarmMobile.isChecked) {
                rlAlarmMobileSetting.visibility = View.VISIBLE
            } else {
                rlAlarmMobileSetting.visibility = View.GONE
            }
        }
    }

    /**
     * Reads only Business.mSettingHome. If it is null, the name is cleared, the chevron is hidden
     * and the timezone text gets the raw null.
     */
    fun refreshView() {
        this.tvName.setText(Business.mSettingHome?.homeName)
        // Either owner == 1 or rightCode == 1 shows the chevron; with a null home both comparisons
        // are false.
        if (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1) {  //owner == 1有管理权限
            this.ivChevron9.setVisibility(View.VISIBLE)
        } else {
            this.ivChevron9.setVisibility(View.GONE)
        }
        val timeZone = Business.mSettingHome?.timeZone ?: ""
        // TimeZone.getTimeZone returns GMT for an unknown ID, so an empty or unrecognized timeZone
        // yields "GMT". The stored string is then shown as it is, instead of a display name.
        val id = TimeZone.getTimeZone(timeZone).getID()
        val timezone = app.util2.AppUtils.findTimezone(id)
        val zoneDst = Business.mSettingHome?.zoneDst
        if (timezone == null || id == "GMT") {
            this.tvTimezoneName.text = Business.mSettingHome?.timeZone
        } else {
            // zoneDst is split once, at its first comma; the head is discarded and the rest holds
            // comma-separated hex start and end entries. With no second part or fewer than 10
            // entries, tvTimezoneName keeps its previous text.
            if (zoneDst != null && zoneDst.length != 0) {
                val split = zoneDst.split(
                    ",",
                    ignoreCase = false,
                    limit = 2
                )
                if (split.size == 2) {
                    val dstEntries = split[1].split(",")
                    if (dstEntries.size >= 10) {
                        var isDst = false
                        // Checks up to five windows at index pairs (0,1), (2,3) through (8,9),
                        // because i rises between reading the start at 2*i and the end at 2*i-1.
                        // Entries past the tenth are ignored. Example: entries "0" and "6" give
                        // start 0 and end 6*600 = 3600 seconds after the base.
                        var i = 0
                        // values are hex counts of 10-minute steps since 2020-01-01 00:00 UTC
                        while (i < 5) {
                            val nowSeconds = System.currentTimeMillis() / 1000
                            // toInt(16) throws NumberFormatException for an entry that is not hex,
                            // and the exception propagates out of refreshView.
                            val startOffset = dstEntries[2 * i].toInt(16) * 600
                            i++
                            val endSeconds = dstEntries[2 * i - 1].toInt(16) * 600 + 1577836800L
                            // Windows include their start and exclude their end; setting i to 5
                            // stops at the first window that contains now.
                            if (startOffset + 1577836800L <= nowSeconds && nowSeconds < endSeconds) {
                                isDst = true
                                i = 5
                            }
                        }
                        // An ID that TimeZone does not know maps to GMT again, so the raw zone
                        // string is shown instead of a GMT display name.
                        if (TimeZone.getTimeZone(timezone.zone).id == "GMT") {
                            tvTimezoneName.text = timezone.zone
                        } else {
                            // isDst picks the daylight or the standard long name, in the locale
                            // built from Business.language.
                            this.tvTimezoneName.text =
                                TimeZone.getTimeZone(timezone.zone).getDisplayName(
                                    isDst,
                                    TimeZone.LONG, Locale.forLanguageTag(Business.language)
                                )
                        }
                    }
                }
            } else if (TimeZone.getTimeZone(timezone.zone).id == "GMT") {
                tvTimezoneName.text = timezone.zone
            } else {
                // Without zoneDst, the standard-time long name is always used.
                this.tvTimezoneName.text = TimeZone.getTimeZone(timezone.zone).getDisplayName(
                    false,
                    TimeZone.LONG, Locale.forLanguageTag(Business.language)
                )
            }
        }
    }
}
