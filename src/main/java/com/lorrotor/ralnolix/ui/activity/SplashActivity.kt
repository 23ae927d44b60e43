/*
 * Runs the app's launch screen: it shows a splash image, fills in locale and country defaults, and
 * starts a chain of network requests for maintenance, language list, dictionary, plan type, zone
 * data, guest login or token refresh, and the current home. Each request is tied to the activity's
 * lifecycle through bindAutoDispose and hands its success and error results to callback objects
 * built around the presenter with numeric selectors. Leaving the screen is gated: goToLogin and
 * goToMain act only once both flowReady and imageLoaded are true, checked under one lock. Both
 * first show an agreement dialog when fetchZoneVersion has recorded an agreement update.
 */
package com.lorrotor.ralnolix.ui.activity

import app.android.ProviderFactory as DisagreeProcess
import app.callback.Callback2
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference as PreferenceDelegate
import app.util2.RegionConfig
import app.util2.SharedState
import app.util2.StringKey
import app.util2.AppUtils as ToastUtils
import app.util2.UiConfigHolder
import app.base.EmptyMarkerB
import app.dialog.InfoDialog
import app.dialog.ResultHandler
import app.ui.layout.LayoutCallback
import app.dispatch.LambdaDispatch
import app.device3.AppInitPresenter
import app.device3.ModelVersionHandler
import app.device3.PlanTypeCallback
import app.device3.ScreenCallbackConsumer
import app.device3.SplashCallback
import app.device3.SwitchConsumer
import app.device3.SplashHomeCallback
import app.splash.SplashCallback as SplashClickListener
import app.splash.SplashHolder
import app.splash.SplashNavigator
import app.splash.SplashTask
import app.splash.UpgradeClickHandler
import app.support.AppUtils
import ui.LayoutChangeListener
import app.plan.ActionHandler as UpgradeAction
import app.util3.ViewUtils
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.base.BaseMvpActivity
import com.lorrotor.ralnolix.bean.AgreementUpdate
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.AgreeClickableSpan
import com.lorrotor.ralnolix.ui.widget.dialog.AgreementDialog
import com.lorrotor.ralnolix.ui.widget.dialog.DeclineClickableSpan
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.VersionUpdateDialog
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.ArrayList

/**
 * Launch activity whose public fetch and show methods are the steps the presenter callbacks drive;
 * it implements the EmptyMarkerB marker alongside its MVP base.
 */
class SplashActivity : BaseMvpActivity<AppInitPresenter>(), EmptyMarkerB {

    // Both must be set before the splash screen is left (see goToLogin / goToMain).
    var flowReady  = false
    var homeChecked = false
    var pendingNavigation = false
    /**
     * Second gate for goToLogin and goToMain. initViews sets it at once only for a non-GIF splash,
     * so for a GIF splash it stays false here and navigation waits until other code sets it.
     */
    var imageLoaded = false

    /**
     * Set together with agreementUpdate by fetchZoneVersion; both must hold before either
     * navigation method diverts to the agreement dialog.
     */
    var hasAgreementUpdate = false
    var agreementUpdate: AgreementUpdate? = null

    /**
     * Kept so showOfflineDialog can reuse a dialog that is already on screen instead of stacking
     * another; onDestroy dismisses it and clears it.
     */
    var hintDialog: InfoDialog? = null

    /**
     * Marks the flow ready and tries to leave for login; the switch still happens only if
     * imageLoaded is already true.
     */
    fun onLoadError(errorMsg: String) {
        ToastUtils.showToast(errorMsg)
        flowReady = true
        goToLogin()
    }

    lateinit var launcherImage: ImageView
    lateinit var contentLayout: ConstraintLayout

    /**
     * Stored token and expiry, read and written through the delegated mToken and mExpires; expiry
     * is compared in seconds in checkSession.
     */
    val tokenPref = PreferenceDelegate("token", "")
    val expiresPref = PreferenceDelegate("expires", 0L)
    private var mToken by tokenPref
    private var mExpires by expiresPref

    // The property slots the splash callbacks pass to the preferences (0 token, 1 expires, 3 current home).
    val properties = AppInitPresenter.preferenceProperties
    /**
     * Makes the gate check and the navigation in goToLogin and goToMain one step, so two callers
     * can't both start an activity.
     */
    private val lock = Any()

    override fun getLayoutId() = R.layout.llt_initial_layout

