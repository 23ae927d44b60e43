/*
 * Drives the home screen: the current home's name, a tab strip with one RoomFragment page per room
 * plus an all-devices page, a weather panel and pull-to-refresh. HomePresenter does the loading
 * and calls back into the ShareListCallback methods here (onWeatherShown, onKeyChanged,
 * onSceneLoaded, onReload, onSharesLoaded and others), which update the views. EventBus messages
 * received in dealEventMsg start reloads, service restarts and home switches. State is shared
 * through the Business singleton (mHome, device, status, invite and feedback lists) and through
 * Preference-backed values for the current home, the selected room and the saved room order.
 * reloadCurrentHome picks the home and starts its load, refreshRoomTabs rebuilds the tabs from
 * Business.mHome, and loadWeather fetches weather (from WeatherCache or the presenter), which ends
 * in updateWeatherUi.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AgreementUpdate
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.bean.QueryDay
import com.lorrotor.ralnolix.bean.QueryHour
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.bean.UnreadFeedbackBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment
import com.lorrotor.ralnolix.ui.widget.GuestHintView
import com.lorrotor.ralnolix.ui.widget.RalnolixHeader
import com.lorrotor.ralnolix.ui.widget.dialog.AgreementDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.feedback.web.HomeFragmentClickHandler
import app.feedback.web.HomeFragmentTask
import click.setOnSingleClickListener
import app.base.ShareListCallback
import app.device.FirmwareTask
import app.dialog.InfoDialog
import display.DensityUtils
import app.device2.EventTypes
import util.applyIconStyle
import app.home.TintedCircleDrawable
import app.ui.listener.DispatchingClickListener
import app.device3.HomePresenter
import style.applyHintStyle
import app.text2.HomePagerAdapter
import theme.applyImportantIcon
import app.text2.applyLevel4TitleFont
import theme.applyNavigationTitleFont
import theme.applyThemeIcon
import ui.getThemeColor
import app.util2.AppUtils
import app.util2.CallbackDispatcher
import app.util2.LocaleText
import util.Logger
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.WeatherCache
import util.applyFont
import app.gateway.applyImageStyle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

/**
 * 首页
 */
class HomeFragment : BaseMvpFragment<HomePresenter>(), ShareListCallback, QMUIBasicTabSegment.OnTabSelectedListener {

    /**
     * All seven slots hold the same HomeFragment::TAG reference, because Collections.nCopies
     * repeats one element.
     */
    companion object {
        /** The property slots PopupToggleClickListener (Java) passes to its Preference; Preference keeps the value under its own key. */
        @JvmField
        val prefProperties: Array<kotlin.reflect.KProperty<*>> = java.util.Collections.nCopies<kotlin.reflect.KProperty<*>>(7, HomeFragment::TAG).toTypedArray()
    }

    /**
     * These view references are lateinit and are only assigned in initData, so reading any of them
     * before initData has run throws UninitializedPropertyAccessException.
     */
    private lateinit var vpRoom: QMUIViewPager
    private lateinit var tabsRoom: QMUITabSegment
    private lateinit var tvHome: TextView
    private lateinit var ivHomeChevron: ImageView
    private lateinit var btnAdd: ImageButton
    /**
     * Its tag holds the hid of the home whose weather was last shown (set in onWeatherShown), and
     * loadWeather compares the tag with the current hid to decide between keeping old weather
     * visible and showing the loading spinner.
     */
    lateinit var llWeatherLoadStatus: LinearLayout
    lateinit var ivWeatherLoadStatus: ImageView
    private lateinit var tvWeatherLoadStatus: TextView
    private lateinit var ivWeather: ImageView
    private lateinit var tvTemperature: TextView
    private lateinit var ivWind: ImageView
    private lateinit var tvWind: TextView
    private lateinit var tvChanceOfRain: TextView
    private lateinit var llHome: ConstraintLayout
    lateinit var btnManageRoom: ImageButton
    private lateinit var btnLocation: ImageButton
    lateinit var tvWeatherHint: TextView
    lateinit var llWeather: RelativeLayout
    lateinit var llNoLocation: LinearLayout
    private lateinit var appBar: AppBarLayout
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var headView: RalnolixHeader
    private lateinit var llMigrationHint: LinearLayout
    private lateinit var tvMigrationHint: TextView
    private lateinit var llGuestHint: LinearLayout
    private lateinit var guestHintView: GuestHintView

    /**
     * Hidden for guests and shown otherwise in onResume, while llWeather, llWeatherLoadStatus and
     * llNoLocation swap visibility among themselves.
     */
    private lateinit var rlWeather: RelativeLayout

    /**
     * Dismissed and set to null in onDestroy, together with notificationDialog.
     */
    private var agreementDialog: AgreementDialog? = null
    private lateinit var adapter: HomePagerAdapter
    /**
     * Pages for the room pager, in tab order: index 0 is the all-devices page with an empty
     * bundle, and index i is the page for mRooms[i - 1].
     */
    val roomFragments: ArrayList<Fragment> = ArrayList()
    /**
     * Snapshot of the room list as it was last built into tabs, in display order; refreshRoomTabs
     * compares the next list against it to skip rebuilding unchanged tabs.
     */
    private val mRooms: ArrayList<Room> = ArrayList()
    /**
     * Makes onShow load the invite list and unread feedback only once; reloadCurrentHome and a
     * single-mode HOME_CHANGE_PUSH set it back to true so the next onShow loads them again.
     */
    private var firstLoad = true
    /**
     * True while a presenter weather query is in flight, which makes loadWeather return at once;
     * onWeatherShown and onKeyChanged clear it, as do the reset paths.
     */
    private var weatherLoading = false
    /**
     * Set once weather has been shown or has failed; while it is false, onResume and
     * SWITCH_HOME_FRAGMENT also call refreshRoomTabs.
     */
    var weatherLoaded = false
    /**
     * Weather currently displayed; null means none has been shown for this home, which makes
     * onRelease and onSharesLoaded post a HomeFragmentTask.
     */
    var currentWeatherInfo: QueryWeatherInfo? = null
    /**
     * Spinner animation for ivWeatherLoadStatus; it is built once in initData and started or
     * cleared by loadWeather, reloadCurrentHome, onWeatherShown and onKeyChanged.
     */
    private lateinit var getWeatherAnimation: RotateAnimation

    /**
     * The key contains SHARE_TARGET and UID, so each user keeps a separate last-viewed home id,
     * with empty as the default.
     */
    private val homeIdPreference = Preference("${Business.SHARE_TARGET}-${"current_home_"}${Business.UID}", "")
    /**
     * Stores the selected room as "hid_rid", or empty when the all-devices tab is selected; it is
     * written by onTabSelected and read back in refreshRoomTabs.
     */
    private val roomPreference = Preference("${Business.SHARE_TARGET}-${"current_room_"}${Business.UID}", "")
    /**
     * Defaults to true, so the notification-permission dialog in initData appears until this
     * preference is set to false.
     */
    private val notifyPreference = Preference("show_notify_settings", true)

    /**
     * 之前浏览的homeId
     */
    private val currentHomeId: String by homeIdPreference

    /**
     * 当前浏览的roomId
     */
    private var currentRoom: String by roomPreference

