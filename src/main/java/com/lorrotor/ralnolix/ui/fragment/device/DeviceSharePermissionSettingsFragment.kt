/*
 * Lets the user choose a permission level for a device share and passes the result on to the next
 * share screen. onCreate reads the share info and device list from the fragment arguments.
 * initData creates the ClientPresenter, binds and styles the views and sets localized labels, and
 * initView then wires the rows and buttons to index-coded listeners. onResume makes this fragment
 * the presenter's view, and among the DeviceShareCallback methods only onShareInfo acts: it opens
 * the share settings screen and closes the current activity.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.android.BackCompat
import app.base.DeviceShareCallback
import app.device.handler.DevicePermissionClickListener
import app.device.handler.DeviceSharePermissionClickListener
import app.device3.ClientPresenter
import text.TextStyles
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

class DeviceSharePermissionSettingsFragment : BaseMvpFragment<ClientPresenter>(), DeviceShareCallback {
    companion object {
        const val REQUEST_CODE = 0
    }

    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var rlManage: RelativeLayout
    lateinit var tvManage: TextView
    lateinit var tvManageHint: TextView
    lateinit var cbManage: CheckBox
    lateinit var rlOperate: RelativeLayout
    lateinit var tvOperate: TextView
    lateinit var tvOperateHint: TextView
    lateinit var cbOperate: CheckBox
    lateinit var rlView: RelativeLayout
    lateinit var tvView: TextView
    lateinit var tvViewHint: TextView
    lateinit var cbView: CheckBox
    lateinit var btnNext: Button
    /**
     * Needs a DeviceShareInfo under "data" in the arguments, because onCreate returns before
     * assigning it otherwise, and reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shareInfo: DeviceShareInfo
    /**
     * Starts empty and is replaced in onCreate, so a missing "devices" argument leaves an empty
     * list rather than null.
     */
    var devices: ArrayList<ShareDeviceBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_share_permission_settings
    }

    /**
     * Reads the lateinit views, so initData must have run first. Back and next share one listener
     * type, told apart by 0 and 1 and routed through ClickUtils.setOnSingleClick. The manage,
     * operate and view rows use a second type, indexed 0, 1 and 2, with a plain click listener.
     */
    override fun initView() {
        ClickUtils.setOnSingleClick(btnBack, DevicePermissionClickListener(this, 0))
        rlManage.setOnClickListener(DeviceSharePermissionClickListener(this, 0))
        rlOperate.setOnClickListener(DeviceSharePermissionClickListener(this, 1))
        rlView.setOnClickListener(DeviceSharePermissionClickListener(this, 2))
        ClickUtils.setOnSingleClick(btnNext, DevicePermissionClickListener(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without share info the method returns here, so the device list is never read and devices
        // keeps its empty default.
        val shareInfo = requireArguments().getParcelable<DeviceShareInfo>("data") ?: return
        this.shareInfo = shareInfo
        // Android 13 and above read the device list through the typed Bundle API
        if (Build.VERSION.SDK_INT >= 33) {
            // Both branches fall back to an empty list when the arguments yield null, so devices
            // is never null.
            devices = BackCompat.getDevices(requireArguments()) as ArrayList<ShareDeviceBean>? ?: ArrayList()
        } else {
            devices = requireArguments().getParcelableArrayList("devices") ?: ArrayList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reassigned on every resume, which depends on initData having already created the
        // presenter.
        presenter.view = this
    }

    override fun initData() {
        presenter = ClientPresenter()
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        rlManage = requireView().findViewById(R.id.rl_manage)
        tvManage = requireView().findViewById(R.id.tv_manage)
        tvManageHint = requireView().findViewById(R.id.tv_manage_hint)
        cbManage = requireView().findViewById(R.id.cb_manage)
        rlOperate = requireView().findViewById(R.id.rl_operate)
        tvOperate = requireView().findViewById(R.id.tv_operate)
        tvOperateHint = requireView().findViewById(R.id.tv_operate_hint)
        cbOperate = requireView().findViewById(R.id.cb_operate)
        rlView = requireView().findViewById(R.id.rl_view)
        tvView = requireView().findViewById(R.id.tv_view)
        tvViewHint = requireView().findViewById(R.id.tv_view_hint)
        cbView = requireView().findViewById(R.id.cb_view)
        btnNext = requireView().findViewById(R.id.btn_next)

        ViewUtils.applyNavigationTitleFont(tvTitle)

        ViewUtils.applyImportantIcon(btnBack)

        TextStyles.applyItemTitleFont(tvManage)
        ViewUtils.applyLevel3ContentFont(tvManageHint)
        // Each checkbox is tinted from the image theme and the auxiliary icon color in the shared
        // UI config.
        UiConfigUtils.applyButtonTint(cbManage, ViewUtils.getImageTheme(), UiConfigHolder.getConfig().imageStyle.img_auxiliary_icon)

        TextStyles.applyItemTitleFont(tvOperate)
        ViewUtils.applyLevel3ContentFont(tvOperateHint)
        UiConfigUtils.applyButtonTint(cbOperate, ViewUtils.getImageTheme(), UiConfigHolder.getConfig().imageStyle.img_auxiliary_icon)

        TextStyles.applyItemTitleFont(tvView)
        ViewUtils.applyLevel3ContentFont(tvViewHint)
        UiConfigUtils.applyButtonTint(cbView, ViewUtils.getImageTheme(), UiConfigHolder.getConfig().imageStyle.img_auxiliary_icon)

        // The confirm button starts in the disabled style, and nothing in this class changes it.
        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.getImageTheme())

        tvTitle.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION)
        tvManage.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_MANAGE)
        tvManageHint.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_MANAGE_HINT)
        tvOperate.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_OPERATE)
        tvOperateHint.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_OPERATE_HINT)
        tvView.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_VIEW)
        tvViewHint.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_VIEW_HINT)
        btnNext.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }

    /**
     * Progress, failure and list callbacks have empty bodies, so only onShareInfo reacts.
     */
    override fun onProgress(index: Int, value: Long) {
    }

    /**
     * Uses the same "data" key that these share fragments read in onCreate. Finishing the host
     * activity after starting the new one takes this screen off the back stack. If AppUtils finds
     * no base activity, the current screen stays open.
     */
    override fun onShareInfo(homeInfo: DeviceShareInfo) {
        val bundle = Bundle()
        bundle.putParcelable("data", homeInfo)
        startActivity(QMUIFragmentActivity.intentOf(getHostContext(), FragmentActivity::class.java, DeviceShareSettingsFragment::class.java, bundle))
        val baseActivity = AppUtils.getBaseActivity(this)
        baseActivity?.finish()
    }

    override fun onShareFailed(remark: String) {
    }

    override fun onListLoaded(list: ArrayList<*>) {
    }
}
