/*
 * Shows the timezones of one country as a list so the user can pick one. onCreate reads the
 * country code and the current timezone from the arguments. initData loads that country's region
 * list and passes it, with the current timezone, to the adapter. initView sends back-button clicks
 * and item clicks to listeners with codes 7 and 6.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.device.hcs.FragmentItemSelectListener
import click.onClick
import app.ext.onItemClick
import app.model.TimezoneModel
import app.ui.adapter.MultiListAdapter
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.Timezone

class TimezoneSelectFragment : BaseFragment() {

    private var selectedTimezone: Timezone? = null
    private var isoCode: String = ""
    /**
     * Public, and the same list object that the adapter is given.
     */
    val timezoneList = ArrayList<Timezone>()

    private lateinit var tvTitle: TextView
    private lateinit var lvTimezone: ListView
    private lateinit var btnBack: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "iso_code" argument leaves it as "", and that value is still passed to
        // getRegionList.
        isoCode = requireArguments().getString("iso_code", "")
        selectedTimezone = requireArguments().getParcelable("timezone")
    }

    override fun getLayoutId(): Int = R.layout.fragment_timezone_select

    /**
     * Uses btnBack and lvTimezone, which initData assigns, so it has to run after initData.
     */
    override fun initView() {
        btnBack.onClick(
            FragmentActionCallback(
                this,
                7
            )
        )
        lvTimezone.onItemClick(FragmentItemSelectListener(this, 6))
    }

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tvTitle)
        lvTimezone = requireView().findViewById(R.id.lvTimezone)
        btnBack = requireView().findViewById(R.id.btnBack)
        ViewUtils.styleTitle(tvTitle)
        ViewUtils.styleBackButton(btnBack)

        tvTitle.text = LocaleText.getText(StringKey.HOME_SETTINGS_TIMEZONE)

        val regionList: List<Timezone> = TimezoneModel.getRegionList(isoCode)
        timezoneList.addAll(regionList)

        lvTimezone.adapter = MultiListAdapter(hostContext, timezoneList, selectedTimezone)
    }


    companion object {
        private const val DEFAULT_FLAG: Int = 0
    }
}
