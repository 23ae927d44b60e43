/*
 * Builds the account screen. initData binds every row, icon, chevron and tip badge from the
 * layout, hides the rows the UI config switches off, and applies theme fonts and icons. initView
 * then wires each row to a MeFragmentClickHandler action. Each time the screen is shown, onResume
 * refreshes the avatar, the localized row titles, the nickname line and the three tip badges from
 * Business state. Meanwhile, dealEventMsg updates the invite and feedback badges through EventBus
 * while the screen is resumed. initView reads lateinit views, so initData must have run before it.
 */
package com.lorrotor.ralnolix.ui.fragment

import org.greenrobot.eventbus.Subscribe
import app.ui.adapter.OpenSourceAdapter
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.TipView
import com.bumptech.glide.Glide
import app.dialog.InfoDialog
import com.bumptech.glide.request.RequestOptions
import theme.applyImportantIcon
import theme.applyLevel3TitleFont
import app.bundle.BundleUtils.isMode as isMsgType
import theme.applyAuxiliaryIcon
import theme.applyMainTitleFont
import theme.applyThemeIcon
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util3.ViewUtils
import app.feedback.web.MeFragmentClickHandler

class MeFragment : BaseFragment() {

    private val homeInviteName = "${Business.SHARE_TARGET}-${Business.UID}_home_invite"

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    /**
     * Every view field is lateinit and assigned only in initData; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tvHomeManagement: TextView
    private lateinit var tvFAQ: TextView
    private lateinit var tvSettings: TextView
    private lateinit var ivProfilePic: ImageView
    private lateinit var tvNickname: TextView
    private lateinit var tvAbout: TextView
    private lateinit var tvMoreService: TextView
    private lateinit var tvSmartSpeaker: TextView
    private lateinit var ivHomeManagement: ImageView
    private lateinit var ivFeedback: ImageView
    private lateinit var ivHelp: ImageView
    private lateinit var ivSmartSpeaker: ImageView
    private lateinit var ivSettings: ImageView
    private lateinit var ivAbout: ImageView
    private lateinit var ivChevron0: ImageView

    private lateinit var tvHelp: TextView
    private lateinit var tvShop: TextView
    private lateinit var ivShop: ImageView
    private lateinit var rlShop: RelativeLayout


    private lateinit var rlAbout: RelativeLayout
    private lateinit var rlFeedback: RelativeLayout
    private lateinit var rlHelp: RelativeLayout
    private lateinit var rlHomeManagement: RelativeLayout
    private lateinit var rlSettings: RelativeLayout
    private lateinit var rlSmartSpeaker: RelativeLayout

    private lateinit var ivChevron: ImageView
    private lateinit var ivSmartSpeakerChevron:ImageView
    private lateinit var ivChevronAnswer: ImageView
    private lateinit var ivChevronHelp:ImageView
    private lateinit var ivChevronVer: ImageView
    private lateinit var ivSettingsChevron: ImageView
    private lateinit var ivShopChevron: ImageView
    private lateinit var ivName: ImageView
    /**
     * tipNewInvite and tipNewAnswer are set both in onResume and by dealEventMsg, while
     * tipNewVersion is set only in onResume from Business.hasUpgrade.
     */
    private lateinit var tipNewInvite: TipView
    private lateinit var tipNewAnswer: TipView
    private lateinit var tipNewVersion: TipView
    private lateinit var topLayout: RelativeLayout

