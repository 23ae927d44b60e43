/*
 * Hosts the main screen: a non-swipeable pager whose page is picked from a bottom radio group of
 * five tab buttons, plus a home list, a dismiss area and an add-guide view. initData looks up the
 * views, styles the tabs from the UI config and attaches the pager adapter; initView then wires
 * the listeners. EventBus messages tagged "multi" or targeted at "MainFragment" drive tab tips,
 * the background colour, the home-select popup and a reset to the home tab. That reset is deferred
 * to onResume when the fragment is not resumed.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import app.base.DialogCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.widget.AddGuideView
import com.lorrotor.ralnolix.ui.widget.TipRadioButton
import com.qmuiteam.qmui.widget.QMUIViewPager
import app.device.hcs.FragmentItemSelectListener
import app.bundle.BundleUtils
import app.format.WrappedCallback
import app.gateway.ViewHelpers
import app.home.HomeSelectPopup
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.PushInfoPresenter
import app.text.UiHelpers
import app.text2.MainPagerAdapter
import app.text2.MainTabCheckedListener
import app.text2.ScaleAnimatorUpdateListener
import app.text2.ViewUtils
import app.util2.ActionDispatcher
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/**
 * Also a DialogCallback, so dialog show and close are reported here, tying push-info reporting to
 * dialog display.
 */
class MainFragment : BaseMvpFragment<PushInfoPresenter>(), DialogCallback {
    lateinit var rlParent: RelativeLayout
    lateinit var viewPager: QMUIViewPager
    lateinit var rgTab: RadioGroup
    lateinit var rbHome: TipRadioButton
    lateinit var rbEvent: TipRadioButton
    lateinit var rbSmart: TipRadioButton
    lateinit var rbMe: TipRadioButton
    lateinit var rbPlan: TipRadioButton
    lateinit var lvHome: ListView
    lateinit var llDismiss: View
    lateinit var addGuideView: AddGuideView
    /**
     * Set when the home-select popup is shown.
     */
    var popupShown = false
    var count = 1
    var switchHomeOnResume = false
    /**
     * Index of the shown pager page; the code here sets it to 0 on a home reset and tests it for
     * 3.
     */
    var currentTab = 0
    /**
     * Stored through the Preference delegate under "show_guide", so the value outlives the
     * fragment.
     */
    var showGuide: Boolean by Preference("show_guide", false)

    override fun onDialogShow() {
        // count starts at 1, so the first call raises it to 2 and reports, while the second raises
        // it to 3 and returns. While nothing else lowers count, push info is reported at most once
        // through this path.
        if (++count >= 3){
            return
        }
        presenter.reportPushInfo()
    }

    /**
     * Posts a LOG_NOTICE action on a new "multi" mode message when the dialog closes.
     */
    override fun onDialogClose() {
        val event = ViewHelpers.newModeMessage("multi")
        UiHelpers.setActionAndPost(event, Action.LOG_NOTICE, event)
    }

