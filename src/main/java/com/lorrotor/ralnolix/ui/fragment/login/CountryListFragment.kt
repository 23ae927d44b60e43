/*
 * Shows a selectable country list with a letter index bar beside it. initData creates the
 * presenter, looks up the views, styles the title and side bar, and reads the launch arguments. It
 * then starts a load whose result or error reaches the presenter through two consumers. initView
 * only attaches listeners to views that initData assigns, so initData has to run first. onResume
 * reattaches the presenter's view each time the fragment returns.
 */
package com.lorrotor.ralnolix.ui.fragment.login

import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.base.CountryListView
import click.ClickUtils
import app.device.hcs.FragmentItemSelectListener
import app.device3.CountryListCallback
import app.device3.RalnolixBasePresenter
import app.device3.IndexedConsumer
import app.dispatch9.Helper
import app.login.handlers.CountryListScrollListener
import app.dispatch7.TaskDispatcher
import app.ui.adapter.CountryAdapter
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.ui.widget.SideIndexBar
import io.reactivex.Observable

class CountryListFragment : BaseMvpFragment<RalnolixBasePresenter>(), CountryListView {

    lateinit var sideBar: SideIndexBar
    lateinit var tvTitle: TextView
    lateinit var textDialog: TextView
    lateinit var btnBack: ImageButton
    lateinit var lvCountry: ListView

    /** Null until the country list has loaded; the scroll and item handlers read it with ?. */
    var countryAdapter: CountryAdapter? = null

    /**
     * initData overwrites this with the "launcher_type" argument. Bundle.getInt gives 0 when that
     * key is absent, so this default of 1 never survives initData.
     */
    var launcherType: Int? = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_country_list
    }

    override fun initView() {
        // sideBar, btnBack and lvCountry are lateinit and assigned only in initData, so any access
        // before that throws UninitializedPropertyAccessException.
        ClickUtils.setOnClick(btnBack, FragmentActionCallback(this, 10))
        sideBar.setOnLetterChangedListener(Helper(this, 12))
        ClickUtils.setOnItemClick(lvCountry, FragmentItemSelectListener(this, 8))
        lvCountry.setOnScrollListener(CountryListScrollListener(this))
    }

    override fun onResume() {
        super.onResume()
        // The presenter is created once in initData, but its view is set again here so it points
        // at this fragment after each resume.
        presenter.view = this
    }

    override fun initData() {
        presenter = RalnolixBasePresenter()
        presenter.view = this
        sideBar = requireView().findViewById(R.id.sideBar)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        textDialog = requireView().findViewById(R.id.textDialog)
        btnBack = requireView().findViewById(R.id.btnBack)
        lvCountry = requireView().findViewById(R.id.lvCountry)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        // Letter size and colour are both taken from the level 5 title font in the shared UI
        // config.
        sideBar.mLetterSize = UiConfigHolder.getUiConfig().fontStyle.level_5_title.fontSPSize
        sideBar.mLetterColor = UiConfigHolder.getUiConfig().fontStyle.level_5_title.colorBean.argb
        sideBar.textDialog = textDialog
        val country = requireArguments().getParcelable<Country>("country")
        launcherType = requireArguments().getInt("launcher_type")
        // Loads the country list and hands the result to the presenter
        Observable.create(TaskDispatcher(4)).compose(RxScheduler.Obs_local_io_main())
            .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                IndexedConsumer(25, CountryListCallback(presenter, 0)),
                IndexedConsumer(26, CountryListCallback(presenter, 1))
            )
        tvTitle.text = LocaleText.getText(StringKey.COUNTRY_TITLE)
    }
}