    /**
     * EventBus calls this for each posted EventMsg, on the posting thread, since no threadMode is
     * given.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Messages are handled only when isMsgType(msg, "msg", "multi") returns true; all others
        // are ignored.
        if (isMsgType(msg, "msg", "multi")) {
            // The isResumed guard drops updates while the screen is paused. onResume recomputes
            // both badges from Business.inviteHomeList and Business.unReadFeedbackList, so the
            // shown state catches up on return. data1 must be a Boolean here, or the cast throws.
            if (msg.action == Action.HOME_INVITE_TIP && isResumed) {
                tipNewInvite.setTipOn(msg.data1 as Boolean)
            }
            if (msg.action == Action.HOME_UNREAD_FEEDBACK_TIP && isResumed) {
                tipNewAnswer.setTipOn(msg.data1 as Boolean)
            }
            // This action carries no flag, so it always switches the feedback badge on.
            if (msg.action == Action.SYNC_UNREAD_FEEDBACK && isResumed){
                tipNewAnswer.setTipOn(true)
            }
        }
    }

    /**
     * This uses views bound in initData; each row gets its own handler holding this fragment and
     * the row's action number.
     */
    override fun initView() {
        // MeFragmentClickHandler's actions: 0 account settings, 1 about, 2 home management, 3 FAQ,
        // 4 help link, 5 smart speakers, 6 settings, any other the shop link.
        ViewUtils.setOnClick(topLayout, MeFragmentClickHandler(this, 0))
        ViewUtils.setOnClick(rlAbout, MeFragmentClickHandler(this, 1))
        ViewUtils.setOnClick(rlHomeManagement, MeFragmentClickHandler(this, 2))
        ViewUtils.setOnClick(rlFeedback, MeFragmentClickHandler(this, 3))
        ViewUtils.setOnClick(rlHelp, MeFragmentClickHandler(this, 4))
        ViewUtils.setOnClick(rlSmartSpeaker, MeFragmentClickHandler(this, 5))
        ViewUtils.setOnClick(rlSettings, MeFragmentClickHandler(this, 6))
        ViewUtils.setOnClick(rlShop, MeFragmentClickHandler(this, 7))
    }


