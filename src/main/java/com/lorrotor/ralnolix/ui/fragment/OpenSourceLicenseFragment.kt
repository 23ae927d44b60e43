/*
 * Shows a fixed list of open-source libraries under a back button. initData binds the views,
 * styles the navigation bar and sets the localized title. It then fills softwareList with ten
 * OpenSourceSoftware entries, each holding a name, a number and a project address, and hands the
 * list to an OpenSourceAdapter on the ListView. initView wires the back button to popBackStack
 * using btnBack from initData, so initData must run first.
 */
package com.lorrotor.ralnolix.ui.fragment

import app.ui.adapter.OpenSourceAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.OpenSourceSoftware
import theme.applyNavigationIcon
import theme.applyNavigationTitleFont
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils

class OpenSourceLicenseFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_open_source_license
    }

    override fun initView() {
        ViewUtils.setOnClick(btnBack) { popBackStack() }
    }

    private lateinit var tvTitle: TextView
    private lateinit var lvOpenSource: ListView
    /**
     * Entries are appended and never cleared, so a second initData call on the same instance would
     * list each library twice.
     */
    private val softwareList = ArrayList<Any>()
    private lateinit var btnBack: ImageButton

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tvTitle)
        lvOpenSource = requireView().findViewById(R.id.lvOpenSource)
        btnBack = requireView().findViewById(R.id.btnBack)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyNavigationIcon()

        tvTitle.text=LocaleText.getText(StringKey.ABOUT_OPEN_SOURCE)
        // One var is reused for every entry. add stores the current object before the next
        // assignment, so earlier entries stay unchanged and the list order follows these calls.
        var openSoftware = OpenSourceSoftware(
            "Anko",
            0,
            "https://github.com/Kotlin/anko"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "Glide",
            0,
            "https://github.com/bumptech/glide"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "Retrofit",
            0,
            "https://github.com/square/retrofit"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "rxjava",
            0,
            "https://github.com/ReactiveX/RxAndroid"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "AutoDispose",
            0,
            "https://github.com/uber/AutoDispose"
        )
        softwareList.add(openSoftware)
        // This is the only entry passing 1 as the second argument; the other nine pass 0.
        openSoftware = OpenSourceSoftware(
            "QMUI Android",
            1,
            "https://github.com/Tencent/QMUI_Android"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "EventBus",
            0,
            "https://github.com/greenrobot/EventBus"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "UCrop",
            0,
            "https://github.com/Yalantis/uCrop"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "SmartRefreshLayout",
            0,
            "https://github.com/scwang90/SmartRefreshLayout"
        )
        softwareList.add(openSoftware)
        openSoftware = OpenSourceSoftware(
            "CalendarView",
            0,
            "https://github.com/huanghaibin-dev/CalendarView"
        )

        softwareList.add(openSoftware)
        // The adapter is built after the last add, so it receives all ten entries; hostContext
        // comes from BaseFragment.
        val adapter = OpenSourceAdapter(hostContext, softwareList)
        lvOpenSource.adapter = adapter
    }

    companion object {
        /**
         * This equals the 0 passed as the second argument for nine of the ten entries built in
         * initData.
         */
        const val  DEFAULT_TYPE = 0
    }
}