    /**
     * Created and shown in initData only when notifications are off and showNotifySettings is
     * true.
     */
    private var notificationDialog : InfoDialog ? = null

    /**
     * 是否显示设置通知栏提示弹窗
     */
    var showNotifySettings : Boolean by notifyPreference

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Attaches the header click handlers; it reads views assigned in initData, so initData has to
     * run first or the lateinit fields throw.
     */
    override fun initView() {
        llHome.setOnSingleClickListener(HomeFragmentClickHandler(this, 2))
        btnAdd.setOnSingleClickListener(HomeFragmentClickHandler(this, 3))
        btnManageRoom.setOnClickListener(DispatchingClickListener(this, 15))
        llWeatherLoadStatus.setOnSingleClickListener(HomeFragmentClickHandler(this, 4))
        btnLocation.setOnSingleClickListener(HomeFragmentClickHandler(this, 5))
        llWeather.setOnSingleClickListener(HomeFragmentClickHandler(this, 6))
        // Pull-to-refresh goes to a CallbackDispatcher; the spinner is ended in onSceneLoaded,
        // onReload or refreshStatus.
        smartRefreshLayout.setOnRefreshListener(CallbackDispatcher(this, 11))
        llMigrationHint.setOnSingleClickListener(HomeFragmentClickHandler(this, 7))
    }

    /**
     * Starts the MQTT and BLE services with the activity's base context as soon as the fragment is
     * created; CLOSE_SERVER stops them and APP_FOREGROUND starts them again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.startMqttService(requireActivity().getBaseContext())
        AppUtils.startBleService(requireActivity().getBaseContext())
    }

    /**
     * Dismisses both dialogs and drops the references so they neither outlive the fragment nor
     * stay attached to a destroyed window.
     */
    override fun onDestroy() {
        super.onDestroy()
        agreementDialog?.dismiss()
        agreementDialog = null
        notificationDialog?.dismiss()
        notificationDialog = null
    }

    override fun onResume() {
        super.onResume()
        // Points the presenter back at this fragment on every resume, so callbacks after a pause
        // reach the live view.
        presenter.setView(this)
        // Localized strings are read again on each resume, so a language change made elsewhere
        // shows up when the user returns.
        tvMigrationHint.text = LocaleText.getText(StringKey.TITLE_LORROTOR_UPGRADE)
        guestHintView.updateTexts()
        tvWeatherHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
        headView.updateTexts()

        tvHome.text = Business.mHome?.homeName

        // Guests get no home-switch chevron and no weather panel, and see the guest hint instead.
        if (Business.isGuest) {
            ivHomeChevron.visibility = View.INVISIBLE
            llGuestHint.visibility = View.VISIBLE
            rlWeather.visibility = View.GONE
        } else {
            ivHomeChevron.visibility = View.VISIBLE
            llGuestHint.visibility = View.GONE
            rlWeather.visibility = View.VISIBLE
        }

        // Rebuilds the tabs only when weather hasn't been shown yet and the home has been loaded;
        // a homeVersion of -1 marks a home still waiting for loadHome, as reloadCurrentHome shows.
        if (!weatherLoaded && Business.mHome != null && Business.mHome?.homeVersion != -1L) {
            refreshRoomTabs()
        }
        // Runs on every resume; it returns at once when a query is already in flight, or returns
        // false when there is no home or the home has no formal location.
        loadWeather()
    }