    /**
     * The dialog is held so it can be dismissed when the fragment is destroyed, then cleared so
     * the fragment no longer references it.
     */
    var dialog: InfoDialog? = null
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        dialog = null
    }

    override fun onResume() {
        super.onResume()
        // The photo may be null when no user is loaded. The default round drawable shows both
        // while loading and on failure, and CircleCrop makes the loaded image circular.
        val glideRequestBuilder = Glide.with(this@MeFragment)
            .checkLoad(Business.mUser?.photo)
            .placeholder(R.drawable.mine_round_default)
            .error(R.drawable.mine_round_default)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
        glideRequestBuilder.into(ivProfilePic)
        // Titles are re-read from LocaleText on every resume, not once in initData, so text
        // changes show up when the screen returns.
        tvHomeManagement.text = LocaleText.getText(StringKey.HOME_MANAGEMENT_TITLE)
        tvFAQ.text = LocaleText.getText(StringKey.FAQ_TITLE)
        tvSettings.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvAbout.text = LocaleText.getText(StringKey.ABOUT_TITLE)
        tvSmartSpeaker.text = LocaleText.getText(StringKey.SMART_SPEAKER_TITLE)
        tvHelp.text = LocaleText.getText(StringKey.SETTING_HELP)
        tvShop.text = LocaleText.getText(StringKey.SHOP_TITLE)

        // No event updates this badge, so it changes only on resume.
        tipNewVersion.setTipOn(Business.hasUpgrade)

        // For example, if the COMMON_GUEST text is "Guest", a guest gets the prefix "Guest_" and a
        // signed-in user gets an empty prefix.
        val guestTag = if (Business.isGuest) LocaleText.getText(StringKey.COMMON_GUEST) + "_" else ""
        when {
            // A null or empty nickname falls back to displayAccount. For example, nickname "" with
            // account A passes the prefix plus A, and nickname N passes the prefix plus N. In the
            // else branch orEmpty only satisfies the type, since that branch already excludes null
            // and empty.
            Business.mUser?.nickname.isNullOrEmpty() -> GatewayHelper.setPrefixedText(guestTag, Business.displayAccount, tvNickname)
            else -> GatewayHelper.setPrefixedText(guestTag, Business.mUser?.nickname.orEmpty(), tvNickname)
        }

        // Non-empty lists turn the badges on and empty lists turn them off, which overrides any
        // value set by events before this resume.
        tipNewInvite.setTipOn(Business.inviteHomeList.isNotEmpty())
        tipNewAnswer.setTipOn(Business.unReadFeedbackList.isNotEmpty())

    }

    override fun initData() {
        // requireView throws unless the fragment's view exists, so this must run after the layout
        // is inflated.
        ivProfilePic = requireView().findViewById(R.id.ivProfilePic)
        topLayout = requireView().findViewById(R.id.topLayout)
        rlAbout = requireView().findViewById(R.id.rlAbout)
        rlFeedback = requireView().findViewById(R.id.rlFeedback)
        rlHelp = requireView().findViewById(R.id.rlHelp)
        rlHomeManagement = requireView().findViewById(R.id.rlHomeManagement)
        rlSettings = requireView().findViewById(R.id.rlSettings)
        rlSmartSpeaker = requireView().findViewById(R.id.rlSmartSpeaker)
        rlShop = requireView().findViewById(R.id.rlShop)
        tvAbout = requireView().findViewById(R.id.tvAbout)
        tvFAQ = requireView().findViewById(R.id.tvFAQ)
        tvHelp = requireView().findViewById(R.id.tvHelp)
        tvHomeManagement = requireView().findViewById(R.id.tvHomeManagement)
        tvMoreService = requireView().findViewById(R.id.tvMoreService)
        tvNickname = requireView().findViewById(R.id.tvNickname)
        tipNewInvite = requireView().findViewById(R.id.tipNewInvite)
        tipNewVersion = requireView().findViewById(R.id.tipNewVersion)
        tvSettings = requireView().findViewById(R.id.tvSettings)
        tvSmartSpeaker = requireView().findViewById(R.id.tvSmartSpeaker)
        tvShop = requireView().findViewById(R.id.tvShop)
        ivName = requireView().findViewById(R.id.ivName)
        ivHomeManagement = requireView().findViewById(R.id.ivHomeManagement)
        ivFeedback = requireView().findViewById(R.id.ivFeedback)
        ivHelp = requireView().findViewById(R.id.ivHelp)
        ivSmartSpeaker = requireView().findViewById(R.id.ivSmartSpeaker)
        ivSettings = requireView().findViewById(R.id.ivSettings)
        ivAbout = requireView().findViewById(R.id.ivAbout)
        ivShop = requireView().findViewById(R.id.ivShop)
        tipNewAnswer = requireView().findViewById(R.id.tipNewAnswer)
        ivChevron0 = requireView().findViewById(R.id.ivChevron0)
        ivChevron = requireView().findViewById(R.id.ivChevron)
        ivSmartSpeakerChevron = requireView().findViewById(R.id.ivSmartSpeakerChevron)
        ivChevronAnswer = requireView().findViewById(R.id.ivChevronAnswer)
        ivChevronVer = requireView().findViewById(R.id.ivChevronVer)
        ivSettingsChevron = requireView().findViewById(R.id.ivSettingsChevron)
        ivShopChevron = requireView().findViewById(R.id.ivShopChevron)
        ivChevronHelp = requireView().findViewById(R.id.ivChevronHelp)

        //UI定制
        if (!UiConfigHolder.uiConfig.appConfig.meSmartSpeakerSupport.support) {
            // UI customisation: a row whose support flag is false is removed with GONE and takes
            // no space, while rows whose flag is true keep their layout visibility.
            rlSmartSpeaker.visibility = View.GONE
        }
        if (!UiConfigHolder.uiConfig.appConfig.meHelpSupport.support) {
            rlHelp.visibility = View.GONE
        }
        if (!UiConfigHolder.uiConfig.appConfig.meShopSupport.support) {
            rlShop.visibility = View.GONE
        }

        // The nickname uses the main title font and the row titles use the level-3 font. Row icons
        // and ivChevron0 use the important icon style, the other chevrons use the auxiliary style,
        // and ivName uses the theme icon style.
        tvNickname.applyMainTitleFont()
        ivName.applyThemeIcon()
        ivChevron0.applyImportantIcon()
        ivChevron.applyAuxiliaryIcon()
        ivSmartSpeakerChevron.applyAuxiliaryIcon()
        ivChevronAnswer.applyAuxiliaryIcon()
        ivChevronVer.applyAuxiliaryIcon()
        ivSettingsChevron.applyAuxiliaryIcon()
        ivShopChevron.applyAuxiliaryIcon()
        ivChevronHelp.applyAuxiliaryIcon()
        tvHomeManagement.applyLevel3TitleFont()
        tvSmartSpeaker.applyLevel3TitleFont()
        tvFAQ.applyLevel3TitleFont()
        tvHelp.applyLevel3TitleFont()
        // tvMoreService is only styled here, and no code in this class sets its text.
        tvMoreService.applyLevel3TitleFont()
        tvAbout.applyLevel3TitleFont()
        tvSettings.applyLevel3TitleFont()
        tvShop.applyLevel3TitleFont()
        ivHomeManagement.applyImportantIcon()
        ivFeedback.applyImportantIcon()
        ivHelp.applyImportantIcon()
        ivSmartSpeaker.applyImportantIcon()
        ivSettings.applyImportantIcon()
        ivAbout.applyImportantIcon()
        ivShop.applyImportantIcon()
    }

    companion object

}
