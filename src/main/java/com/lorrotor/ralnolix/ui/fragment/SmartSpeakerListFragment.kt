package com.lorrotor.ralnolix.ui.fragment

import app.ui.adapter.MultiViewAdapter
import contract.SmartSpeakerListView
import app.device.hcs.FragmentItemSelectListener
import app.device3.SmartSpeakerListCallback
import app.device3.SmartSpeakerListPresenter
import app.device3.SwitchConsumer3
import app.util2.TextStyleUtils
import app.util3.ViewUtils
import app.util2.ActionDispatcher
import app.util2.LocaleText
import app.util2.StringKey
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import java.util.ArrayList

class SmartSpeakerListFragment : BaseMvpFragment<SmartSpeakerListPresenter>(), SmartSpeakerListView {
    lateinit var tvTitle: TextView
    lateinit var lvSmartSpeaker: ListView
    var adapter: MultiViewAdapter? = null
    lateinit var btnBack: ImageButton
    var speakerList = ArrayList<Any>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_smart_speaker_list
    }

    override fun initView() {
        ViewUtils.setClickListener(btnBack, ActionDispatcher(this, 24))
        ViewUtils.setItemClickListener(lvSmartSpeaker, FragmentItemSelectListener(this, 15))
    }

    /**
     * initData binds the view once. This rebinds it so the presenter points at this fragment each
     * time it returns to the foreground.
     */
    override fun onResume() { // 重新绑定视图
        super.onResume()
        presenter.view = this
    }

    override fun initData() {
        // MVP绑定
        presenter = SmartSpeakerListPresenter()
        presenter.view = this
        // 控件初始化
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        lvSmartSpeaker = requireView().findViewById(R.id.lv_smart_speaker)
        TextStyleUtils.applyNavigationTitleFont(tvTitle)
        TextStyleUtils.applyImportantIcon(btnBack)
        // 设置标题
        tvTitle.setText(LocaleText.getText(StringKey.SMART_SPEAKER_TITLE))
        // 适配器初始化
        adapter = MultiViewAdapter(
            hostContext, speakerList,
            9
        )
        lvSmartSpeaker.setAdapter(adapter)
        // api请求声控列表，添加MVP控制生命周期
        (presenter.view as SmartSpeakerListView?)?.showLoadingDialog(true)
        // presenter.view must already be bound: the !! throws otherwise. The subscription is tied
        // to the view's lifecycle through bindAutoDispose. Success and error go to
        // SmartSpeakerListCallback with 0 and 1.
        presenter.client.getSmartSpeakerList()
            .configuration()
            .`as`(
                (presenter.view as SmartSpeakerListView).bindAutoDispose()
            )
            .subscribe(
                SwitchConsumer3(22, SmartSpeakerListCallback(presenter, 0)),
                SwitchConsumer3(23, SmartSpeakerListCallback(presenter, 1))
            )
    }
}
