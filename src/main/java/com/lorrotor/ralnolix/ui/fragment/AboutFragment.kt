/*
 * Drives the About screen: the app version, a build-target label, localized row labels and a
 * new-version marker, plus the upgrade prompt. initData creates the presenter, assigns every view
 * field and applies fonts and icon styles; initView attaches the click handlers to those fields,
 * so it needs them already assigned. onResume refills all texts and the upgrade marker from
 * Business on each resume. onUpgradeResult takes the result of an upgrade check, records it in the
 * shared Business.hasUpgrade flag that onResume reads, and shows either a confirm dialog or a
 * toast.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.EmptyMarkerZ
import app.ble2.ActionDispatcher
import click.ClickUtils
import app.context.AppContextHolder
import app.device3.ServiceClientPresenterC
import app.feedback.web.AboutClickHandler
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.TipView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class AboutFragment : BaseMvpFragment<ServiceClientPresenterC>(), EmptyMarkerZ {
    /**
     * Every view field is lateinit and assigned only in initData, so reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var btnBack: ImageButton
    lateinit var rlCheckUpdate: RelativeLayout
    lateinit var rlOpenSource: RelativeLayout
    lateinit var rlProductDesc: RelativeLayout
    lateinit var rlPrivacyPolicy: RelativeLayout
    lateinit var rlServiceAgreement: RelativeLayout
    lateinit var tvTitle: TextView
    lateinit var tvVersion: TextView
    lateinit var tvTarget: TextView
    lateinit var tvProductDesc: TextView
    lateinit var tvOpenSource: TextView
    lateinit var tvCheckUpdate: TextView
    lateinit var tvServiceAgreement: TextView
    lateinit var tvNewVersion: TextView
    lateinit var tvPrivacyPolicy: TextView
    lateinit var tipNewVersion: TipView
    lateinit var tvName: TextView
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var ivChevron5: ImageView

    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        // The six handlers differ only in their index argument, 0 to 5, which ties each view to
        // its action.
        ClickUtils.setOnClick(btnBack, AboutClickHandler(this, 0))
        ClickUtils.setOnClick(rlCheckUpdate, AboutClickHandler(this, 1))
        ClickUtils.setOnClick(rlOpenSource, AboutClickHandler(this, 2))
        ClickUtils.setOnClick(rlProductDesc, AboutClickHandler(this, 3))
        ClickUtils.setOnClick(rlPrivacyPolicy, AboutClickHandler(this, 4))
        ClickUtils.setOnClick(rlServiceAgreement, AboutClickHandler(this, 5))
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on every resume, as well as once in initData.
        presenter.view = this
        tvTitle.setText(LocaleText.getText(StringKey.ABOUT_TITLE))
        val versionTemplate = LocaleText.getText(StringKey.ABOUT_VERSION)
        val app = RalnolixApp.sharedHelper
        val contextHolder = AppContextHolder.appContext()
        val pm = contextHolder.getPackageManager()
        // Flags 0 reads this app's own package info. versionName can be null, so it falls back to
        // an empty string before it is formatted into the ABOUT_VERSION template.
        val versionName = pm.getPackageInfo(contextHolder.getPackageName(), 0).versionName
        val version = versionName ?: ""
        tvVersion.text = String.format(versionTemplate, version)

        tvName.setText(getHostContext().getString(R.string.color_app_name))
        tvProductDesc.setText(LocaleText.getText(StringKey.ABOUT_PRODUCT_DESC))
        tvOpenSource.setText(LocaleText.getText(StringKey.ABOUT_OPEN_SOURCE))
        tvCheckUpdate.setText(LocaleText.getText(StringKey.ABOUT_CHECK_UPDATES))
        tvServiceAgreement.setText(LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE))
        tvNewVersion.setText(LocaleText.getText(StringKey.ANDROID_ABOUT_NEW_VERSION))
        tvPrivacyPolicy.setText(LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE))
        // This replaces the PRIVACY_POLICY_TITLE text set on tvServiceAgreement above, so that row
        // ends up showing the user agreement title.
        tvServiceAgreement.setText(LocaleText.getText(StringKey.USER_AGREEMENT_TITLE))

        // Platform 0 hides the target label, 1 shows "Test" and 2 shows "Development". Any other
        // value makes the label visible but leaves its existing text unchanged.
        if (Business.platform == 0) {
            tvTarget.setVisibility(View.GONE)
        } else {
            tvTarget.setVisibility(View.VISIBLE)
            if (Business.platform == 1) {
                tvTarget.setText("Test")
            } else if (Business.platform == 2) {
                tvTarget.setText("Development")
            }
        }

        // INVISIBLE rather than GONE keeps the label's space in the layout, so the row does not
        // shift when an upgrade appears.
        if (Business.hasUpgrade) {
            tvNewVersion.setVisibility(View.VISIBLE)
        } else {
            tvNewVersion.setVisibility(View.INVISIBLE)
        }
        tipNewVersion.setTipOn(Business.hasUpgrade)
    }

    /**
     * Runs the one-time setup: presenter creation, view lookup and styling. The fields it assigns
     * are used later by initView, onResume and onUpgradeResult.
     */
    override fun initData() {
        presenter = ServiceClientPresenterC()
        presenter.view = this

        btnBack = requireView().findViewById(R.id.btnBack)
        rlCheckUpdate = requireView().findViewById(R.id.rl_check_update)
        rlOpenSource = requireView().findViewById(R.id.rl_open_source)
        rlProductDesc = requireView().findViewById(R.id.rl_product_desc)
        rlPrivacyPolicy = requireView().findViewById(R.id.rl_privacy_policy)
        rlServiceAgreement = requireView().findViewById(R.id.rl_service_agreement)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvVersion = requireView().findViewById(R.id.tv_version)
        tvTarget = requireView().findViewById(R.id.tv_version_target)
        tvProductDesc = requireView().findViewById(R.id.tv_product_desc)
        tvOpenSource = requireView().findViewById(R.id.tv_open_source)
        tvCheckUpdate = requireView().findViewById(R.id.tv_check_update)
        tvServiceAgreement = requireView().findViewById(R.id.tv_service_agreement)
        tvNewVersion = requireView().findViewById(R.id.tv_new_version)
        tvPrivacyPolicy = requireView().findViewById(R.id.tv_privacy_policy)
        tipNewVersion = requireView().findViewById(R.id.tip_new_version)
        val ivLogo = requireView().findViewById<ImageView>(R.id.iv_logo)
        tvName = requireView().findViewById(R.id.tv_name)
        ivChevron1 = requireView().findViewById(R.id.iv_chevron_1)
        ivChevron2 = requireView().findViewById(R.id.iv_chevron_2)
        ivChevron3 = requireView().findViewById(R.id.iv_chevron_3)
        ivChevron4 = requireView().findViewById(R.id.iv_chevron_4)
        ivChevron5 = requireView().findViewById(R.id.iv_chevron_5)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvName)
        ViewUtils.applyLevel3ContentFont(tvVersion)
        BundleUtils.applyLevel2ContentFont(tvProductDesc)
        BundleUtils.applyLevel2ContentFont(tvCheckUpdate)
        BundleUtils.applyLevel2ContentFont(tvOpenSource)
        BundleUtils.applyLevel2ContentFont(tvPrivacyPolicy)
        BundleUtils.applyLevel2ContentFont(tvServiceAgreement)
        // The new-version label uses the alarm variant of the level 2 content font, unlike the
        // other row labels.
        UiConfigUtils.applyFontStyle(tvNewVersion, UiConfigHolder.uiConfig.fontStyle.level_2_content_alarm)
        ViewUtils.applyAuxiliaryIcon(ivChevron1)
        ViewUtils.applyAuxiliaryIcon(ivChevron2)
        ViewUtils.applyAuxiliaryIcon(ivChevron3)
        ViewUtils.applyAuxiliaryIcon(ivChevron4)
        // The fifth chevron is tinted directly with the auxiliary image color filter, while the
        // other four go through applyAuxiliaryIcon.
        UiConfigUtils.applyColorFilter(ivChevron5, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)

        // When the app config does not support the product intro, the whole row is removed with
        // GONE, not just hidden.
        if (UiConfigHolder.uiConfig.appConfig.productIntroSupport.support) {
            rlProductDesc.setVisibility(View.VISIBLE)
        } else {
            rlProductDesc.setVisibility(View.GONE)
        }
    }

    /**
     * A null response means no upgrade is available. The result is written to the shared
     * Business.hasUpgrade, so later onResume calls show the same state.
     */
    fun onUpgradeResult(upgradeResponse: UpgradeResponse?) {
        Business.hasUpgrade = upgradeResponse != null
        tipNewVersion.setTipOn(Business.hasUpgrade)
        if (Business.hasUpgrade) {
            tvNewVersion.setVisibility(View.VISIBLE)
        } else {
            tvNewVersion.setVisibility(View.INVISIBLE)
        }
        if (Business.hasUpgrade) {
            // The dialog can be dismissed by touching outside it or by Cancel. The confirm
            // button's dispatcher receives this fragment and the non-null response.
            val dialogBuilder = HintDialog.DialogBuilder(getHostContext())
            dialogBuilder.dialog.titleTextView.text = LocaleText.getText(StringKey.APP_UPGRADE)
            val dialogView = dialogBuilder.dialog
            dialogView.setCanceledOnTouchOutside(true)
            dialogView.setCancelable(true)
            dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), CallbackDispatcher2(12))
            dialogBuilder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_CONFIRM_UPGRADE),
                ActionDispatcher(16, this, upgradeResponse)
            )
            // The dialog can be cancelled by touching outside, while the back key does not dismiss it.
            dialogView.setOnKeyListener { _, keyCode, _ -> keyCode == android.view.KeyEvent.KEYCODE_BACK }
            dialogBuilder.show()
        } else {
            // With no upgrade, a toast is shown instead of a dialog.
            AppUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE))
        }
    }
    companion object {
        const val DEFAULT_INDEX = 0
    }
}
