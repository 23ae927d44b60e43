/*
 * Lists the scenes from Business.sceneList in a RecyclerView and shows a hint instead when there
 * are none. initData binds the views, builds the adapter over list and runs the first
 * refreshScenes; initView then attaches a callback to that adapter. An EventBus subscriber re-runs
 * refreshScenes on the UI thread when a matching home-update message arrives.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import org.greenrobot.eventbus.Subscribe
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anim.setClickDispatcher
import app.base.EmptyMarkerA
import app.callback3.AdapterCallback
import app.device3.RalnolixPresenterSix
import app.plan.DeviceListAdapter
import app.bundle.BundleUtils
import app.util2.ActionDispatcher
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

class SpSmartManageFragment : BaseMvpFragment<RalnolixPresenterSix>(), EmptyMarkerA {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var llHint: LinearLayout
    lateinit var tvHint: TextView
    lateinit var llManage: LinearLayout
    lateinit var tvDeleteAll: TextView
    lateinit var rvDeleteManage: RecyclerView
    lateinit var adapter: DeviceListAdapter
    /**
     * Handed to DeviceListAdapter at construction; refreshScenes refills this same instance in
     * place instead of replacing it.
     */
    val list = arrayListOf<Any>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_sp_smart_manage
    }

    /**
     * Uses btnBack and adapter, both assigned in initData, so initData must have run first.
     */
    override fun initView() {
        btnBack.setClickDispatcher(ActionDispatcher(this, 17))

        adapter.payload = AdapterCallback(this, 27)
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is bound here rather than in initData, so it is set only once the
        // fragment resumes.
        presenter.view = this
        tvTitle.text = LocaleText.getText(StringKey.SCENE_MANAGE)
        tvHint.text = LocaleText.getText(StringKey.SCENE_NO_SCENE)
    }

    override fun initData() {
        presenter = RalnolixPresenterSix()
        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        llHint = requireView().findViewById(R.id.llHint)
        tvHint = requireView().findViewById(R.id.tvHint)
        llManage = requireView().findViewById(R.id.llManage)

        tvDeleteAll = requireView().findViewById(R.id.tvDeleteAll)
        rvDeleteManage = requireView().findViewById(R.id.rvDeleteManage)

        adapter = DeviceListAdapter(mContext, list, 0)
        rvDeleteManage.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvDeleteManage.adapter = adapter

        // The delete-all action is hidden here and is not shown again anywhere in this class.
        tvDeleteAll.visibility = View.GONE

        refreshScenes()
    }

    /**
     * Copies the current scene list, notifies the adapter, then shows either the manage block or
     * the empty hint.
     */
    fun refreshScenes() {
        list.clear()
        list.addAll(Business.sceneList)
        adapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            llManage.visibility = View.GONE
            llHint.visibility = View.VISIBLE
        } else {
            llManage.visibility = View.VISIBLE
            llHint.visibility = View.GONE
        }
    }

    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Ignores any message that BundleUtils.checkEquals rejects for key msg and value multi.
        if (!BundleUtils.checkEquals(msg, "msg", "multi")) {
            return
        }

        val action = msg.action

        if (action == Action.UPDATE_HOME_FRAGMENT) {
            // EventBus subscribers run on the posting thread by default, so the refresh is moved
            // to the UI thread; if no base activity is found, the refresh is skipped.
            AppUtils.getBaseActivity(this)?.runOnUiThread { refreshScenes() }
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
