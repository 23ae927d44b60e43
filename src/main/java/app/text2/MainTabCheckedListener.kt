/*
 * Switches the main screen's pages when a bottom tab radio button is checked, for one of two host
 * fragments chosen by kind: 0 means the host is an SpMainFragment, and any other value means a
 * MainFragment. The host is cast to match kind, so a mismatched pairing throws ClassCastException
 * on the first check change. On each change the handler resets the listed tab buttons to a normal
 * typeface and records the pager's current page, then tests checkedId against each button's id in
 * turn. The matching branch animates that button, jumps the ViewPager to a fixed page index,
 * stores the index in the host's currentTab, repaints the root background and may post an EventMsg
 * through UiHelpers.setActionAndPost. Every branch returns, so at most one runs; an id that
 * matches no button leaves only the typeface reset.
 */
package app.text2

import com.lorrotor.ralnolix.R

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.RadioGroup
import app.text.UiHelpers
import theme.ThemeResolver
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMainFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment

/**
 * The kind value must agree with the runtime type of fragment, because both branches cast it
 * without checking.
 */
class MainTabCheckedListener(
    private val fragment: BaseMvpFragment<*>,
    private val kind: Int,
) : RadioGroup.OnCheckedChangeListener {
    /**
     * Page indexes are fixed per button: Home 0, Plan 1, Smart 2, Event 3, Me 4, in both branches.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        when (kind) {
            0 -> {
                val spMainFragment = fragment as SpMainFragment
                spMainFragment.rbHome.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                spMainFragment.rbEvent.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                spMainFragment.rbPlan.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                spMainFragment.rbMe.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                // This is read before any setCurrentItem call, so the checks below see the page
                // being left rather than the page being opened.
                val currentItem = spMainFragment.viewPager.currentItem
                if (checkedId == spMainFragment.rbHome.id) {
                    SpMainFragment.playPressAnimation(spMainFragment.rbHome)
                    // Passing false jumps straight to the page, with no smooth scroll through the
                    // pages in between.
                    spMainFragment.viewPager.setCurrentItem(0, false)
                    spMainFragment.currentTab = 0
                    // The TypedValue is passed to ThemeResolver.resolveAttribute for
                    // app_background_color, and its resourceId then selects the colour, so the
                    // Home background follows the theme while the other tabs use fixed resources.
                    val value = TypedValue()
                    spMainFragment.requireView().findViewById<android.widget.RelativeLayout>(R.id.rl_root).setBackgroundColor(ThemeResolver.resolveAttribute(spMainFragment.getHostContext(), R.attr.app_background_color, value, true).getColor(value.resourceId))
                    // The home-switch message is posted only when leaving page 1; for example,
                    // moving from Event (3) to Home posts nothing.
                    if (currentItem == 1) {
                        val eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        val action = Action.SWITCH_HOME_FRAGMENT
                        UiHelpers.setActionAndPost(eventMsg, action, eventMsg)
                        return
                    }
                    return
                }
                if (checkedId == spMainFragment.rbPlan.id) {
                    SpMainFragment.playPressAnimation(spMainFragment.rbPlan)
                    spMainFragment.viewPager.setCurrentItem(1, false)
                    spMainFragment.currentTab = 1
                    spMainFragment.requireView().findViewById<android.widget.RelativeLayout>(R.id.rl_root).setBackgroundResource(2131100652)
                    // Plan, Smart and Event always post their switch message, whatever page was
                    // shown before.
                    val eventMsg2 = EventMsg()
                    eventMsg2.target = "PlanFragment"
                    UiHelpers.setActionAndPost(eventMsg2, Action.SWITCH_PLAN_FRAGMENT, eventMsg2)
                    return
                }
                if (checkedId == spMainFragment.rbSmart.id) {
                    SpMainFragment.playPressAnimation(spMainFragment.rbSmart)
                    spMainFragment.viewPager.setCurrentItem(2, false)
                    spMainFragment.currentTab = 2
                    spMainFragment.requireView().findViewById<android.widget.RelativeLayout>(R.id.rl_root).setBackgroundResource(2131099684)
                    val eventMsg3 = EventMsg()
                    eventMsg3.target = "SpSmartFragment"
                    UiHelpers.setActionAndPost(eventMsg3, Action.SWITCH_SMART_FRAGMENT, eventMsg3)
                    return
                }
                if (checkedId == spMainFragment.rbEvent.id) {
                    SpMainFragment.playPressAnimation(spMainFragment.rbEvent)
                    spMainFragment.viewPager.setCurrentItem(3, false)
                    spMainFragment.currentTab = 3
                    spMainFragment.requireView().findViewById<android.widget.RelativeLayout>(R.id.rl_root).setBackgroundResource(2131099684)
                    val eventMsg4 = EventMsg()
                    eventMsg4.target = "EventFragment"
                    UiHelpers.setActionAndPost(eventMsg4, Action.SWITCH_EVENT_FRAGMENT, eventMsg4)
                    return
                }
                if (checkedId == spMainFragment.rbMe.id) {
                    SpMainFragment.playPressAnimation(spMainFragment.rbMe)
                    spMainFragment.viewPager.setCurrentItem(4, false)
                    spMainFragment.currentTab = 4
                    spMainFragment.requireView().findViewById<android.widget.RelativeLayout>(R.id.rl_root).setBackgroundResource(2131099684)
                    // The Me message is posted only when the previous page was 2, that is, when
                    // arriving from Smart.
                    if (currentItem == 2) {
                        val eventMsg5 = GatewayHelper.createEventMsg("SpMeFragment")
                        UiHelpers.setActionAndPost(eventMsg5, Action.SWITCH_ME_FRAGMENT, eventMsg5)
                        return
                    }
                    return
                }
            }

            else -> {
                // Reached for every kind except 0, so values such as 1 or -1 all take the
                // MainFragment path.
                val mainFragment = fragment as MainFragment
                mainFragment.rbHome.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                mainFragment.rbEvent.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                mainFragment.rbSmart.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                mainFragment.rbPlan.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                mainFragment.rbMe.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                // Captured before the switch, for the same reason as in the SpMainFragment branch.
                val currentItem2 = mainFragment.viewPager.currentItem
                if (checkedId == mainFragment.rbHome.id) {
                    MainFragment.playClickAnimation(mainFragment.rbHome)
                    mainFragment.viewPager.setCurrentItem(0, false)
                    // Each MainFragment branch sets only the chosen button back to bold after the
                    // reset above, so the selected tab is the one shown in bold.
                    mainFragment.rbHome.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    mainFragment.currentTab = 0
                    mainFragment.rlParent.setBackgroundResource(2131230881)
                    // As in the other branch, the home message depends on coming from page 1.
                    if (currentItem2 == 1) {
                        val eventMsg6 = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(eventMsg6, Action.SWITCH_HOME_FRAGMENT, eventMsg6)
                        return
                    }
                    return
                }
                if (checkedId == mainFragment.rbPlan.id) {
                    MainFragment.playClickAnimation(mainFragment.rbPlan)
                    mainFragment.viewPager.setCurrentItem(1, false)
                    mainFragment.rbPlan.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    mainFragment.currentTab = 1
                    mainFragment.rlParent.setBackgroundResource(2131099684)
                    val eventMsg7 = EventMsg()
                    eventMsg7.target = "PlanFragment"
                    UiHelpers.setActionAndPost(eventMsg7, Action.SWITCH_PLAN_FRAGMENT, eventMsg7)
                    return
                }
                if (checkedId == mainFragment.rbSmart.id) {
                    MainFragment.playClickAnimation(mainFragment.rbSmart)
                    mainFragment.viewPager.setCurrentItem(2, false)
                    mainFragment.rbSmart.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    mainFragment.currentTab = 2
                    mainFragment.rlParent.setBackgroundResource(2131230881)
                    val eventMsg8 = EventMsg()
                    eventMsg8.target = "EventFragment"
                    UiHelpers.setActionAndPost(eventMsg8, Action.SWITCH_SMART_FRAGMENT, eventMsg8)
                    return
                }
                if (checkedId == mainFragment.rbEvent.id) {
                    MainFragment.playClickAnimation(mainFragment.rbEvent)
                    mainFragment.viewPager.setCurrentItem(3, false)
                    mainFragment.rbEvent.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    mainFragment.currentTab = 3
                    mainFragment.rlParent.setBackgroundResource(2131099684)
                    val eventMsg9 = EventMsg()
                    eventMsg9.target = "EventFragment"
                    UiHelpers.setActionAndPost(eventMsg9, Action.SWITCH_EVENT_FRAGMENT, eventMsg9)
                    return
                }
                if (checkedId == mainFragment.rbMe.id) {
                    MainFragment.playClickAnimation(mainFragment.rbMe)
                    mainFragment.viewPager.setCurrentItem(4, false)
                    mainFragment.rbMe.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    mainFragment.currentTab = 4
                    mainFragment.rlParent.setBackgroundResource(2131230885)
                    // The message here is built from the name SpSmartFragment and is sent only
                    // when leaving page 2.
                    if (currentItem2 == 2) {
                        val eventMsg10 = GatewayHelper.createEventMsg("SpSmartFragment")
                        UiHelpers.setActionAndPost(eventMsg10, Action.SWITCH_ME_FRAGMENT, eventMsg10)
                        return
                    }
                    return
                }
            }
        }
    }
}
