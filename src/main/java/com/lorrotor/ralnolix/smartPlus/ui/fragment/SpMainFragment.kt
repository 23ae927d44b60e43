/*
 * Hosts the main screen: a pager that cannot be swiped, a radio group of five tab buttons, and a
 * push-info presenter. initData binds the views and the presenter, and initView then wires
 * listeners onto those same fields, so the two must run in that order. Two EventBus subscribers
 * receive each EventMsg: dealEventBus handles tab resets, badge updates, push reporting and
 * navigation, while dealMsg opens the home selection popup. A tab reset that arrives while the
 * fragment is not resumed is stored in pendingTabReset and applied by onResume.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import app.base.DialogCallback
import app.bundle.BundleUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.widget.AddGuideView
import com.lorrotor.ralnolix.ui.widget.TipRadioButton
import com.qmuiteam.qmui.widget.QMUIViewPager
import app.text.UiHelpers
import app.text2.HomeActionSwitchMap
import app.text2.MainPagerAdapter
import app.text2.MainTabCheckedListener
import app.text2.ScaleAnimatorUpdateListener
import app.gateway.ViewHelpers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.home.HomeSelectPopup
import app.device3.PushInfoPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import app.util3.ViewUtils

class SpMainFragment: BaseMvpFragment<PushInfoPresenter>(), DialogCallback {
    /**
     * Persisted flag read and written through the Preference delegate under the key show_guide,
     * false when nothing is stored yet.
     */
    private var showGuide by Preference("show_guide", false)

    /**
     * Set by dealEventBus when a reset arrives while the fragment is not resumed; onResume clears
     * it and performs the reset.
     */
    private var pendingTabReset = false
    /**
     * Starts at 1 and is pre-incremented in onDialogShow, which reports only while the result
     * stays below 3.
     */
    private var retryCount = 1
    /**
     * Both reset paths set this to 0 together with the pager, keeping it equal to the pager index
     * there.
     */
    var currentTab = 0
    private lateinit var rootLayout: RelativeLayout
    lateinit var viewPager: QMUIViewPager
    private lateinit var rgTab: RadioGroup
    lateinit var rbHome: TipRadioButton
    lateinit var rbEvent: TipRadioButton
    lateinit var rbMe: TipRadioButton
    lateinit var rbPlan: TipRadioButton
    lateinit var rbSmart: TipRadioButton
    private lateinit var llDismiss: View
    lateinit var addGuideView: AddGuideView
    var popupShown = false

    override fun getLayoutId() = R.layout.fragment_sp_main

    /**
     * rgTab, llDismiss and addGuideView are lateinit fields assigned in initData, so this must run
     * after initData or the access throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        rgTab.setOnCheckedChangeListener(MainTabCheckedListener(this, 0))
        ViewUtils.onClick(llDismiss) { llDismiss.visibility = View.GONE }
        addGuideView.okClickListener = app.home.DismissCallback { addGuideView.visibility = View.GONE }
    }

    override fun initData() {
        presenter = PushInfoPresenter(2, false)
        // onResume assigns the presenter's view again, so it points at this fragment each time the
        // fragment returns.
        presenter!!.view = this
        rootLayout = requireView().findViewById(R.id.rl_root)
        viewPager = requireView().findViewById(R.id.view_pager)
        rgTab = requireView().findViewById(R.id.tab_group)
        rbHome = requireView().findViewById(R.id.home_tab_rb)
        rbEvent = requireView().findViewById(R.id.event_tab_rb)
        rbMe = requireView().findViewById(R.id.me_tab_rb)
        rbPlan = requireView().findViewById(R.id.plan_tab)
        rbSmart = requireView().findViewById(R.id.smart_tab)
        llDismiss = requireView().findViewById(R.id.dismiss_view)

        val layout: LinearLayout = requireView().findViewById(R.id.layout_tab)
        addGuideView = requireView().findViewById(R.id.add_guide_view)
        // With swiping off, the user cannot change pages by dragging.
        viewPager.setSwipeable(false)
        viewPager.adapter = MainPagerAdapter(childFragmentManager, 0)

        // Both branches leave show_guide stored as true, so this condition can hold only on the
        // first run with an empty device list.
        if (!showGuide && Business.deviceList.isEmpty()) {
            showGuide = true
            return
        }
        showGuide = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation, before any view exists.
        AppUtils.startHeartbeatService(requireActivity().baseContext)
        Logger2.logError(tag, "startHeartBeat")
    }

    override fun onResume() {
        super.onResume()
        presenter!!.view = this

        // The Me tab shows its tip when at least one pending home invite or unread feedback
        // exists.
        rbMe.setTipOn(!Business.inviteHomeList.isEmpty() || !Business.unReadFeedbackList.isEmpty())

        // Labels are read again on every resume, so a change of language shows up without
        // recreating the view.
        rbHome.text = LocaleText.getText(StringKey.HOME_TITLE)
        rbEvent.text = LocaleText.getText(StringKey.EVENT_TITLE)
        rbSmart.text = LocaleText.getText(StringKey.SCENE_SMART)
        rbPlan.text = LocaleText.getText(StringKey.PLAN_TITLE)
        rbMe.text = LocaleText.getText(StringKey.ME_TITLE)
        // Replays the tab reset that dealEventBus deferred; it additionally posts
        // SWITCH_HOME_FRAGMENT aimed at HomeFragment.
        if (pendingTabReset) {
            pendingTabReset = false
            val tf = Typeface.DEFAULT

            rbHome.setTypeface(tf, Typeface.NORMAL)
            rbEvent.setTypeface(tf, Typeface.NORMAL)
            rbSmart.setTypeface(tf, Typeface.NORMAL)
            rbPlan.setTypeface(tf, Typeface.NORMAL)
            rbMe.setTypeface(tf, Typeface.NORMAL)
            viewPager.setCurrentItem(0, false)
            currentTab = 0
            rbHome.isChecked = true
            val eventMsg = EventMsg()
            eventMsg.target = "HomeFragment"
            UiHelpers.setActionAndPost(eventMsg, Action.SWITCH_HOME_FRAGMENT, eventMsg)
        }
    }

    override fun onDialogShow() {
        // With retryCount at 1, the first call makes it 2 and reports; the second makes it 3 and
        // skips, as does every later call.
        if (++retryCount < 3) {
            presenter!!.reportPushInfo()
        }
    }

    override fun onDialogClose() {
        // Posts a LOG_NOTICE message built in the same multi mode that both subscribers test for.
        val eventMsg = ViewHelpers.newModeMessage("multi")
        UiHelpers.setActionAndPost(eventMsg, Action.LOG_NOTICE, eventMsg)
    }

    // Action cases below are looked up through the generated Action switch table
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventBus(msg: EventMsg) {
        // Messages outside multi mode are handled only when addressed to this fragment by name.
        if (!BundleUtils.isMode(msg, "msg", "multi")) {
            if (msg.target != "SpMainFragment") {
                return
            }
            // The action's ordinal is mapped to a case number; a null action gives -1, which
            // matches no branch.
            when (msg.action?.let { HomeActionSwitchMap.map[it.ordinal] } ?: -1) {
                8 -> {
                    // Changing tabs is postponed while not resumed; onResume performs the same
                    // steps later.
                    if (!isResumed) {
                        // Reset the tabs once the fragment is visible again
                        pendingTabReset = true
                        return
                    }
                    val tf = Typeface.DEFAULT

                    rbHome.setTypeface(tf, Typeface.NORMAL)
                    rbEvent.setTypeface(tf, Typeface.NORMAL)
                    rbSmart.setTypeface(tf, Typeface.NORMAL)
                    rbPlan.setTypeface(tf, Typeface.NORMAL)
                    rbMe.setTypeface(tf, Typeface.NORMAL)
                    viewPager.setCurrentItem(0, false)
                    currentTab = 0
                    rbHome.isChecked = true
                }
            }
            return
        }
        // Multi-mode messages are not filtered by target.
        when(msg.action?.let { HomeActionSwitchMap.map[it.ordinal] } ?: -1) {
            2 -> {
                presenter!!.reportPushInfo()
                return
            }
            3 -> {
                // data1 must be a Boolean here, or the cast throws ClassCastException.
                rbMe.setTipOn(msg.data1 as Boolean)
                return
            }
            4 -> {
                rbMe.setTipOn(msg.data1 as Boolean)
                return
            }
            5 -> {
                rbMe.setTipOn(true)
                return
            }
            6 -> {
                msg.data1 as String
                msg.data2 as String
                return
            }
            7 -> {
                if (isResumed) {
                    // When the fragment is not resumed, the request is dropped, not deferred.
                    startFragment(HomeManagementFragment().apply { arguments = null })
                }
                return
            }
        }
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Without a ThreadMode, EventBus calls this on the thread that posted the message.
        if (BundleUtils.isMode(msg, "msg", "multi")) {
            when(msg.action?.let { HomeActionSwitchMap.map[it.ordinal] } ?: -1) {
                1 -> {
                    // Clipping is turned off, and the popup is anchored at the top of this
                    // fragment's root view with no offset.
                    HomeSelectPopup(this).apply { isClippingEnabled = false }.showAtLocation(view, Gravity.TOP, 0, 0)
                    popupShown = true
                }
                else -> return
            }
        }
    }

    companion object {
        // Shrinks the view to 70% and back
        @JvmStatic
        fun playPressAnimation(v: View) {
            val set = AnimatorSet()
            val animator1 = ValueAnimator.ofFloat(1.0f, 0.7f).setDuration(250L)
            val animator2 = ValueAnimator.ofFloat(0.7f, 1.0f).setDuration(250L)
            animator1.addUpdateListener(ScaleAnimatorUpdateListener(v, 0))
            animator2.addUpdateListener(ScaleAnimatorUpdateListener(v, 1))
            // The return animation starts only after the shrink ends, so the whole press takes 500
            // ms.
            set.play(animator2).after(animator1)
            set.start()
        }
    }
}