    /**
     * Runs on the main thread because it touches views. dealMsg takes the same EventMsg type, so
     * every event reaches both subscribers, and their action sets do not overlap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventBus(event: EventMsg) {
        if (BundleUtils.matches(event, "msg", "multi")) {
            when (event.action) {
                Action.OPEN_INVITE_FRAGMENT -> {
                    // When the fragment is not resumed, the invite request is dropped, not queued.
                    if (isResumed) {
                        startFragment(HomeManagementFragment().apply {
                            arguments = null
                        })
                    }
                }
                Action.HOME_INVITE_TIP -> {
                    // data1 must be a Boolean; any other value makes the cast throw.
                    rbMe.setTipOn(event.data1 as Boolean)
                }
                Action.HOME_UNREAD_FEEDBACK_TIP -> {
                    rbMe.setTipOn(event.data1 as Boolean)
                }
                Action.SYNC_UNREAD_FEEDBACK -> {
                    rbMe.setTipOn(true)
                }
                Action.HOME_CHANGE_PUSH -> {
                    val homeId = event.data1 as String
                    val homeName = event.data2 as String
                }
                Action.BROADCAST_PUSH_INIT -> {
                    presenter.reportPushInfo()
                }
                else -> {}
            }
        } else if (event.target == "MainFragment") {
            when (event.action) {
                // This is the in-place version of the home reset; unlike the deferred one in
                // onResume, it does not post SWITCH_HOME_FRAGMENT.
                Action.RESTART_MAIN_ACTIVITY -> {
                    // The flag makes onResume repeat this reset once the fragment is visible
                    // again.
                    if (!isResumed) {
                        // The switch to the home tab is done in onResume
                        this.switchHomeOnResume = true
                        return
                    }
                    val defaultFont = Typeface.DEFAULT
                    rbHome.setTypeface(defaultFont, Typeface.NORMAL)
                    rbEvent.setTypeface(defaultFont, Typeface.NORMAL)
                    rbSmart.setTypeface(defaultFont, Typeface.NORMAL)
                    rbPlan.setTypeface(defaultFont, Typeface.NORMAL)
                    rbMe.setTypeface(defaultFont, Typeface.NORMAL)
                    // Jumps to page 0 without a scroll animation and checks the home button so the
                    // tab bar matches the pager.
                    viewPager.setCurrentItem(0, false)
                    currentTab = 0
                    rbHome.setChecked(true)
                }
                else -> {}
            }
        }
    }

    /**
     * No thread mode is given, so EventBus uses its default and calls this on the thread that
     * posted the event.
     */
    @Subscribe
    fun dealMsg(event: EventMsg) {
        if (BundleUtils.matches(event, "msg", "multi")) {
            when (event.action) {
                Action.MULTI_API_ERROR -> {
                    // The safe cast turns a missing or non-Boolean data1 into false, which picks
                    // the light background.
                    val multiButtonOnOff = event.data1 as? Boolean ?: false
                    // The background changes only while page 3 is the current tab.
                    if (currentTab == 3){
                        if (multiButtonOnOff){
                            rlParent.setBackgroundResource(R.color.yellow_dark)
                        } else {
                            rlParent.setBackgroundResource(R.color.yellow_light)
                        }
                    }
                }
                Action.SELECT_SWITCH_HOME -> {
                    // Shown at the top of the fragment's root view with clipping turned off.
                    val popWindow = HomeSelectPopup(this)
                    popWindow.setClippingEnabled(false)
                    popWindow.showAtLocation(getView(), Gravity.TOP, 0, 0)
                    popupShown = true
                }
                else -> {}
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_main

    /**
     * All four views here are lateinit fields assigned in initData, so initData must run first;
     * otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        rgTab.setOnCheckedChangeListener(MainTabCheckedListener(this, 1))
        ClickUtils.setOnItemClick(lvHome, FragmentItemSelectListener(this, 14))
        ClickUtils.setOnClick(llDismiss, ActionDispatcher(this, 22))
        addGuideView.okClickListener = WrappedCallback(this, 3)
    }

    /**
     * Creates the presenter and binds every view field with requireView, so it needs the
     * fragment's view to exist already.
     */
    override fun initData() {
        presenter = PushInfoPresenter(2, false)
        presenter.view = this
        rlParent = (requireView().findViewById<View>(R.id.layout_container)) as RelativeLayout
        viewPager = (this@MainFragment.requireView().findViewById<View>(R.id.viewpager) as QMUIViewPager)
        rgTab = (this@MainFragment.requireView().findViewById<View>(R.id.rg_bottom) as RadioGroup)
        rbHome = (this@MainFragment.requireView().findViewById<View>(R.id.rb_home) as TipRadioButton)
        rbEvent = (this@MainFragment.requireView().findViewById<View>(R.id.rb_event) as TipRadioButton)
        rbSmart = (this@MainFragment.requireView().findViewById<View>(R.id.rb_scene) as TipRadioButton)
        rbMe = (this@MainFragment.requireView().findViewById<View>(R.id.rb_me) as TipRadioButton)
        rbPlan = (this@MainFragment.requireView().findViewById<View>(R.id.rb_plan) as TipRadioButton)
        lvHome = (this@MainFragment.requireView().findViewById<View>(R.id.home_list) as ListView)
        llDismiss = (this@MainFragment.requireView().findViewById<View>(R.id.rl_blank) as View)
        val contentLayoutId: LinearLayout = requireView().findViewById(R.id.content_layout)
        addGuideView = requireView().findViewById(R.id.add_guide_view)
        val uiConfig = UiConfigHolder.getUiConfig()
        // Each of the five tabs gets the same icon style and the same unselected text style.
        UiConfigUtils.setIconStyle(rbHome,ViewUtils.getImageTheme(),uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.setTextStyle(rbHome,uiConfig.fontStyle.text_information,uiConfig.fontStyle.tag_column_unselected_state)
        UiConfigUtils.setIconStyle(rbPlan,ViewUtils.getImageTheme(),uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.setTextStyle(rbPlan,uiConfig.fontStyle.text_information,uiConfig.fontStyle.tag_column_unselected_state)
        UiConfigUtils.setIconStyle(rbSmart,ViewUtils.getImageTheme(),uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.setTextStyle(rbSmart,uiConfig.fontStyle.text_information,uiConfig.fontStyle.tag_column_unselected_state)
        UiConfigUtils.setIconStyle(rbEvent,ViewUtils.getImageTheme(),uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.setTextStyle(rbEvent,uiConfig.fontStyle.text_information,uiConfig.fontStyle.tag_column_unselected_state)
        UiConfigUtils.setIconStyle(rbMe,ViewUtils.getImageTheme(),uiConfig.imageStyle.img_secondary_icon)
        UiConfigUtils.setTextStyle(rbMe,uiConfig.fontStyle.text_information,uiConfig.fontStyle.tag_column_unselected_state)
        // Tabs whose feature the app config does not support are removed from the bar.
        if(!uiConfig.appConfig.planSupport.support){rbPlan.visibility=View.GONE}
        if(!uiConfig.appConfig.smartSupport.support){rbSmart.visibility=View.GONE}
        // With swiping off, pages change only through the radio group.
        viewPager.setSwipeable(false)
        val childFragmentManager = childFragmentManager
        viewPager.adapter = MainPagerAdapter(childFragmentManager, 1)
        // For example, on the first run the preference is false, so with no devices the guide is
        // hidden. Once showGuide is true, this branch never runs again, and the guide keeps its
        // layout visibility.
        if (!showGuide &&  Business.deviceList.isEmpty()){
            addGuideView.visibility = View.GONE
        }
        showGuide = true

    }

    /**
     * Labels and the "me" tip are rebuilt on every resume, so locale text and the invite and
     * feedback lists are read fresh each time.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        // The tip is on when either the invite list or the unread feedback list has entries.
        rbMe.setTipOn(!Business.inviteHomeList.isEmpty() || !Business.unReadFeedbackList.isEmpty())
        rbHome.text = LocaleText.getText(StringKey.HOME_TITLE)
        rbEvent.text = LocaleText.getText(StringKey.EVENT_TITLE)
        rbSmart.text = LocaleText.getText(StringKey.SCENE_SMART)
        rbPlan.text = LocaleText.getText(StringKey.PLAN_TITLE)
        rbMe.text = LocaleText.getText(StringKey.ME_TITLE)
        // The flag is cleared before the reset so that the reset runs once per deferred request.
        if (this.switchHomeOnResume){
            this.switchHomeOnResume = false
            val defaultFont = Typeface.DEFAULT
            rbHome.setTypeface(defaultFont, Typeface.NORMAL)
            rbEvent.setTypeface(defaultFont, Typeface.NORMAL)
            rbSmart.setTypeface(defaultFont, Typeface.NORMAL)
            rbPlan.setTypeface(defaultFont, Typeface.NORMAL)
            rbMe.setTypeface(defaultFont, Typeface.NORMAL)
            viewPager.setCurrentItem(0, false)
            currentTab = 0
            rbHome.setChecked(true)
            val event = EventMsg()
            event.target = "HomeFragment"
            // Tells the home page to switch its own content after the deferred reset.
            UiHelpers.setActionAndPost(event, Action.SWITCH_HOME_FRAGMENT, event)
        }
    }

    /**
     * Starts the heartbeat and log services with the activity's base context when the fragment is
     * created.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        AppUtils.startHeartbeatService(requireActivity().getBaseContext())
        Logger2.log(TAG, "startHeartBeat")
        AppUtils.startLogService(requireActivity().getBaseContext())
        Logger2.log(TAG, "startLogUpload")
    }

    companion object {
        @JvmStatic
        fun playClickAnimation(tipRadioButton: View) {
            val animatorSet = AnimatorSet()
            val valueAnimatorScale0 = ValueAnimator.ofFloat(1f, 0.7f)
            valueAnimatorScale0.setDuration(250)
            val valueAnimatorScale1 = ValueAnimator.ofFloat(0.7f, 1f)
            valueAnimatorScale1.setDuration(250)
            valueAnimatorScale0.addUpdateListener(ScaleAnimatorUpdateListener(tipRadioButton, 2))
            valueAnimatorScale1.addUpdateListener(ScaleAnimatorUpdateListener(tipRadioButton, 3))
            // play().after() makes the second animator start only when the first ends, which gives
            // the shrink-then-grow order.
            animatorSet.play(valueAnimatorScale1).after(valueAnimatorScale0)
            animatorSet.start()
        }
    }
}