    /**
     * Creates the presenter, binds every view, styles views from UiConfigHolder, builds the
     * refresh header, pager and spinner, then loads the current home and fetches the web manifest.
     */
    override fun initData() {
        presenter = HomePresenter()
        presenter.setView(this)

        // requireView throws if the fragment has no view yet, so this method needs the layout to
        // be inflated.
        val v = requireView()
        vpRoom = v.findViewById(R.id.viewpager)
        tabsRoom = v.findViewById(R.id.tabs)
        tvHome = v.findViewById(R.id.tv_home)
        ivHomeChevron = v.findViewById(R.id.tr)
        btnAdd = v.findViewById(R.id.btn_add)
        llWeatherLoadStatus = v.findViewById(R.id.ll_weather_load_status)
        ivWeatherLoadStatus = v.findViewById(R.id.iv_weather_load_status)
        tvWeatherLoadStatus = v.findViewById(R.id.tv_weather_load_status)
        ivWeather = v.findViewById(R.id.iv_weather)
        tvTemperature = v.findViewById(R.id.tv_temperature)
        ivWind = v.findViewById(R.id.ivWind)
        tvWind = v.findViewById(R.id.tvWind)
        val ivArrow: ImageView = v.findViewById(R.id.iv_arrow)
        tvChanceOfRain = v.findViewById(R.id.tv_chance_of_rain)
        llHome = v.findViewById(R.id.llHome)
        btnManageRoom = v.findViewById(R.id.btn_add_room)
        btnLocation = v.findViewById(R.id.weatherLocation)
        tvWeatherHint = v.findViewById(R.id.weatherTip)
        llWeather = v.findViewById(R.id.ll_weather)
        llNoLocation = v.findViewById(R.id.rl_no_location)
        appBar = v.findViewById(R.id.rl_appbar)
        val llRootView: ConstraintLayout = v.findViewById(R.id.llRootView)
        smartRefreshLayout = v.findViewById(R.id.smart_layout)
        llMigrationHint = v.findViewById(R.id.ll_arrow)
        tvMigrationHint = v.findViewById(R.id.tv_arrow)
        llGuestHint = v.findViewById(R.id.ll_guest_hint)
        guestHintView = v.findViewById(R.id.guest_hint_txt)

        rlWeather = v.findViewById(R.id.rl_weather)
        tvHome.applyNavigationTitleFont()
        ivHomeChevron.applyIconStyle()
        btnAdd.applyImportantIcon()
        tvTemperature.applyFont(UiConfigHolder.uiConfig.fontStyle.important_data_dark)
        tvWind.applyFont(UiConfigHolder.uiConfig.fontStyle.level_5_title_dark)
        tvChanceOfRain.applyFont(UiConfigHolder.uiConfig.fontStyle.level_5_title_dark)
        btnManageRoom.applyImportantIcon()
        tvWeatherHint.applyHintStyle()
        ivWeatherLoadStatus.applyThemeIcon()
        tvWeatherLoadStatus.applyLevel4TitleFont()
        btnLocation.applyImageStyle(UiConfigHolder.uiConfig.imageStyle.img_theme)

        // The refresh header is tinted with the important-icon colour from the UI config and shown
        // by SmartRefreshLayout during pull-to-refresh.
        headView = RalnolixHeader(hostContext)
        headView.setup()
        headView.updateTexts()
        headView.setAccentColor(
            (UiConfigHolder.uiConfig.imageStyle.img_important_icon
            .colorBean.argb))
        smartRefreshLayout.setRefreshHeader(headView)
        // The pager adapter is handed this fragment; refreshRoomTabs later fills roomFragments and
        // calls notifyDataSetChanged.
        adapter = HomePagerAdapter(this, childFragmentManager)
        vpRoom.setAdapter(adapter)

        // Tabs are not created here; refreshRoomTabs resets the segment and adds one tab per page
        // itself.
        tabsRoom.setupWithViewPager(vpRoom, false)
        tabsRoom.addOnTabSelectedListener(this)


        // 3,600,000 degrees over 10,000,000 ms is 0.36 degrees per ms, which is one full turn per
        // second around the view's centre; with linear interpolation and infinite restart it spins
        // at a steady speed.
        getWeatherAnimation =
            RotateAnimation(0f, 3600000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        getWeatherAnimation.setDuration((10000 * 1000).toLong())
        getWeatherAnimation.setInterpolator(LinearInterpolator())
        getWeatherAnimation.setRepeatCount(Animation.INFINITE)
        getWeatherAnimation.setRepeatMode(Animation.RESTART)
        (presenter.getView() as ShareListCallback?)?.onAgreementUpdated(null)
        // Loads the last-viewed home without forcing a server reload, then a notification dialog
        // follows when needed.
        reloadCurrentHome(false)
        Business.setSubInfo()

        // The dialog shows only when notifications are off and the user has not turned the prompt
        // off through showNotifySettings.
        if (!NotificationManagerCompat.from(hostContext).areNotificationsEnabled()) {
            if (showNotifySettings) {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.ANDROID_NO_NOTIFICATION_PERM))
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), HomeFragmentClickHandler(this, 0))
                dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), HomeFragmentClickHandler(this, 1))
                notificationDialog = dialogBuilder.create(false)
                notificationDialog!!.show()
            }
        }

        // The presenter and context are copied into locals, so the subscription's lambdas use the
        // values current when subscribing; bindAutoDispose ties disposal to this fragment, and
        // errors go to the presenter.
        val manifestPresenter = presenter
        val manifestContext = hostContext
        manifestPresenter.client.getWebManifest().compose(RxScheduler.Obs_local_io_main())
            .`as`((manifestPresenter.getView() as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe({ manifest -> manifestPresenter.saveWebManifest(manifestContext, manifest) },
                { error -> manifestPresenter.onWebManifestError(error) })
    }


    /**
     * Posts a HomeFragmentTask only while no weather is displayed.
     */
    override fun onRelease() {
        if (currentWeatherInfo == null) {
            postTask(HomeFragmentTask(this, 4))
        }
    }

    /**
     * Shows cached weather or starts a presenter query for the current home; synchronized on the
     * fragment so two callers cannot both pass the weatherLoading check and start duplicate
     * queries.
     */
    @Synchronized
    fun loadWeather(): Boolean {
        Logger.logError(TAG, "##########getWeatherInfo##########" + " getWeatherInfo:" + weatherLoading)
        // Returns true when a query is already running, the same as when this call starts one, so
        // callers only see false for "no home" or "no formal location".
        if (this.weatherLoading) {
            return true
        }
        val mHome = Business.mHome
        if (mHome == null) {
            return false
        }
        // Homes without a formal location get no weather; reloadCurrentHome shows llNoLocation for
        // them.
        if (!mHome.isFormalLocation) {
            return false
        }
        this.llNoLocation.visibility = View.GONE
        // When the tag matches this home's hid, that home's weather was already shown, so it stays
        // on screen during the reload; otherwise the spinner replaces it.
        if (llWeatherLoadStatus.getTag() != null && (llWeatherLoadStatus.getTag() as String) == mHome.hid) {
            llWeatherLoadStatus.visibility = View.GONE
            ivWeatherLoadStatus.clearAnimation()
            llWeather.visibility = View.VISIBLE
        } else {
            tvWeatherLoadStatus.text = LocaleText.getText(StringKey.GETTING_WEATHER_INFO)
            ivWeatherLoadStatus.setImageResource(R.mipmap.jiazai)
            ivWeatherLoadStatus.startAnimation(getWeatherAnimation)
            llWeatherLoadStatus.visibility = View.VISIBLE
            llWeather.visibility = View.GONE
        }
        // Missing coordinates fall back to 0, and the WeatherCache key derived from them is empty
        // when the cache has nothing to offer, which forces a full query.
        val latitude = mHome.lat ?: 0
        val longitude = mHome.lon ?: 0
        val weatherKey = WeatherCache.loadKey(latitude, longitude)
        // Only missing parts are requested: with a cached daily entry but no hourly forecast,
        // requestHour is true and requestDay false.
        if (weatherKey.isNotEmpty()) {
            var requestDay = false
            var requestHour = false
            var daily = WeatherCache.getCurDay(weatherKey)
            if (daily == null) {
                requestDay = true
            }
            var hourly = WeatherCache.getHourForecast(weatherKey)
            if (hourly == null) {
                requestHour = true
            }
            // Both parts cached: the hourly list and the cached current condition are copied onto
            // the daily object, and it is displayed directly through onWeatherShown without a
            // network call.
            if (daily != null && hourly != null) {
                val condition = WeatherCache.getCondition(weatherKey)
                daily.hourly = hourly.hourly
                daily.current = condition?.current
                onWeatherShown(daily!!)
            } else {
                Logger.logError(TAG, "##########getWeatherInfo##########")
                // weatherLoading is set before the query so a second loadWeather during the
                // request returns early; onWeatherShown or onKeyChanged clear it again.
                weatherLoading = true
                presenter.queryWeather(latitude, longitude, requestHour, requestDay)
            }
        } else {
            Logger.logError(TAG, "##########getWeatherInfo##########")
            weatherLoading = true
            // With no usable key, both the hourly and the daily forecast are requested.
            presenter.queryWeather(latitude, longitude, true, true)
        }
        return true
    }

    /**
     * Guards roomChanged, which APP_FOREGROUND sets on the event thread and refreshRoomTabs reads
     * and clears.
     */
    private val roomLock: Any = Any()
    /**
     * [roomLock]保护的变量
     */
    private var roomChanged = true

    /**
     * Rebuilds the room tabs and pages from Business.mHome when the room list has changed,
     * restores the saved room selection, then refreshes the weather views; it does nothing unless
     * the fragment is resumed.
     */
    fun refreshRoomTabs() {
        if (!isResumed)
            return
        tvHome.text = Business.mHome?.homeName

        // Owners and members with rightCode 1 get the add and location buttons; everyone else has
        // btnAdd kept in the layout but invisible and btnLocation removed.
        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            btnAdd.visibility = View.VISIBLE
            btnLocation.visibility = View.VISIBLE
        } else {
            btnAdd.visibility = View.INVISIBLE
            btnLocation.visibility = View.GONE
        }
        if (isResumed) {
            val builder = tabsRoom.tabBuilder()
            // Works on a clone, so reordering and removing below leave Business.mHome.rooms
            // untouched.
            var list = Business.mHome?.rooms?.clone() as ArrayList<Room>
            // The saved room order is stored per user and per home as a JSON array of room ids.
            val sortKey = "${Business.SHARE_TARGET}-${"room_sort_"}${Business.UID}_${Business.mHome?.hid}"
            var roomSort: String by Preference(sortKey, "")
            if (list.size == 0) {
                list = ArrayList<Room>()
            } else {
                // If the saved order is null or empty, rooms keep the order Business.mHome
                // supplies.
                val roomSorts: ArrayList<String>? =
                    Gson().fromJson(roomSort, object : TypeToken<ArrayList<String>>() {}.type)
                if (roomSorts != null && roomSorts.size != 0) {
                    val newList = ArrayList<Room>()
                    // Rooms are placed in saved-id order and any rooms not in the saved list
                    // follow in their original order; for rooms [A, B, C] and saved ["C", "A"],
                    // the result is [C, A, B].
                    for (sortRid in roomSorts) {
                        var i = 0
                        while (i < list.size) {
                            val room = list[i]
                            if (sortRid == room.rid) {
                                newList.add(room)
                                list.removeAt(i)
                                continue
                            }
                            i++
                        }
                    }
                    newList.addAll(list)
                    list = newList
                }
            }

            // Reading roomChanged also clears it, so after APP_FOREGROUND (or on the first call)
            // exactly one rebuild is forced even if the room list looks unchanged.
            var same: Boolean = synchronized(roomLock) {
                if (roomChanged) {
                    roomChanged = false
                    false
                } else {
                    true
                }
            }

            // Rooms count as unchanged only if every position has the same rid, roomName and
            // devices as the snapshot in mRooms; any difference, or a different count, forces a
            // rebuild.
            if (same && list.size == mRooms.size) {
                for (i in list.indices) {
                    val room = list[i]
                    val mRoom = mRooms[i]
                    if (room.rid != mRoom.rid || room.roomName != mRoom.roomName || room.devices != mRoom.devices) {
                        same = false
                        break
                    }
                }
            } else {
                same = false
            }
            // Tab 0's label is refreshed even without a rebuild, so a language change reaches the
            // all-devices tab.
            val allDeviceText = LocaleText.getText(StringKey.ALL_DEVICES)
            tabsRoom.updateTabText(0, allDeviceText)

            Logger.logError(TAG, "RoomFragment same:$same")
            if (!same) {
                // The listener is detached while tabs are reset, rebuilt and the pager item is
                // set, so these programmatic selection changes don't reach onTabSelected and
                // overwrite the saved currentRoom.
                tabsRoom.removeOnTabSelectedListener(this)

                if (!same) {
                    roomFragments.clear()
                    adapter.notifyDataSetChanged()
                }
                // Pages are cleared and the adapter notified before the tab segment is reset, so
                // the pager never shows old pages under new tabs.
                tabsRoom.reset()
                val size = list.size
                // The inclusive range builds size + 1 tabs: tab 0 for all devices and tab i for
                // list[i - 1]; three rooms give four tabs.
                for (i in 0..size) {
                    builder.setColor(
                        (UiConfigHolder.uiConfig.fontStyle.level_2_content
                        .colorBean.argb),
                        (UiConfigHolder.uiConfig.fontStyle.level_2_title
                        .colorBean.argb)
                    )
                    val px = UiConfigHolder.uiConfig.fontStyle.level_2_content.fontPxSize.toInt()
                    val px2 = UiConfigHolder.uiConfig.fontStyle.level_2_title.fontPxSize.toInt()

                    builder.setTextSize(px, px2)
                    builder.setTypeface(Typeface.DEFAULT,Typeface.DEFAULT_BOLD)

                    val tabTemp =  if (i == 0) {
                         builder
                             .setText(allDeviceText)
                             .build(hostContext)
                    } else {
                         builder
                             .setText(list[i - 1].roomName)
                             .build(hostContext)
                    }
                    tabsRoom.addTab(tabTemp)
                    // Each tab gets a new RoomFragment; room tabs carry their Room under the
                    // "room" key, while the all-devices page gets an empty bundle.
                    if (!same || roomFragments.isEmpty()) {
                        val bundle = Bundle()
                        if (i != 0) {
                            bundle.putParcelable("room", list[i - 1])
                        }
                        val fragment = RoomFragment()
                        fragment.arguments = bundle
                        roomFragments.add(fragment)
                    }
                }
                val drawable = resources.getDrawable(R.mipmap.miaobian)
                // The theme colour's alpha is masked off and the RGB is written as six lowercase
                // hex digits, so 0xFF00000F becomes "00000f".
                val indicatorColor = (getThemeColor() and 0xFFFFFF).toString(16).padStart(6, '0')
                Logger.logError("aa", "indicatorColor: ${indicatorColor}")
                tabsRoom.setIndicator(TintedCircleDrawable(DensityUtils.dp2px(hostContext, 36), DensityUtils.dp2px(hostContext, 6), indicatorColor).apply {
                    selected = true
                })
                // In scrollable mode tabs are spaced 13 dp apart, converted to pixels for this
                // screen.
                val itemSpace = DensityUtils.dp2px(hostContext, 13)
                tabsRoom.setMode(QMUIBasicTabSegment.MODE_SCROLLABLE)
                tabsRoom.setItemSpaceInScrollMode(itemSpace)
                adapter.notifyDataSetChanged()
                var selectedRoomId = 0
                btnManageRoom.visibility = View.VISIBLE
                // The snapshot is taken from the sorted list, so its indices match the tab indices
                // minus one.
                mRooms.clear()
                for (i in list.indices) {
                    mRooms.add(list[i].copy())
                }
                // With no saved room, the pager opens on tab 0.
                if (currentRoom.isEmpty()) {
                    vpRoom.currentItem = selectedRoomId
                } else {
                    // The saved value must split into exactly a hid and a rid; a value that splits
                    // into any other number of parts falls back to tab 0.
                    val hidAndRoom = currentRoom.split("_")

                    if (hidAndRoom.size == 2) {
                        val hid = hidAndRoom[0]
                        val rid = hidAndRoom[1]
                        val thisHid = Business.mHome?.hid
                        if (hid == thisHid) {
                            var targetIndex = -1
                            for (i in mRooms.indices) {
                                val room = mRooms[i]
                                if (room.rid == rid) {
                                    // Room index i corresponds to tab i + 1 because tab 0 is all
                                    // devices; with rooms [C, A, B] and a saved "h1_A" on home h1,
                                    // tab 2 is chosen.
                                    targetIndex = i + 1
                                    break
                                }
                            }
                            // The index is also checked against roomFragments, so it never points past the
                            // pages the adapter holds.
                            selectedRoomId = if (targetIndex == -1 || roomFragments.size <= targetIndex) {
                                0
                            } else {
                                targetIndex
                            }
                            vpRoom.currentItem = selectedRoomId
                        } else {
                            vpRoom.currentItem = selectedRoomId
                        }
                    } else {
                        vpRoom.currentItem = selectedRoomId
                    }
                }
                // Re-attached only after the selection is restored, so user taps from here on
                // update currentRoom.
                tabsRoom.addOnTabSelectedListener(this)
            }
        }
        // Runs whenever the fragment is resumed, whether or not tabs were rebuilt, so weather
        // loaded earlier is drawn once the fragment is visible.
        updateWeatherUi()
    }

    /**
     * Shows a weather result if it belongs to the current home's coordinates, marks weather as
     * loaded, takes daily and hourly data from the cache, redraws, then handles any pending
     * notification.
     */
    override fun onWeatherShown(weatherInfo: QueryWeatherInfo) {
        val latitude = Business.mHome?.lat ?: 0
        val longitude = Business.mHome?.lon ?: 0
        val key = WeatherCache.loadKey(latitude, longitude)
        // A result whose key doesn't match the current home's coordinates comes from an earlier
        // home and is dropped before any view or flag changes.
        if (weatherInfo.key != key) {
            return
        }
        // Tagging the status row with the hid lets a later loadWeather for the same home keep this
        // weather visible instead of showing the spinner.
        llWeatherLoadStatus.tag = Business.mHome?.hid
        llWeatherLoadStatus.visibility = View.GONE
        ivWeatherLoadStatus.clearAnimation()
        llNoLocation.visibility = View.GONE
        llWeather.visibility = View.VISIBLE
        weatherLoaded = true
        currentWeatherInfo = weatherInfo
        // daily and hourly are replaced with the cached entries for this key; a cache miss sets
        // them to null, and updateWeatherUi then draws nothing.
        val dailyInfo = WeatherCache.getCurDay(key)
        if (currentWeatherInfo != null) {
            currentWeatherInfo!!.daily = dailyInfo?.daily
        }
        val hourlyInfo = WeatherCache.getHourForecast(key)
        if (currentWeatherInfo != null) {
            currentWeatherInfo!!.hourly = hourlyInfo?.hourly
        }
        weatherLoading = false
        updateWeatherUi()
        // Runs after the weather settles, so a deferred notification target is opened only once
        // the home screen has finished this step.
        handleNetworkChangeDailyCommand()
    }

    /**
     * Ends an active pull-to-refresh as successful only when a list arrived; a null list also
     * skips the tab refresh.
     */
    override fun onSceneLoaded(list: java.util.ArrayList<*>?) {
        if (smartRefreshLayout.isRefreshing) {
            smartRefreshLayout.finishRefresh(list != null)
        }
        if (list != null) {
            refreshRoomTabs()
        }
    }

    /**
     * Failure path of a weather query: it stops the spinner, shows the failure image with the
     * given hint or a default message, and clears weatherLoading so loadWeather can run again.
     */
    override fun onKeyChanged(hint: String) {
        ivWeatherLoadStatus.clearAnimation()
        ivWeatherLoadStatus.setImageResource(R.mipmap.jiazaishibai)
        if (hint.isEmpty()) {
            tvWeatherLoadStatus.text = LocaleText.getText(StringKey.GET_WEATHER_FAIL)
        } else {
            tvWeatherLoadStatus.text = hint
        }
        // The status row has a click handler from initView, so re-enabling it lets the user tap to
        // retry.
        llWeatherLoadStatus.isEnabled = true
        weatherLoading = false
        // weatherLoaded is set even on failure, so onResume and SWITCH_HOME_FRAGMENT don't keep
        // rebuilding tabs for this home.
        weatherLoaded = true
        handleNetworkChangeDailyCommand()
    }

    /**
     * Ends an active refresh immediately as failed (delay 0, success false), then rebuilds tabs
     * from whatever Business.mHome holds.
     */
    override fun onReload() {
        if (smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.finishRefresh(0,false,null)
        }
        refreshRoomTabs()
    }


    /**
     * Invite and feedback lists are loaded only on the first show after a reset of firstLoad; tabs
     * are refreshed on every show.
     */
    override fun onShow() {
        if (firstLoad) {
            firstLoad = false
            presenter.loadInviteList()
            presenter.loadUnreadFeedback()
        }
        refreshStatus()
        refreshRoomTabs()
    }


    /** Ends a pull-to-refresh in progress as successful. */
    private fun refreshStatus() {
        if (smartRefreshLayout.isRefreshing) {
            smartRefreshLayout.finishRefresh()
        }
    }

    /**
     * Starts a smart-scene load each time the fragment is hidden, handing the presenter a
     * FirmwareTask for this fragment.
     */
    override fun onHide() {
        presenter.loadSmartScenes(FirmwareTask(this, 12))
    }

    /**
     * Replaces Business.unReadFeedbackList with the loaded items and posts a multi-mode
     * HOME_UNREAD_FEEDBACK_TIP only when at least one exists; nothing is posted to clear the tip
     * when the list is empty.
     */
    override fun onRoomsLoaded(list: ArrayList<UnreadFeedbackBean>) {
        Business.unReadFeedbackList.clear()
        Business.unReadFeedbackList.addAll(list)
        if (list.isNotEmpty()) {
            val message = EventMsg()
            message.mode = "multi"
            message.action = Action.HOME_UNREAD_FEEDBACK_TIP
            message.data1 = true
            EventBus.getDefault().post(message as Any)
        }
    }

    /**
     * Replaces Business.inviteHomeList and always posts HOME_INVITE_REFRESH, but posts
     * HOME_INVITE_TIP only for a non-empty list; it posts a HomeFragmentTask if no weather is
     * shown yet.
     */
    override fun onSharesLoaded(list: ArrayList<InviteHomeBean>) {
        Business.inviteHomeList.clear()
        Business.inviteHomeList.addAll(list)
        val message = EventMsg()
        message.mode = "multi"
        message.action = Action.HOME_INVITE_REFRESH
        message.data1 = true
        EventBus.getDefault().post(message as Any)

        if (list.isNotEmpty()) {
            val message = EventMsg()
            message.mode = "multi"
            message.action = Action.HOME_INVITE_TIP
            message.data1 = true
            EventBus.getDefault().post(message as Any)
        }

        if (currentWeatherInfo == null) {
            postTask(HomeFragmentTask(this, 3))
        }
    }

    /**
     * Saves the selected room as "hid_rid" so refreshRoomTabs can restore it; tab 0 or an index
     * past mRooms clears the value, and a room tab with no current home leaves it unchanged.
     */
    override fun onTabSelected(index: Int) {
        Logger.logError(TAG, "lastTabIndex:$index")
        if (index != 0) {
            val i = index - 1
            if (i < mRooms.size) {
                val home = Business.mHome
                if (home != null) {
                    val room = mRooms[i]
                    currentRoom = "${home.hid}_${room.rid}"
                }
                return
            }
        }
        currentRoom = ""
    }

    /**
     * Reloads the current home with its version forced to -1, which makes reloadCurrentHome fetch
     * it through loadHome.
     */
    override fun onEmpty() {
        reloadCurrentHome(true)
    }

    /**
     * Only selection changes matter here, so unselect, reselect and double-tap are no-ops.
     */
    override fun onTabUnselected(index: Int) {}
    override fun onTabReselected(index: Int) {}
    override fun onDoubleTap(index: Int) {}

    /**
     * Handles EventBus messages on the main thread; "single" messages are handled only when their
     * target is this class's simple name, and any other mode goes to the second branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (msg.mode == "single") {
            if (msg.target == this::class.java.simpleName) {
                Logger.logError(TAG, "receive msg")
                if (msg.action == Action.UPDATE_MAIN_DEVICE) {
                    val home = Business.mHome
                    if (home != null) {
                        // Reloads devices only when a home is current; without a home the message
                        // is ignored.
                        presenter.loadDevices(home.hid)
                    }
                } else if (msg.action == Action.UPDATE_HOME) {
                    val home = Business.mHome
                    if (home != null) {
                        tvHome.text = home.homeName
                        // A null homeVersion is passed as -1, the same value that marks a home
                        // needing a full load elsewhere in this class.
                        presenter.loadHome(home.homeVersion ?: -1, home.hid)
                    }
                } else if (msg.action == Action.UPDATE_STATUS) {
                    Logger.logError(TAG, "UPDATE_STATUS")
                    presenter.syncDeviceStatus(Business.getEnabledMainDeviceList())
                } else if (msg.action == Action.SWITCH_HOME) {
                    Logger.logError(TAG, "SWITCH_HOME")
                    reloadCurrentHome(false)
                } else if (msg.action == Action.HOME_CHANGE_PUSH) { // 房屋推送通知
                    // Unlike the multi-mode HOME_CHANGE_PUSH below, this path also resets weather
                    // state and firstLoad before reloading, so the next onShow loads invites and
                    // feedback again.
                    currentWeatherInfo = null
                    weatherLoaded = false
                    firstLoad = true
                    weatherLoading = false
                    // data1, data2 and data3 must be a String hid, a String name and a Long
                    // version; any other type throws ClassCastException here.
                    val hid = msg.data1 as String
                    val tempHomeName = msg.data2 as String
                    val tempHomeVersion = (msg.data3 as Long)
                    val home = Business.mHome
                    if (home != null) {
                        // A push for the home on screen reloads it; a push for another home only
                        // saves its id, name and version through saveHomeFromPush.
                        if (hid == home.hid) {
                            presenter.loadHome(home.homeVersion ?: -1, hid)
                        } else {
                            presenter.saveHomeFromPush(tempHomeVersion, hid, tempHomeName)
                        }
                    } else {
                        presenter.saveHomeFromPush(tempHomeVersion, hid, tempHomeName)
                    }
                } else if (msg.action == Action.HOME_DELETE_PUSH) { // 房屋推送通知
                    val hid = msg.data1 as String
                    val homeName = msg.data2 as String
                    // After the deletion, the saved home id is resolved again through
                    // Business.getCurrentHome; a version of -1 means that home must be loaded from
                    // the server, and otherwise local data is enough.
                    Business.deleteHome(hid)
                    if (currentHomeId != "") {
                        weatherLoaded = false
                        val homeShow = Business.getCurrentHome(currentHomeId)
                        if (homeShow.homeVersion == -1L) {
                            presenter.loadHome(-1, homeShow.hid)
                        } else {
                            presenter.loadLocalData()
                        }
                    }
                } else if (msg.action == Action.SYNC_INVITE_NOTICE) {
                    presenter.loadInviteList()
                } else if (msg.action == Action.SWITCH_HOME_FRAGMENT) {
                    // Tabs are refreshed on a fragment switch only while weather has not been
                    // loaded for this home.
                    if (!weatherLoaded) {
                        refreshRoomTabs()
                    }
                } else if (msg.action == Action.CLOSE_SERVER) {
                    // Stops MQTT, heartbeat, BLE and log services; APP_FOREGROUND starts all four
                    // again.
                    AppUtils.stopMqttService(this.requireActivity().baseContext)
                    Logger.logError(TAG, "stopMqtt")
                    AppUtils.stopHeartbeatService(this.requireActivity().baseContext)
                    Logger.logError(TAG, "stopHeartBeat")
                    AppUtils.stopBleService(this.requireActivity().baseContext)
                    Logger.logError(TAG, "stopBle")
                    AppUtils.stopLogService(this.requireActivity().baseContext)
                    Logger.logError(TAG, "stopLogUpload")
                }

            }
        } else {
            // Same routing as the single-mode push, but weather state and firstLoad are left
            // untouched.
            if (msg.action == Action.HOME_CHANGE_PUSH) { // 房屋推送通知
                val hid = msg.data1 as String
                val tempHomeName = msg.data2 as String
                val tempHomeVersion = msg.data3 as Long
                val home = Business.mHome
                if (home != null) {
                    if (hid == home.hid) {
                        presenter.loadHome(home.homeVersion ?: -1, hid)
                    } else {
                        presenter.saveHomeFromPush(tempHomeVersion, hid, tempHomeName)
                    }
                } else {
                    presenter.saveHomeFromPush(tempHomeVersion, hid, tempHomeName)
                }
            } else if (msg.action == Action.APP_FOREGROUND && RalnolixApp.instance.containsActivity(requireActivity())) {
                // 在 activity 恢复时重启 mqtt
                AppUtils.startMqttService(this.requireActivity().baseContext)
                Logger.logError(TAG, "startMqtt")
                AppUtils.startHeartbeatService(this.requireActivity().baseContext)
                Logger.logError(TAG, "startHeartBeat")
                AppUtils.startBleService(this.requireActivity().baseContext)
                Logger.logError(TAG, "startBle")
                AppUtils.startLogService(this.requireActivity().baseContext)
                Logger.logError(TAG, "startLogUpload")
                // Forces the next refreshRoomTabs to rebuild tabs even when the room list compares
                // equal.
                synchronized(roomLock) {
                    roomChanged = true
                }
                // Invite and feedback lists are reloaded directly on return to the foreground,
                // without waiting for onShow.
                presenter.loadInviteList()
                presenter.loadUnreadFeedback()
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                Logger.logError(TAG, "UPDATE_HOME_FRAGMENT")
                // A null data1 counts as empty; the update is skipped only when data1 is this
                // class's simple name.
                val from = msg.data1?.let { it as String } ?: ""
                if (from.isEmpty() || from != HomeFragment::class.java.simpleName) {
                    currentWeatherInfo = null
                    weatherLoaded = false
                    weatherLoading = false
                    // Weather state is cleared before the tab refresh, so the tabs are rebuilt and
                    // weather is loaded again for the current home.
                    refreshRoomTabs()
                    postTask(HomeFragmentTask(this, 2))
                }

            } else if (msg.action == Action.NETWORK_CONNECTED) {
                // A new network connection reloads the home from the server by forcing its version
                // to -1.
                reloadCurrentHome(true)
            } else if (msg.action == Action.APP_LOGOUT) {
                Logger.logError(TAG, "APP_LOGOUT")
            } else if (msg.action == Action.LOG_NOTICE) {
            } else if (msg.action == Action.SYNC_UNREAD_FEEDBACK) { // 更新应用内未读消息
                // data1 and data2 must both be Longs; the bean is appended without a duplicate
                // check, and the next onRoomsLoaded replaces the whole list.
                val deviceSn: Long = msg.data1 as Long
                val feedbackTime = msg.data2 as Long
                val bean = UnreadFeedbackBean(deviceSn, feedbackTime)
                Business.unReadFeedbackList.add(bean)
            }
        }
    }

    /**
     * Reloads devices for the current home; with no home the presenter receives an empty hid.
     */
    override fun onRetryClick() {
        val home = Business.mHome
        val hid: String = home?.hid ?: ""
        presenter.loadDevices(hid)
    }

    /**
     * The update argument is not read; every call, including the null call from initData, just
     * posts a HomeFragmentTask.
     */
    override fun onAgreementUpdated(update: AgreementUpdate?) {
        postTask(HomeFragmentTask(this, 1))
    }

    /**
     * Consumes a pending notification stored in Business.noticeMsg; it is called after weather
     * succeeds or fails, so the home screen has settled before the notification's screen or alarm
     * is opened.
     */
    fun handleNetworkChangeDailyCommand() {
        val noticeMsg = Business.noticeMsg
        if (noticeMsg != null) {
            val target = noticeMsg.target
            // An invitation notice opens home management and is cleared; notices with targets
            // other than the two handled here stay in Business.noticeMsg.
            if (target == "HomeInvitationFragment") {
                startFragment(HomeManagementFragment().apply { arguments = null })
                Business.noticeMsg = null
            } else if (target == "EventFragment") {
                // data1, data2 and data3 must be a String hid, an Int event code and a String did,
                // or the casts throw.
                val hid = noticeMsg.data1 as String
                val event = noticeMsg.data2 as Int
                val did = noticeMsg.data3 as String
                // Cleared before the code check, so an event notice is consumed once even when its
                // code is not in the alarm list and nothing is posted.
                Business.noticeMsg = null
                // Only the listed alarm and warning codes are forwarded as a multi-mode
                // DEVICE_ALARM carrying hid, event code, did and data6 and data7.
                if (event == EventTypes.waterLeakAlarm.code ||
                    event == EventTypes.highTemperatureWarning.code ||
                    event == EventTypes.lowTemperatureWarning.code ||
                    event == EventTypes.freeze.code ||
                    event == EventTypes.highHumidity.code ||
                    event == EventTypes.lowHumidity.code ||
                    event == EventTypes.waterShortageAlarm.code ||
                    event == EventTypes.co2Excessive.code ||
                    event == EventTypes.valveFailure.code ||
                    event == EventTypes.objectBlockage.code ||
                    event == EventTypes.fanAbnormal.code ||
                    event == EventTypes.lampFailure.code ||
                    event == EventTypes.lowVoltage.code ||
                    event == EventTypes.highVoltage.code ||
                    event == EventTypes.deviceAbnormalProtectionRecord.code
                ) {
                    val message = EventMsg()
                    message.mode = "multi"
                    message.action = Action.DEVICE_ALARM
                    message.data1 = hid
                    message.data2 = event
                    message.data3 = did
                    message.data6 = noticeMsg.data6
                    message.data7 = noticeMsg.data7
                    // data4 and data5 are copied only as a pair; if either is null, neither is set
                    // on the new message.
                    if (noticeMsg.data4 != null && noticeMsg.data5 != null) {
                        message.data4 = noticeMsg.data4
                        message.data5 = noticeMsg.data5
                    }
                    EventBus.getDefault().post(message as Any)
                }
            }
        }
    }

    /**
     * Switches to the saved current home: it resets weather and load flags, clears device lists
     * and status tasks, shows the right weather placeholder, then loads the home locally or from
     * the server and asks RoomFragment to expand its view.
     */
    fun reloadCurrentHome(removeHome: Boolean) {
        currentWeatherInfo = null
        weatherLoaded = false
        firstLoad = true
        weatherLoading = false
        // Business.getCurrentHome resolves the saved id to a home; the result is used without a
        // null check, so it always yields a home object.
        val home = Business.getCurrentHome(currentHomeId)
        if (removeHome) {
            // Forcing homeVersion to -1 sends the home down the loadHome path below instead of the
            // local-data path.
            home.homeVersion = -1L
        }
        Business.mHome = home
        // Devices of the previous home are dropped before the new one loads, and each entry in
        // statusList is interrupted and then removed.
        Business.deviceList.clear()
        // 中断设备状态任务
        for (s in Business.statusList) {
            s.interrupt()
        }
        Business.statusList.clear()
        // Views are changed only while resumed; otherwise onResume's loadWeather and
        // refreshRoomTabs bring them up to date later.
        if (isResumed) {
            llWeather.visibility = View.GONE
            val shownHome = Business.mHome
            if (shownHome != null) {
                if (shownHome.isFormalLocation) {
                    tvWeatherLoadStatus.text = LocaleText.getText(StringKey.GETTING_WEATHER_INFO)
                    ivWeatherLoadStatus.setImageResource(R.mipmap.jiazai)
                    ivWeatherLoadStatus.startAnimation(getWeatherAnimation)
                    llWeatherLoadStatus.visibility = View.VISIBLE
                    llWeather.visibility = View.GONE
                    llNoLocation.visibility = View.GONE
                } else {
                    llWeather.visibility = View.GONE
                    llWeatherLoadStatus.visibility = View.GONE
                    ivWeatherLoadStatus.clearAnimation()
                    llNoLocation.visibility = View.VISIBLE
                }
            } else {
                llWeather.visibility = View.GONE
                llWeatherLoadStatus.visibility = View.GONE
                ivWeatherLoadStatus.clearAnimation()
                llNoLocation.visibility = View.VISIBLE
            }
            tvWeatherHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
        }
        // Expands the app bar without animation, so a new home always opens with the header fully
        // visible.
        appBar.setExpanded(true, false)
        // A known version loads local data and posts a HomeFragmentTask; version -1 shows a
        // loading dialog and fetches the home with loadHome(-1, hid).
        if (home.homeVersion != -1L) {
            presenter.loadLocalData()
            postTask(HomeFragmentTask(this, 0))
        } else {
            showLoadingDialog(true)
            presenter.loadHome(-1, home.hid)
        }
        // Targets RoomFragment by its simple name, matching the single-mode filtering used in
        // dealEventMsg.
        val message = EventMsg()
        message.mode = "single"
        message.target = RoomFragment::class.java.simpleName
        message.action = Action.EXPANDED_VIEW
        EventBus.getDefault().post(message as Any)
    }

    /**
     * Draws currentWeatherInfo: it keeps hourly entries from now to 24 hours ahead, interpolates
     * the current temperature between the first two, converts units from the home's settings, and
     * sets the weather icon, temperature, wind and rain views.
     */
    fun updateWeatherUi() {
        // A NumberFormatException from any conversion below stops the update partway: views
        // already set keep their new values and the rest keep the old ones.
        try {
            if (currentWeatherInfo == null) {
                return
            }
            if (!isResumed) {
                return
            }

            // Marked loaded only once there is data to draw and the fragment is resumed.
            this.weatherLoaded = true

            val daily = currentWeatherInfo!!.daily
            if (daily != null) {
                val items = daily.items
                if (items.isNotEmpty()) {
                    // The first daily item supplies sunrise and sunset for the day/night choice of
                    // the icon.
                    val day = items[0] as QueryDay
                    val hourly = currentWeatherInfo!!.hourly
                    if (hourly != null) {
                        val hourList: MutableList<QueryHour> = java.util.ArrayList<QueryHour>()
                        val firstItemTime = hourly.firstItemTime
                        val hourlyItems = hourly.items
                        val total = hourlyItems.size
                        for (i in 0 until total) {
                            val queryHour = hourlyItems[i] as QueryHour
                            // Hourly items are assumed one hour apart: item i starts at
                            // firstItemTime + i × 3600 seconds, and itemTime is stored back on the
                            // item in milliseconds for the interpolation below.
                            val itemTime = firstItemTime + i * 3600
                            queryHour.itemTime = itemTime * 1000
                            val currentTime = System.currentTimeMillis() / 1000 + Business.apiTimeDiff
                            var pos = -1
                            // An item is kept when its hour contains now + j hours for some j from
                            // 0 to 24; at 10:30 the 10:00 item matches at j = 0, while the 09:00
                            // item ends at 10:00 and never matches.
                            for (j in 0..24) {
                                val t = currentTime + j * 3600
                                if (itemTime <= t && t < itemTime + 3600) {
                                    pos = j
                                    break
                                }
                            }
                            // 必须是当前 + 24 小时的数据
                            if (pos >= 0 && pos < 25) {
                                hourList.add(queryHour)
                            }
                            // At most 25 hours are kept: the current hour plus 24 ahead.
                            if (hourList.size == 25) {
                                break
                            }
                        }
                        // Fewer than two hours leaves nothing to interpolate between, so the views
                        // keep their old values.
                        if (hourList.size < 2) {
                            return
                        }
                        val current = hourList[0]
                        current.weatherId.toInt()
                        val firstItemTime2 = daily.firstItemTime
                        val sunrise = day.sunrise
                        val sunset = day.sunset
                        // Day or night is judged from the daily forecast's firstItemTime against
                        // that day's sunrise and sunset, not from the current clock.
                        val day2 = WeatherCache.isDaytime(firstItemTime2, sunrise, sunset)
                        val ctx = this.hostContext
                        AppUtils.setWeatherImage(ctx, this, ivWeather, current.weatherId, day2)
                        val currentMillis = System.currentTimeMillis()
                        // Server-corrected time in milliseconds; apiTimeDiff is in seconds, as in
                        // the seconds-based time above.
                        val currentTime2 = currentMillis + Business.apiTimeDiff * 1000
                        val tempNow = current.tempF.toInt()
                        var temp = tempNow
                        if (currentTime2 >= current.itemTime) {
                            // The ratio is the fraction of the hour elapsed since the first kept
                            // item began; with the item starting at 10:00 and server time 10:30,
                            // the ratio is 0.5.
                            val ratio = (currentTime2 - current.itemTime) / (60 * 60.0 * 1000)
                            val dtemp = hourList[0].tempF.toInt() - hourList[1].tempF.toInt()
                            val dtempCurrent = dtemp * ratio
                            // The temperature moves linearly toward the next hour: from 70°F now
                            // and 76°F next hour, dtemp is -6, and at ratio 0.5 this gives 70 -
                            // (-3) = 73; rounding mode 4 is ROUND_HALF_UP.
                            temp = BigDecimal(tempNow - dtempCurrent).setScale(0, 4).toInt()
                        }
                        Logger.logError(
                            TAG, """ |current.tempF:${current.tempF},
                                            |hourList[1].tempF:${hourList[1].tempF},
                                            |currentTime:$currentTime2,
                                            |current.timestamp:${current.itemTime}
                                            |比例:${(currentTime2 - current.itemTime) / (60 * 60.0 * 1000)}
                                            |currentTemp:$temp""".trimMargin()
                        )

                        // Temperature unit 1 shows Fahrenheit as computed; any other value
                        // converts to Celsius, so 73°F becomes (73 - 32) / 1.8 = 22.78, shown as
                        // 23.
                        val text = if (Business.mHome != null && Business.mHome!!.temperatureUnit == 1) {
                            SpannableString("$temp${LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)}")
                        } else {
                            SpannableString("${BigDecimal((temp - 32) / 1.8).setScale(0, 4).toInt()}${LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)}")
                        }
                        tvTemperature.text = text
                        // Speeds come in km/h and are divided by 1.609334 only for length unit 1,
                        // so 16 km/h becomes about 9.94 and is shown as 10.
                        val windSpeed = (current.windSpeedKmph).toDouble().let { windSpeedDouble ->
                            if ((Business.mHome != null && Business.mHome!!.lengthUnit == 1))
                                windSpeedDouble / 1.609334f
                            else windSpeedDouble
                        }

                        // 风向
                        val degree: Float

                        val windDir: String
                        // The icon angle is 0 for "S" and grows by 22.5° per compass point in the
                        // order S, SSW, SW, WSW, W and onward around the compass, so "W" is 90 and
                        // "NE" is 225.
                        when (current.windDir) {
                            "S" -> {
                                windDir = LocaleText.getText(StringKey.WIND_S)
                                degree = 0f
                            }

                            "W" -> {
                                windDir = LocaleText.getText(StringKey.WIND_W)
                                degree = 90f
                            }

                            "N" -> {
                                windDir = LocaleText.getText(StringKey.WIND_N)
                                degree = 180f
                            }

                            "E" -> {
                                windDir = LocaleText.getText(StringKey.WIND_E)
                                degree = 270f
                            }

                            "SW" -> {
                                windDir = LocaleText.getText(StringKey.WIND_SW)
                                degree = 45f
                            }

                            "NW" -> {
                                windDir = LocaleText.getText(StringKey.WIND_NW)
                                degree = 135f
                            }

                            "NE" -> {
                                windDir = LocaleText.getText(StringKey.WIND_NE)
                                degree = 225f
                            }

                            "SE" -> {
                                windDir = LocaleText.getText(StringKey.WIND_SE)
                                degree = 315f
                            }

                            "WSW" -> {
                                windDir = LocaleText.getText(StringKey.WIND_WSW)
                                degree = 67.5f
                            }

                            "WNW" -> {
                                windDir = LocaleText.getText(StringKey.WIND_WNW)
                                degree = 112.5f
                            }

                            "NNW" -> {
                                windDir = LocaleText.getText(StringKey.WIND_NNW)
                                degree = 157.5f
                            }

                            "NNE" -> {
                                windDir = LocaleText.getText(StringKey.WIND_NNE)
                                degree = 202.5f
                            }

                            "ENE" -> {
                                windDir = LocaleText.getText(StringKey.WIND_ENE)
                                degree = 247.5f
                            }

                            "ESE" -> {
                                windDir = LocaleText.getText(StringKey.WIND_ESE)
                                degree = 292.5f
                            }

                            "SSE" -> {
                                windDir = LocaleText.getText(StringKey.WIND_SSE)
                                degree = 337.5f
                            }

                            "SSW" -> {
                                windDir = LocaleText.getText(StringKey.WIND_SSW)
                                degree = 22.5f
                            }

                            else -> {
                                // An unknown direction code is shown as raw text with the icon
                                // left at 0°.
                                windDir = current.windDir
                                degree = 0f
                            }
                        }

                        // The KPH label is used only for length unit 0; every other value gets the
                        // MPH label.
                        val distanceUnit = if (Business.mHome != null && Business.mHome!!.lengthUnit == 0) LocaleText.getText(StringKey.UNIT_WIND_SPEED_KPH) else LocaleText.getText(
                            StringKey.UNIT_WIND_SPEED_MPH
                        )

                        tvWind.text =
                            windDir + " " + BigDecimal(windSpeed).setScale(0, 4)
                                .toInt() + distanceUnit
                        // An empty rain chance is shown as "0%".
                        tvChanceOfRain.text = ((if (current.chanceofrain.isEmpty())
                            "0" else current.chanceofrain) + "%")
                        // The wind icon rotates by the angle chosen in the direction lookup above.
                        ivWind.rotation = degree
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }
}
