/*
 * Lets the user choose a country and a timezone for a home, then either hands the choice back to
 * home creation or saves it to the server. In initData the starting zone comes from the saved home
 * setting, or from the arguments when opened from home creation, and it fills an original and a
 * selected country/timezone pair. EventBus messages in "multi" mode change the selected pair, and
 * updateUI shows it. The back key and saveTimezone both rely on hasUnsavedChanges, which compares
 * the two pairs. onCreate must run before initData, because initData reads fromCreateHome.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.EmptyMarkerG
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.device3.CountryPresenter
import click.onClick
import app.gateway.ViewHelpers
import app.listener.click.TimezoneClickListener
import app.bundle.BundleUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class TimezoneFragment : BaseMvpFragment<CountryPresenter>(), EmptyMarkerG {

    /**
     * Baseline set once in initData; hasUnsavedChanges compares the selected values against it and
     * originalTimezone.
     */
    private var originalCountry: Country? = null

    private var originalTimezone: Timezone? = null

    var selectedCountry: Country? = null

    var selectedTimezone: Timezone? = null

    /**
     * Read in onCreate from the "from_create_home" argument; it picks both where the starting zone
     * comes from and which path saveTimezone takes.
     */
    private var fromCreateHome: Boolean = false

    /**
     * Starting zone when opened from home creation; a "timezone" argument in onCreate replaces it.
     */
    private var initialZone = "America/New_York"


    lateinit var btnBack: ImageButton

    /**
     * Nullable because initData looks it up by name rather than by id, and every use checks for
     * null.
     */
    var btnConfirm: Button? = null

    lateinit var tvTitle: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvTimezoneName: TextView
    lateinit var tvCountryName: TextView
    lateinit var tvTimezone: TextView
    lateinit var rlCountry: RelativeLayout
    lateinit var rlTimeZone: RelativeLayout


    /**
     * Consumes every back press by returning true: with pending changes it shows a non-cancelable
     * dialog whose discard and save buttons go to TimezoneClickListener codes 4 and 5, otherwise
     * it pops straight back; other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                val builder = DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    TimezoneClickListener(this, 4)
                )
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                    TimezoneClickListener(this, 5)
                )
                builder.setCancelable(false).show()
                return true
            } else {
                popBackStack()
                return true
            }
        }
        return false
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Messages in any other mode are ignored here.
        if (msg.mode == "multi") {
            when (msg.action) {
                Action.ISO_CODE_BACK -> {
                    // Data that is not a String is treated as "" and still looked up as a country
                    // code.
                    val countryIso = msg.data1 as? String ?: ""
                    // Choosing the country that is already selected keeps the current timezone; a
                    // different country resets the timezone to the first entry of that country's
                    // region list.
                    if (selectedCountry == null || selectedCountry!!.domainAbbreviation != countryIso) {
                        selectedCountry = presenter.getCountryByCode(countryIso)
                        val timezoneList =
                            presenter.model.getRegionList(selectedCountry?.domainAbbreviation ?: "")
                        if (timezoneList.isNotEmpty()) {
                            selectedTimezone = timezoneList[DEFAULT_FLAG]
                            // EventBus's default thread mode runs the handler on the posting
                            // thread, so the redraw is moved to the UI thread.
                            requireActivity().runOnUiThread { updateUI() }
                        }
                    }
                }

                // Only the timezone changes here; the selected country stays as it was.
                Action.TIMEZONE_BACK -> {
                    val timezone = msg.data1 as? Timezone
                    if (timezone != null) {
                        selectedTimezone = timezone
                        tvTimezoneName.text = timezone.zone
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Country text is the selected area name or empty; the timezone text uses the selected zone,
     * else the first zone of the selected country (also storing it as selected), else the home's
     * saved timezone ID.
     */
    private fun updateUI() {
        selectedCountry?.let {
            tvCountryName.text = it.areaName
        } ?: run {
            tvCountryName.text = ""
        }

        // Cleared first so no earlier text stays when none of the branches below sets it.
        tvTimezoneName.text = ""

        if (selectedTimezone != null) {
            tvTimezoneName.text = selectedTimezone!!.zone
        } else {
            if (selectedCountry != null) {
                val timezoneList =
                    presenter.model.getRegionList(selectedCountry!!.domainAbbreviation!!)
                if (timezoneList.isNotEmpty()) {
                    tvTimezoneName.text = timezoneList[DEFAULT_FLAG].zone
                    selectedTimezone = timezoneList[DEFAULT_FLAG]
                }
            } else {
                // Display only: this fallback does not set selectedTimezone.
                val homeTimezone = Business.mSettingHome?.timeZone
                if (homeTimezone != null && homeTimezone.isNotEmpty()) {
                    // java.util.TimeZone returns GMT for an unknown ID, so a saved value of
                    // "Bad/Zone" is shown as "GMT".
                    val timeZone: TimeZone = TimeZone.getTimeZone(Business.mSettingHome?.timeZone ?: "")
                    tvTimezoneName.text = timeZone.id
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_timezone

    /**
     * Uses the lateinit views assigned in initData, so it has to run after initData.
     */
    override fun initView() {
        btnBack.onClick(TimezoneClickListener(this, 0))
        if (btnConfirm != null) {
            btnConfirm!!.onClick(TimezoneClickListener(this, 1))
        }
        rlCountry.onClick(TimezoneClickListener(this, 2))
        rlTimeZone.onClick(TimezoneClickListener(this, 3))
    }

    /**
     * Creates the presenter, binds and styles the views, then loads the starting country and
     * timezone.
     */
    override fun initData() {
        presenter = CountryPresenter()
        presenter.view = this

        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvNameTitle = requireView().findViewById(R.id.tvNameTitle)
        tvTimezoneName = requireView().findViewById(R.id.tvTimezoneName)
        tvCountryName = requireView().findViewById(R.id.tvCountryName)
        tvTimezone = requireView().findViewById(R.id.tvTimezone)
        rlCountry = requireView().findViewById(R.id.rlCountry)
        rlTimeZone = requireView().findViewById(R.id.rlTimeZone)

        val flagIcon: ImageView = requireView().findViewById(R.id.flagIcon)
        val rightArrowIcon: ImageView = requireView().findViewById(R.id.rightArrowIcon)

        // The nullable cast keeps a missing view as null instead of throwing.
        btnConfirm = ViewHelpers.findViewByName(requireView(), "btnConfirm") as Button?

        ViewUtils.styleTitle(tvTitle)
        ViewUtils.styleBackButton(btnBack)
        if (btnConfirm != null) {
            ViewUtils.styleButton(btnConfirm!!, ViewUtils.buttonStyle())
        }
        BundleUtils.styleLabel(tvNameTitle)
        ViewUtils.styleValueText(tvCountryName)
        UiConfigUtils.applyFontStyle(
            tvCountryName,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )
        BundleUtils.styleLabel(tvTimezone)
        ViewUtils.styleValueText(tvTimezoneName)
        UiConfigUtils.applyFontStyle(
            tvTimezoneName,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )

        // Example: opened from home creation with no "timezone" argument gives "America/New_York";
        // otherwise a home with no timezone gives "".
        val currentZone = (if (!fromCreateHome) Business.mSettingHome?.timeZone else initialZone) ?: ""
        originalTimezone = presenter.model.findTimezone(currentZone)
        // The selected values start as copy() of the originals, so the two pairs are distinct
        // objects; if no timezone matches, all four values stay null.
        originalTimezone?.let { tz ->
            selectedTimezone = tz.copy()
            originalCountry = presenter.getCountryByCode(tz.country)
            selectedCountry = originalCountry?.copy()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle.
        fromCreateHome = requireArguments().getBoolean("from_create_home")
        if (fromCreateHome) initialZone = requireArguments().getString("timezone", initialZone)
    }

    /**
     * Runs each time the fragment returns to the foreground: it re-attaches the presenter's view,
     * re-applies the localized texts and redraws the selection.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.HOME_SETTINGS_TIMEZONE)
        tvNameTitle.text = LocaleText.getText(StringKey.COUNTRY_TITLE)
        tvTimezone.text = LocaleText.getText(StringKey.HOME_SETTINGS_TIMEZONE)
        if (btnConfirm != null) {
            btnConfirm!!.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        }
        updateUI()
    }


    // Timezone changes are only compared when both the original and the selected country are known.
    fun hasUnsavedChanges(): Boolean {
        // Example: original US with America/New_York and selected US with America/Chicago returns
        // true; a selected country of null always returns false.
        if (originalCountry == null && selectedCountry != null) return true
        if (originalCountry != null && selectedCountry != null) {
            if (originalCountry!!.domainAbbreviation != selectedCountry?.domainAbbreviation) return true
            if (originalTimezone == null && selectedTimezone != null || originalTimezone != null && selectedTimezone != null && originalTimezone!!.zone != selectedTimezone?.zone) return true
        }
        return false
    }

    /**
     * From home creation it posts the selected timezone, possibly null, to CreateHomeFragment and
     * leaves; otherwise it sends a setHome request only when something changed, and just pops back
     * when nothing did.
     */
    fun saveTimezone() {
        if (fromCreateHome) {
            val message = ViewHelpers.newModeMessage("single")
            message.action = Action.CREATE_HOME_TIMEZONE
            message.target = CreateHomeFragment::class.simpleName
            message.data1 = selectedTimezone
            EventBus.getDefault().post(message)
            popBackStack()
        } else {
            if (hasUnsavedChanges()) {
                // The `!!` on the zone throws if the selected timezone has a null zone.
                selectedTimezone?.let { timezone ->
                    val zone = timezone.zone!!
                    presenter.view?.let { (it as BaseMvpFragment<*>).showLoading(true) }
                    val json = JSONObject()
                    json.put("hid", Business.mSettingHome?.hid)
                    json.put("zoneName", zone)
                    val body = json.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    // The request body holds the home's hid and the zone name; bindAutoDispose
                    // ties the subscription to the fragment's lifecycle, and the presenter handles
                    // success or failure.
                    presenter.api.setHome(body).configuration()
                        .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(
                            { presenter.onSetHomeSuccess(zone) },
                            { presenter.onSetHomeFailed(it) }
                        )
                    return
                }
            } else popBackStack()
        }
    }

    companion object {
        /**
         * Index of the entry treated as the default in a region list, which is the first one.
         */
        private const val DEFAULT_FLAG: Int = 0
    }
}
