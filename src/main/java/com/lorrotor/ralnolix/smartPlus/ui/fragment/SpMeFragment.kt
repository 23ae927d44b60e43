/*
 * Shows the user's avatar and nickname, a list of menu rows with localized titles and icons, and
 * badge tips for an available upgrade, pending home invitations and unread feedback answers.
 * initData binds every view to a lateinit field, initView gives each row its own
 * SpMeClickListener, and onResume rebuilds all content from the shared Business state each time
 * the screen becomes visible. While the fragment is resumed, dealEventMsg also switches the invite
 * and answer badges from EventBus messages.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import org.greenrobot.eventbus.Subscribe
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.TipView
import com.bumptech.glide.Glide
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.bundle.BundleUtils
import app.text2.SpMeClickListener
import app.util3.ViewUtils

class SpMeFragment : BaseFragment() {
    /**
     * Every lateinit view below is assigned only in initData, so touching one before that runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ivProfilePic: ImageView
    lateinit var topLayout: RelativeLayout
    lateinit var rlAbout: RelativeLayout
    lateinit var rlHomeManagement: RelativeLayout
    lateinit var rlEvent: RelativeLayout
    lateinit var rlFeedback: RelativeLayout
    lateinit var rlSettings: RelativeLayout
    lateinit var rlSmartSpeaker: RelativeLayout
    lateinit var rlHelp: RelativeLayout
    lateinit var rlShop: RelativeLayout
    lateinit var tvAbout: TextView
    lateinit var tvFAQ: TextView
    lateinit var tvEvent: TextView
    lateinit var tvNickname: TextView
    lateinit var tvHelp: TextView
    lateinit var tvShop: TextView
    lateinit var tvHomeManagement: TextView
    lateinit var tipNewVersion: TipView
    lateinit var tipNewInvite: TipView
    lateinit var tipNewAnswer: TipView
    lateinit var tvSettings: TextView
    lateinit var tvSmartSpeaker: TextView
    lateinit var ivHomeManagement: ImageView
    lateinit var ivFeedback: ImageView
    lateinit var ivSmartSpeaker: ImageView
    lateinit var ivSettings: ImageView
    lateinit var ivAbout: ImageView

    init {
        // home-invite name for the current share target and user
        val inviteHomeName = Business.SHARE_TARGET + "-" + Business.UID + "_home_invite"
    }

    companion object

    /**
     * Receives EventBus messages; only the invite and feedback badges are changed here, and the
     * rest of the screen waits for the next onResume.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Actions are checked only when BundleUtils.isMode(msg, "msg", "multi") is true, and each
        // also needs isResumed, so events arriving while paused are dropped; onResume rebuilds
        // both badges from the Business lists, so the badges match those lists again on return.
        if (BundleUtils.isMode(msg, "msg", "multi")) {
            if (msg.action == Action.HOME_INVITE_TIP && isResumed) {
                // data1 must hold a Boolean, because the as-cast throws on any other value, null
                // included.
                tipNewInvite.setTipOn(msg.data1 as Boolean)
            }
            if (msg.action == Action.HOME_UNREAD_FEEDBACK_TIP && isResumed) {
                tipNewAnswer.setTipOn(msg.data1 as Boolean)
            }
            if (msg.action == Action.SYNC_UNREAD_FEEDBACK && isResumed) {
                // A sync carries no flag and always switches the answer badge on.
                tipNewAnswer.setTipOn(true)
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.un_fragment_sp_me

    override fun initView() {
        // The listeners differ only by their index, 0 to 8, one per row, so renumbering or reusing
        // an index changes which row triggers which handling inside SpMeClickListener.
        ViewUtils.setOnClick(topLayout, SpMeClickListener(this, 0))
        ViewUtils.setOnClick(rlAbout, SpMeClickListener(this, 1))
        ViewUtils.setOnClick(rlHomeManagement, SpMeClickListener(this, 2))
        ViewUtils.setOnClick(rlEvent, SpMeClickListener(this, 3))
        ViewUtils.setOnClick(rlFeedback, SpMeClickListener(this, 4))
        ViewUtils.setOnClick(rlSmartSpeaker, SpMeClickListener(this, 5))
        ViewUtils.setOnClick(rlSettings, SpMeClickListener(this, 6))
        ViewUtils.setOnClick(rlHelp, SpMeClickListener(this, 7))
        ViewUtils.setOnClick(rlShop, SpMeClickListener(this, 8))
    }

    override fun onResume() {
        super.onResume()
        // The avatar is reloaded on every resume, so a changed photo shows after returning; when
        // mUser is null, checkLoad gets null, and the same drawable serves as placeholder and
        // error image, cropped to a circle.
        Glide
            .with(this)
            .checkLoad(Business.mUser?.photo)
            .placeholder(R.mipmap.bord)
            .error(R.mipmap.bord)
            .transform(CircleCrop())
            .into(ivProfilePic)
        // Row icons are looked up again through hostContext on each resume, by raw resource id.
        ivHomeManagement.setImageDrawable(AppUtils.getDrawable(hostContext, 2131689714))
        ivFeedback.setImageDrawable(AppUtils.getDrawable(hostContext, 2131689681))
        ivSmartSpeaker.setImageDrawable(AppUtils.getDrawable(hostContext, 2131689890))
        ivSettings.setImageDrawable(AppUtils.getDrawable(hostContext, 2131689871))
        ivAbout.setImageDrawable(AppUtils.getDrawable(hostContext, 2131689613))

        // Titles are set on every resume instead of once, so a change in LocaleText's strings
        // appears the next time the screen is shown.
        tvHomeManagement.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_TITLE)
        tvEvent.text = LocaleText.getText(StringKey.EVENT_TITLE)
        tvFAQ.text = LocaleText.getText(StringKey.FAQ_TITLE)
        tvSettings.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvAbout.text = LocaleText.getText(StringKey.ABOUT_TITLE)
        tvSmartSpeaker.text = LocaleText.getText(StringKey.SMART_SPEAKER_TITLE)
        tvHelp.text = LocaleText.getText(StringKey.SETTING_HELP)
        tvShop.text = LocaleText.getText(StringKey.SHOP_TITLE)
        // The upgrade badge mirrors Business.hasUpgrade as it is at resume time.
        tipNewVersion.setTipOn(Business.hasUpgrade)
        //没有nickname，展示账号
        if (Business.mUser?.nickname.isNullOrEmpty()) {
            tvNickname.text = Business.displayAccount
        } else {
            tvNickname.text = Business.mUser?.nickname
        }
        // The badges depend only on whether the lists are empty: one pending invite turns the
        // invite badge on, and an empty list turns it off, overriding anything set by events.
        tipNewInvite.setTipOn(Business.inviteHomeList.isNotEmpty())
        tipNewAnswer.setTipOn(Business.unReadFeedbackList.isNotEmpty())
    }

    /**
     * requireView throws IllegalStateException if the view does not exist yet, so this must run
     * after the layout is inflated; each id must exist in the layout with a type matching its
     * field.
     */
    override fun initData() {
        ivProfilePic = requireView().findViewById(R.id.ivProfilePic)
        topLayout = requireView().findViewById(R.id.topLayout)
        rlAbout = requireView().findViewById(R.id.rlAbout)
        rlFeedback = requireView().findViewById(R.id.rlFeedback)
        rlHomeManagement = requireView().findViewById(R.id.rlHomeManagement)
        rlEvent = requireView().findViewById(R.id.rlEvent)
        rlSettings = requireView().findViewById(R.id.rlSettings)
        rlSmartSpeaker = requireView().findViewById(R.id.rlSmartSpeaker)
        rlHelp = requireView().findViewById(R.id.rlHelp)
        rlShop = requireView().findViewById(R.id.rlShop)
        val rlFaq = requireView().findViewById<LinearLayout>(R.id.llFaq)
        tvAbout = requireView().findViewById(R.id.tvAbout)
        tvFAQ = requireView().findViewById(R.id.tvFaq)
        tvHomeManagement = requireView().findViewById(R.id.tvHomeManagement)
        tvEvent = requireView().findViewById(R.id.tvEvent)
        tvNickname = requireView().findViewById(R.id.tvNickname)
        tvHelp = requireView().findViewById(R.id.tvHelp)
        tvShop = requireView().findViewById(R.id.tvShop)
        tipNewInvite = requireView().findViewById(R.id.tipNewInvite)
        tipNewVersion = requireView().findViewById(R.id.tipNewVersion)
        tvSettings = requireView().findViewById(R.id.tvSettings)
        tvSmartSpeaker = requireView().findViewById(R.id.tvSmartSpeaker)
        ivHomeManagement = requireView().findViewById(R.id.ivHomeManagement)
        ivFeedback = requireView().findViewById(R.id.ivFeedback)
        ivSmartSpeaker = requireView().findViewById(R.id.ivSmartSpeaker)
        ivSettings = requireView().findViewById(R.id.ivSettings)
        ivAbout = requireView().findViewById(R.id.ivAbout)
        val ivHelp = requireView().findViewById<ImageView>(R.id.ivHelp)
        val ivShop = requireView().findViewById<ImageView>(R.id.ivShop)
        tipNewAnswer = requireView().findViewById(R.id.tipNewAnswer)
    }
}
