/*
 * Shows the current home's smart scenes in a RecyclerView, or a hint panel with a create button
 * when there are none. initData sets up the presenter, binds and styles the views, and shows the
 * cached Business.sceneList. It then asks the server for the scene list of the current home and
 * hands the results to SceneListCallback through SwitchConsumer. An EventBus message with action
 * UPDATE_HOME_FRAGMENT re-renders the list. The lateinit views are assigned only in initData, so
 * initView, onResume and updateSceneList depend on it having run first.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.plan.SceneListAdapter
import org.greenrobot.eventbus.Subscribe
import app.dispatch9.Helper
import click.ClickUtils
import contract.SmartSceneView
import app.home.GridSpacingDecoration
import app.dialog.InfoDialog
import display.DensityUtils
import app.bundle.BundleUtils
import app.device3.RalnolixRequestHandler
import app.device3.SceneListCallback
import app.device3.SwitchConsumer
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import ui.SpClickListener
import ui.SpTouchCallback
import app.util3.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

class SpSmartFragment : BaseMvpFragment<RalnolixRequestHandler>(), SmartSceneView {

    /**
     * Created once in initRecyclerView; while it is null, updateSceneList only toggles visibility.
     */
    var sceneAdapter: SceneListAdapter? = null
    lateinit var tvTitle: TextView
    lateinit var btnSettings: ImageButton
    lateinit var btnAdd: ImageButton
    lateinit var rvSmartScene: RecyclerView
    lateinit var llHint: LinearLayout
    lateinit var btnAddDevice: Button
    lateinit var tvSmartInfo: TextView
    var dialog: InfoDialog? = null
    /**
     * Backing list for the screen, passed to the adapter on creation and again as displayItems on
     * every refresh.
     */
    val sceneList: ArrayList<Any> = ArrayList()

    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Both the BundleUtils check on key "msg" with value "multi" and the UPDATE_HOME_FRAGMENT
        // action must match before a refresh happens.
        if (BundleUtils.checkEquals(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {
            val activity = AppUtils.getBaseActivity(this)
            // The subscriber may be called off the main thread, so the view work is posted to the
            // activity; with no activity found, the refresh is skipped.
            activity?.runOnUiThread { updateSceneList() }
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_sp_smart

    override fun initView() {
        ClickUtils.setOnClick(btnAdd, SpClickListener(this, 0))
        ClickUtils.setOnClick(btnAddDevice, SpClickListener(this, 1))
        ClickUtils.setOnClick(btnSettings, SpClickListener(this, 2))
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        dialog = null
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view reference and the localized texts are set again on every resume,
        // not just once in initData.
        getPresenter().view = this
        tvTitle.text = LocaleText.getText(StringKey.SCENE_TITLE)
        btnAddDevice.text = LocaleText.getText(StringKey.SCENE_CREATE_SCENE)
        tvSmartInfo.text = LocaleText.getText(StringKey.SCENE_MAIN_INTRODUCTION)
    }

    override fun initData() {
        presenter = RalnolixRequestHandler()
        getPresenter().view = this

        tvTitle = requireView().findViewById(R.id.scene_title_view)
        btnSettings = requireView().findViewById(R.id.settings_button)
        btnAdd = requireView().findViewById(R.id.add_button)
        rvSmartScene = requireView().findViewById(R.id.scene_recycler_view)
        llHint = requireView().findViewById(R.id.hint_layout)
        btnAddDevice = requireView().findViewById(R.id.add_device_button)
        tvSmartInfo = requireView().findViewById(R.id.smart_info_view)

        ViewUtils.applyTitleStyle(tvTitle)
        ViewUtils.applyIconStyle(btnSettings)
        ViewUtils.applyIconStyle(btnAdd)
        ViewUtils.applyTextStyle(tvSmartInfo)
        TextStyleUtils.applyButtonStyle(
            btnAddDevice,
            ViewUtils.getImageTheme(),
            UiConfigHolder.getUiConfig().imageStyle.img_theme_disable
        )

        initRecyclerView()

        // Load from Business cache
        sceneList.clear()
        // The cached scenes are shown right away, before the server reply arrives.
        sceneList.addAll(Business.sceneList)
        updateSceneList()

        // Fetch from server
        val handler = getPresenter()
        val client = handler.client
        // With no current home, an empty hid is sent.
        val hid = Business.mHome?.hid ?: ""
        val observable = client.getSmartSceneList(hid).configuration()
        val view = handler.view
        // The !! and the cast throw if the presenter's view is null or not a BaseMvpFragment; here
        // it was just set to this. bindAutoDispose ties the subscription to the fragment's
        // lifecycle. The first consumer receives results and the second receives errors, each
        // routed to SceneListCallback with its own code.
        observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                SwitchConsumer(5, SceneListCallback(handler, 0)),
                SwitchConsumer(6, SceneListCallback(handler, 2))
            )
    }

    fun initRecyclerView() {
        // The guard keeps repeated calls from adding more item decorations or swipe helpers to the
        // same RecyclerView.
        if (sceneAdapter == null) {
            sceneAdapter = SceneListAdapter(getHostContext(), sceneList)
            rvSmartScene.layoutManager = LinearLayoutManager(getHostContext())

            rvSmartScene.adapter = sceneAdapter
            // 8 dp is converted to pixels for the item spacing.
            rvSmartScene.addItemDecoration(GridSpacingDecoration(DensityUtils.dpToPx(8)))

            sceneAdapter?.clickListener = Helper(this, 23)
            QMUIRVItemSwipeAction(true, SpTouchCallback(this, 0)).attachToRecyclerView(rvSmartScene)
        }
    }

    fun updateSceneList() {
        val adapter = sceneAdapter
        if (adapter != null) {
            // The list is reassigned and fully redrawn; there is no per-item diffing.
            adapter.displayItems = sceneList
            adapter.notifyDataSetChanged()
        }
        // An empty list hides the RecyclerView and shows the hint panel with its create button
        // instead.
        if (sceneList.isEmpty()) {
            rvSmartScene.visibility = View.GONE
            llHint.visibility = View.VISIBLE
        } else {
            rvSmartScene.visibility = View.VISIBLE
            llHint.visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