    override fun setupLayoutListener() {
        // Listens for layout changes of the content root through LayoutChangeListener with
        // selector 1.
        contentLayout.addOnLayoutChangeListener(LayoutChangeListener(this,1))
    }

    override fun initData() {

        Logger2.logError(tag, "initValue")
    }

    /**
     * Finds the views, paints the configured background, loads the splash image, loads the cached
     * user and then starts the maintenance request.
     */
    override fun initViews() {
        launcherImage = findViewById<ImageView>(R.id.activity_splash_img_image)!!
        contentLayout = findViewById<ConstraintLayout>(R.id.activity_splash_cl_content)!!

        // Apply UI config background color
        contentLayout.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_splash_background.colorBean.argb)

        val resId = R.drawable.ralnolix_splash

        // Detect GIF vs static image
        val opts = android.graphics.BitmapFactory.Options()
        // Decodes only the image header, so no bitmap is allocated and outMimeType still reports
        // the resource's format.
        opts.inJustDecodeBounds = true
        android.graphics.BitmapFactory.decodeResource(getContext().resources, resId, opts)
        val mimeType = opts.outMimeType

        // A null MIME type, which means the header could not be read, falls through to the static
        // branch.
        if (mimeType?.equals("image/gif", ignoreCase = true) == true) {
            // GIF resource
            val gifRequest = Glide.with(this)
                .asGif()
                .listener(SplashHolder(this))
                .load(resId)
            // SIZE_ORIGINAL keeps the resource at its own pixel size instead of scaling it to the
            // view.
            gifRequest.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(launcherImage)
        } else {
            // Static bitmap resource
            Glide.with(this)
                .load(resId)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontAnimate()
                .into(launcherImage)
            // A static image counts as loaded as soon as the request is queued, without waiting
            // for Glide to finish.
            imageLoaded = true
        }

