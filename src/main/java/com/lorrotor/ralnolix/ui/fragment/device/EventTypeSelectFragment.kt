/*
 * Shows the list of event types for picking one, with a blank entry first, and is wired the same
 * way as the device picker. initData finds and styles the views and builds the adapter. initView
 * reads the lateinit views that initData assigned and attaches the back and item-click handlers to
 * them. The title is set again in each onResume.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.ui.adapter.MultiViewAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import app.device2.EventTypeItem
import app.device2.EventTypes
import app.device.handler.NavigateBackHandler
import app.device.hcs.FragmentItemSelectListener
import theme.applyNavigationTitleFont
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.text
import views.setClickListener
import views.setItemClickListener

class EventTypeSelectFragment : BaseFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var lvType:ListView
    lateinit var btnBack:ImageButton
    lateinit var tvTitle:TextView
    /**
     * Filled from EventTypes.getEventTypeList in initData, then the blank item is inserted at
     * DEFAULT_INDEX, which shifts the real types to positions 1 and up.
     */
    var types=ArrayList<EventTypeItem>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_type_select
    }

    override fun initView() {
        btnBack.setClickListener(NavigateBackHandler(this, 1))
        lvType.setItemClickListener(FragmentItemSelectListener(this, 20))
    }

    override fun onResume() {
        super.onResume()
        tvTitle.text= StringKey.EVENT_TYPE_TITLE.text
    }

    override fun initData() {
        lvType=requireView().findViewById(R.id.lv_type)
        btnBack=requireView().findViewById(R.id.btn_back)
        tvTitle=requireView().findViewById(R.id.tv_title)
        tvTitle.applyNavigationTitleFont()
        // Tints the back button with the important-icon colour taken from the current UI config.
        btnBack.applyColorFilter(UiConfigHolder.getConfig().imageStyle.img_important_icon)
        types=EventTypes.getEventTypeList()
        // 列表首项为空事件
        val allEvents=EventTypeItem(0, null, "")
        types.add(DEFAULT_INDEX, allEvents)
        val adapter= MultiViewAdapter(hostContext, types, 5)
        lvType.adapter=adapter
    }

}
