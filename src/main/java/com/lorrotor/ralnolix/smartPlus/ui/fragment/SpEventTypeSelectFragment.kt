/*
 * Lists the event types from EventTypes as selectable rows, with a placeholder item inserted
 * first. Back-button and row clicks go to dispatcher objects built around this fragment. initView
 * reads btnBack and lvType, which initData assigns, so initData must run first.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.ui.adapter.MultiViewAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import app.device2.EventTypeItem
import app.device2.EventTypes
import app.device.hcs.FragmentItemSelectListener
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils

class SpEventTypeSelectFragment : BaseFragment() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    var eventTypes: ArrayList<EventTypeItem> = ArrayList()
    lateinit var btnBack: ImageButton
    lateinit var lvType: ListView
    lateinit var tvTitle: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_sp_event_type_select
    }

    override fun initView() {
        ViewUtils.setClick(btnBack, ActionDispatcher(this, 13))
        ViewUtils.setItemClick(lvType, FragmentItemSelectListener(this, 11))
    }

    override fun onResume() {
        super.onResume()
        // The title is fetched again on every resume rather than once.
        tvTitle.text = LocaleText.getText(StringKey.EVENT_TYPE_TITLE)
    }

    override fun initData() {
        lvType = requireView().findViewById(R.id.lv_types)
        btnBack = requireView().findViewById(R.id.ib_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        // The returned list replaces the empty list the field started with.
        this.eventTypes = EventTypes.getEventTypeList()
        // empty placeholder entry at the top of the list
        eventTypes.add(INITIAL_VALUE, EventTypeItem(INITIAL_VALUE, null, ""))
        // Rows run one ahead of EventTypes.getEventTypeList: with four types, row 0 is the
        // placeholder and rows 1 to 4 are the types.
        lvType.adapter = MultiViewAdapter(hostContext, eventTypes, 5)
    }
}