        // The current user is read from storage by UID before any request runs.
        Business.mUser = AppUtils.getUser(Business.UID)
        // The maintenance check starts the request chain; its success and error paths go to
        // SplashCallback selectors 0 and 10.
        ServiceGenerator.createRalnolixService().getMaintenance().configuration()
            .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
            .subscribe(
                SwitchConsumer(15, SplashCallback(presenter, 0)),
                SwitchConsumer(26, SplashCallback(presenter, 10))
            )
    }

    /**
     * Chooses Business.languageBean from the server list by matching the device's first locale,
     * then moves the flow on through SplashTask selector 0.
     */
    fun applyLanguage(languageBeans: ArrayList<LanguageBean>) {

        var lan = ""
        val locales = resources.configuration.locales
        val localeSize = locales.size()
        if (localeSize > 0) {
            // Locale toString uses underscores and may carry a script, for example zh_CN_#Hans,
            // which is why it is normalised below.
            lan = locales.get(0).toString()
        } else {
            // default value : English
            Business.languageBean = LanguageBean("en", "English", 1, 1, 3)
        }

        if (!languageBeans.isEmpty()) {
            // After this, zh_CN_#Hans becomes zh-CN-#Hans and en_US becomes en-US.
            lan = lan.replace("_", "-")
            val validatedList = ArrayList<LanguageBean>()
            languageBeans.forEach {
                // Chinese is matched by script first: Hans maps to zh-CN and Hant to zh-TW.
                // Without a script, only zh-CN maps to zh-CN, and every other region, including HK
                // and MO, maps to zh-TW.
                if (lan.startsWith("zh-", false)){
                    if (lan.contains("hans", true)) {//zh-CN-#Hans
                        if (it.code == "zh-CN") {
                            validatedList.add(it)
                        }
                    } else if (lan.contains("hant", true)) { //zh-TW-#Hant
                        if (it.code == "zh-TW") {
                            validatedList.add(it)
                        }
                    } else {

                        when (lan){
                            "zh-CN" -> {
                                if (it.code == "zh-CN") {
                                    validatedList.add(it)
                                }
                            }
                            "zh-TW" -> {
                                if (it.code == "zh-TW") {
                                    validatedList.add(it)
                                }
                            }
                            "zh-HK" -> {
                                if (it.code == "zh-TW") {
                                    validatedList.add(it)
                                }
                            }
                            "zh-MO" -> {
                                if (it.code == "zh-TW") {
                                    validatedList.add(it)
                                }
                            }
                            else -> {
                                if (it.code == "zh-TW") {
                                    validatedList.add(it)
                                }
                            }
                        }
                    }

                }else{
                    // Other languages match when the locale begins with the entry's code; for
                    // example en-US matches code en.
                    if (lan.replace("_", "-").startsWith(it.code, false)) {
                        validatedList.add(it)
                    }
                }
            }

            // Each match overwrites the previous one, so the last matching entry in server order
            // wins.
            for (lb in validatedList) {
                Business.languageBean = lb
            }

        }
        // If Business.language is still empty after matching, the English entry is assigned.
        if (Business.language.isEmpty()){
            Business.languageBean = LanguageBean("en", "English", 1, 1, 3)
        }

        RegionConfig.helper.execute(SplashTask(this,0))
        // The cache is created lazily under its own lock, so concurrent callers end up with a
        // single instance; fetchLanguageList repeats this step.
        synchronized(GlobalModelCache.lock) {
            if (GlobalModelCache.instance == null) {
                GlobalModelCache.instance = GlobalModelCache()
            }
        }
    }

    /**
     * Picks the next step from the stored session. With no token it goes to login. A guest gets a
     * guest login request. Any other user either loads the home list or refreshes the token,
     * depending on how far away expiry is.
     */
    fun checkSession(msg: String?) {
        if (msg != null) {
            ToastUtils.showToast(msg)
        }
        if (mToken.isNotEmpty()) {
            if (Business.isGuest) {
                // The login region is CN only when the selected country's domain abbreviation is
                // CN; every other country uses US.
                if (Business.country.domainAbbreviation == "CN") {
                    Business.loginIso = "CN"
                } else {
                    Business.loginIso = "US"
                }
                val client = ServiceGenerator.createRalnolixService()
                val body = JSONObject()
                body.put("pushId", Business.pushId)
                body.put("deviceType", 1)
                body.put("deviceModel", Build.MODEL)
                body.put("deviceId", Business.deviceId)
                body.put("osVersion", Build.VERSION.SDK_INT)
                body.put("guestId", Business.guestId)
                // Uses the same key that goToMain reads; the agreement version is sent only when
                // one has been stored.
                val agreeVerPref by PreferenceDelegate(Business.SHARE_AREA + "_" + Business.SHARE_TARGET + "agree_ver", "")
                if (agreeVerPref.isNotEmpty()) {
                    body.put("agreementVer", agreeVerPref)
                }
                val bodyStr: RequestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                Logger2.logError(presenter.tag, body.toString())

                client.guestLogin(bodyStr).configuration()
                    .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
                    .subscribe(
                        SwitchConsumer(13, SplashCallback(presenter, 4)),
                        SwitchConsumer(14, SplashCallback(presenter, 5))
                    )
            }
            else if (mExpires > 0 && Business.apiTimeDiff + System.currentTimeMillis() / 1000 < mExpires - 864000) {
                // Token valid for more than 10 more days: no refresh.
                presenter.loadHomeList()
            } else {
                // Token near expiry or expiry unknown: refresh it.
                presenter.refreshToken(mToken)
            }

        } else {
            flowReady = true
            goToLogin()
        }
    }

    /**
     * Requests the plan type; success goes to PlanTypeCallback selector 0 and errors to
     * SplashCallback selector 1.
     */
    fun fetchPlanType() {
        ServiceGenerator.createRalnolixService().getPlanType().configuration()
            .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
            .subscribe(
                ScreenCallbackConsumer(24, PlanTypeCallback(presenter, 0)),
                SwitchConsumer(10, SplashCallback(presenter, 1))
            )
    }
    /**
     * Requests the language list only when no language is set yet; otherwise it moves on at once
     * through SplashTask selector 3 and sets up the model cache.
     */
    fun fetchLanguageList() {
        if (Business.language.isEmpty()){
            ServiceGenerator.createRalnolixService().getLanguageList().configuration()
                .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
                .subscribe(
                    ScreenCallbackConsumer(6, SplashCallback(presenter, 21)),
                    ScreenCallbackConsumer(8, SplashCallback(presenter, 22))
                )
        }else{
            RegionConfig.helper.execute(SplashTask(this,3))
            synchronized(GlobalModelCache.lock) {
                if (GlobalModelCache.instance == null) {
                    GlobalModelCache.instance = GlobalModelCache()
                }
            }
        }
    }

    /**
     * Requests the dictionary; the log text names the currency.
     */
    fun fetchDict() {
        Logger2.logError(presenter.tag, "getCurrency")
        ServiceGenerator.createRalnolixService().getDict().configuration()
            .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
            .subscribe(
                SwitchConsumer(28, SplashCallback(presenter, 16)),
                SwitchConsumer(29, SplashCallback(presenter, 17))
            )
    }

    /**
     * Loads the stored current home when there is one. With no home id it marks the flow ready and
     * calls goToMain with false, which opens CreateHomeFragment.
     */
    fun fetchHome() {
        if (currentHomeId.isNotEmpty()){
            // Copied to a local so that the request and SplashHomeCallback both receive the same
            // id.
            val homeId = currentHomeId
            // This request uses the token-bearing service, unlike the anonymous requests above.
            ServiceGenerator.createRalnolixService(Business.mToken).getHome(homeId).configuration()
                .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
                .subscribe(
                    ScreenCallbackConsumer(0, SplashHomeCallback(presenter, homeId)),
                    ScreenCallbackConsumer(1, SplashCallback(presenter, 18))
                )
        }else{
            this.flowReady = true
            this.homeChecked = true

            goToMain(false)
        }
    }

    fun postPendingTask() {
        // The language packs just stored are loaded before the upgrade check runs.
        LocaleText.loadTexts { RegionConfig.helper.post(SplashTask(this, 1)) }
    }

    /**
     * Clears the stored token and expiry, so the next checkSession goes straight to login, then
     * shows a blocking forced-offline notice.
     */
    fun showOfflineDialog() {
        mToken = ""
        mExpires = 0L
        // A new dialog is built when none exists or when the old one is no longer showing; a
        // dialog that is still visible is shown again as it is.
        if (hintDialog == null || !hintDialog!!.isShowing) {
            val builder = HintDialog.DialogBuilder(getContext())
            builder.setContent(LocaleText.getText(StringKey.LOGGED_REMOTELY_FORCED_OFFLINE))
            val dialog = builder.dialog
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // The confirm button hands the dialog to SplashClickListener selector 0.
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) { d, _ -> SplashClickListener(this, 0)(d) }
            hintDialog = builder.create(false)
        }
        hintDialog?.show()

    }

    /**
     * With no update or updateMode 0, it skips straight to the agreement check. Mode 2 forces the
     * upgrade: the ignore row is hidden, the exit text is used and a stored ignored version is not
     * consulted.
     */
    fun showUpgradeDialog(upgrade: UpgradeResponse?) {
        if (null == upgrade || upgrade.updateMode == 0) {
            presenter.checkAgreementUpdate()
            return
        }
        val title = if (upgrade.updateMode == 2) LocaleText.getText(StringKey.APP_MUST_UPGRADE) else LocaleText.getText(StringKey.APP_UPGRADE)
        val upgradeBtnTxt = if (upgrade.updateMode == 2) LocaleText.getText(StringKey.BUTTON_EXIT_UPGRADE) else LocaleText.getText(StringKey.BUTTON_CANCEL_UPGRADE)
        val ignoreVersionPref = PreferenceDelegate("ignore_version","")
        val ignoreVer by ignoreVersionPref
        // Example: in mode 1, when versionName equals the stored ignore_version, the dialog is
        // skipped and the agreement check runs instead.
        val ignoreVersion = if (upgrade.updateMode != 2) upgrade.versionName == ignoreVer else false
        if (ignoreVersion) {
            presenter.checkAgreementUpdate()
            return
        }
        val builder = VersionUpdateDialog.DialogBuilder(getContext())
        val dialog = builder.dialog
        // Names here are crossed: ivTitle is hintView, ivLogo is confirmButton, btnCancel is
        // cancelButton and btnConfirm is ignoreButton. Each label set below follows these
        // variables.
        val ivTitle = dialog.hintView
        val ivLogo = dialog.confirmButton
        val btnCancel = dialog.cancelButton
        val btnConfirm = dialog.ignoreButton
        val layout = dialog.ignoreLayout
        ivTitle.text = title
        if (upgrade.updateMode == 2) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        btnConfirm.text = LocaleText.getText(StringKey.BUTTON_IGNORE_UPGRADE)
        // The ignore action receives the update, this activity and ignoreVersionPref with selector
        // 1.
        ViewUtils.setOnClick(
            btnConfirm,
            LambdaDispatch(24, builder, UpgradeAction(upgrade, this, ignoreVersionPref, 1))
        )
        btnCancel.text = upgradeBtnTxt
        ViewUtils.setOnClick(btnCancel, LambdaDispatch(25, builder, UpgradeClickHandler(upgrade, this)))
        ivLogo.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_UPGRADE)
        ViewUtils.setOnClick(ivLogo, LambdaDispatch(23, UpgradeClickHandler(this, upgrade), builder))
        // A global layout listener on hintView with LayoutCallback selector 2 runs after the
        // dialog is laid out.
        dialog.hintView.viewTreeObserver.addOnGlobalLayoutListener(
            LayoutCallback(builder, 2)
        )
        dialog.show()
    }

    /**
     * Records the agreement update before the zone request, so the navigation methods can see it
     * later. It sends the stored zone version, or null when none is stored.
     */
    fun fetchZoneVersion(agreementUpdate: AgreementUpdate?) {
        hasAgreementUpdate = agreementUpdate != null
        this.agreementUpdate = agreementUpdate
        val client = ServiceGenerator.createRalnolixService()
        val zoneVersionPref = PreferenceDelegate("zone_version", "")
        val pref by zoneVersionPref

        client.getZoneByCondition(if (pref.isNotEmpty()) pref else null).configuration()
                .`as`((presenter.view!! as BaseMvpActivity<*>).bindAutoDispose())
                .subscribe(
                    ScreenCallbackConsumer(7, ModelVersionHandler(presenter, zoneVersionPref, 1)),
                    ScreenCallbackConsumer(18, SplashCallback(presenter, 25))
                )
    }

    /**
     * Does nothing while agreementUpdate is null. Otherwise it swaps the _A_ and _P_ placeholders
     * in describe for the agreement and privacy titles and makes those ranges tappable.
     */
    fun showAgreementDialog(callback: Callback2) {
        agreementUpdate?.let {
            val builder = AgreementDialog.DialogBuilder(getContext())
            val clickListener = SplashClickListener(this, 1)
            builder.agreementUpdate = it

            it.descAname = LocaleText.getText(StringKey.USER_AGREEMENT_TITLE)
            it.descPname = LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE)

            val spannableStringBuilder = SpannableStringBuilder()

            var spanAStartIndex = it.describe.indexOf("_A_")
            var spanAEndIndex: Int
            var spanPStartIndex = it.describe.indexOf("_P_")
            var spanPEndIndex: Int
            // Whichever placeholder comes first is replaced first, and the other is searched for
            // again afterwards because the replacement shifts it. Example: "Read _A_ and _P_" with
            // titles Terms and Privacy gives A at 5..10 and P at 15..22.
            if (spanAStartIndex < spanPStartIndex) {
                it.describe = it.describe.replace("_A_", it.descAname)
                spanAEndIndex = spanAStartIndex + it.descAname.length
                spanPStartIndex = it.describe.indexOf("_P_")
                it.describe = it.describe.replace("_P_", it.descPname)
                spanPEndIndex = spanPStartIndex + it.descPname.length
            } else {
                it.describe = it.describe.replace("_P_", it.descPname)
                spanPEndIndex = spanPStartIndex + it.descPname.length
                spanAStartIndex = it.describe.indexOf("_A_")
                it.describe = it.describe.replace("_A_", it.descAname)
                spanAEndIndex = spanAStartIndex + it.descAname.length
            }
            // describe is rewritten in place, so a later call on the same object finds no
            // placeholders and sets no spans.
            spannableStringBuilder.append(it.describe)
            // A missing placeholder leaves its start at -1, and no span is set for it.
            if (spanAStartIndex > -1) {
                spannableStringBuilder.setSpan(AgreeClickableSpan(clickListener), spanAStartIndex, spanAEndIndex, 0)
            }
            if (spanPStartIndex > -1) {
                spannableStringBuilder.setSpan(DeclineClickableSpan(clickListener), spanPStartIndex, spanPEndIndex, 0)
            }
            val dialog3 = builder.dialog
            // LinkMovementMethod is what delivers taps on the text to the ClickableSpans.
            dialog3.contentText.movementMethod = LinkMovementMethod.getInstance()
            dialog3.contentText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
            ViewUtils.setOnClick(
                builder.dialog.disagreeButton,
                ResultHandler(DisagreeProcess(17), 0)
            )
            // Only the agree button carries the caller's callback, through ResultHandler selector
            // 3.
            ViewUtils.setOnClick(
                builder.dialog.agreeButton,
                LambdaDispatch(10, builder, ResultHandler(callback, 3))
            )
            builder.dialog.show()
        }
    }

    /**
     * Leaves for login only when both gates are true; otherwise nothing happens and a later call
     * has to retry. With a pending agreement update it shows the agreement dialog, with SplashTask
     * selector 2 as the callback.
     */
    fun goToLogin() {
      synchronized(lock) {
         if (flowReady && imageLoaded) {
             SharedState.helper.instance.count = 1
              if (hasAgreementUpdate && agreementUpdate != null) {
                  val cb = SplashTask(this, 2)
                  showAgreementDialog(cb)
              } else {
                  RalnolixApp.instance.registerPush()
                  startActivity(Intent(getContext(), LoginActivity::class.java))
                  finish()
              }
         }
      }
    }

    /**
     * Same gate as goToLogin. If the stored agreement version differs from the user's version, it
     * uploads the agreement first. Otherwise it opens MainFragment for a guest or
     * CreateHomeFragment for anyone else.
     */
    fun goToMain(isGuest:Boolean) {
       synchronized(lock) {
           if (flowReady && imageLoaded) {
               SharedState.helper.instance.count = 1
              if (hasAgreementUpdate && agreementUpdate != null) {
                  val cb =
                      SplashNavigator(this, isGuest)
                  showAgreementDialog(cb)
              } else {
               val pref by PreferenceDelegate(Business.SHARE_AREA + "_" + Business.SHARE_TARGET + "agree_ver", "")
               if (pref.isNotEmpty() && pref != Business.mUser?.agreementVer) {
                   presenter.uploadAgreement(SplashNavigator(isGuest,this,1))
               }else{
                   RalnolixApp.instance.registerPush()
                   if (isGuest) startActivity(QMUIFragmentActivity.intentOf(getContext(), MainActivity::class.java, MainFragment::class.java, null))
                   else startActivity(QMUIFragmentActivity.intentOf(getContext(), MainActivity::class.java, CreateHomeFragment::class.java, null))
                   finish()
               }
              }
           }
       }
    }

    /**
     * The shared count is reset before the base class runs. The presenter is created after it, and
     * country defaults are filled only when no ISO code is set yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        SharedState.helper.instance.count = 0
        super.onCreate(savedInstanceState)
        if (Business.isoCode.length<=0) {
            val candidateLocale = getContext().resources.configuration.locales
            val currentLocale = if (!candidateLocale.isEmpty()) {
                        candidateLocale.get(0)
                    } else {
                        null
                    }
            if (currentLocale == null) {
                Business.isoCode = "USA"
                Business.loginIso = "US"
                Business.lastAreaCode = "1"
            } else {
                // The locale's three-letter country, for example GBR, is looked up. A miss or a
                // missing locale falls back to USA, US and area code 1.
                val iso3Country = currentLocale.getISO3Country()
                val searchCountry = AppUtils.findCountryByIsoCode(iso3Country)
                if (searchCountry != null) {
                    Business.isoCode = searchCountry.isoCode
                    Business.loginIso = searchCountry.domainAbbreviation
                    Business.lastAreaCode = searchCountry.code
                } else {
                    Business.isoCode = "USA"
                    Business.loginIso = "US"
                    Business.lastAreaCode = "1"
                }
            }
        }
        presenter = AppInitPresenter()
        presenter.view = this
    }

    override fun onDestroy() {
        // Resets the shared count, stops network callbacks for this activity and releases the
        // offline dialog so that it is not left attached to a destroyed window.
        SharedState.helper.instance.count = 1
        super.onDestroy()
        NetWorkMonitorManager.getInstance().unregister(this)
        hintDialog?.dismiss()
        hintDialog = null
    }

    /**
     * Receives network state changes from NetWorkMonitorManager between the register call in
     * onStart and the unregister call in onDestroy, and records the state's name.
     */
    @NetWorkMonitor
    fun onNetWorkChange(netWorkState: NetWorkState) {
        Logger2.logError(tag,netWorkState.name)
        Business.networkState = netWorkState.name

    }

    override fun onStart() {
        super.onStart()
        NetWorkMonitorManager.getInstance().register(this)
    }

    /**
     * The key combines SHARE_TARGET and UID as they are when the activity is constructed;
     * fetchHome reads it through currentHomeId.
     */
    val currentHomePref = PreferenceDelegate(Business.SHARE_TARGET + "-current_home_" + Business.UID, "")
    private val currentHomeId by currentHomePref
}
