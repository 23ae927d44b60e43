/*
 * Shows a screen for choosing a device to add: a tabbed three-span grid of product models and,
 * when no "MID" argument is given, an automatic Bluetooth search panel. initData builds and themes
 * the views, filters the cached models, creates the tabs and the grid, and picks the standalone or
 * sub-device layout. The search is a loop of EventBus messages: startAutoSearch and restartScan
 * post requests to "BleService", and dealEvent handles replies on the main thread. LyAutoSearch
 * and foundDevice then update the panel, the scanning flag, foundDevices and two TimedPollers.
 * onConfigReady opens the next add-device step in SmartConfigActivity.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import app.text2.ViewUtils
import app.appbar.AppBarOffsetListener
import app.base.DeviceCallbackS
import app.ble2.ScanState
import click.setOnSingleClickListener
import app.device2.ProductModels
import app.device3.ScanPresenter
import errors.ExceptionFormatter as ErrorUtils
import app.gateway.ViewHelpers
import app.plan.DeviceListAdapter
import app.sydatia.DeviceTabChangeListener
import app.database.DeviceTaskFunction
import app.text.UiHelpers
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.TimedPoller
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import finder.ViewFinder
import sydaTra.ChooseRealDeviceAction
import sydaTra.ChooseRealDeviceTimeoutAction
import sydaTra.EventDialogAction
import sydaTra.RealDeviceSpanSizeLookup
import ui.refresh.ViewHolderCallback
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ProductColumn
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.widget.GuestHintView
import com.lorrotor.ralnolix.ui.widget.dialog.BleDeviceAddTypeDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TabHost
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.reflect.Method

/**
 * Acts as both the view of ScanPresenter and its DeviceCallbackS receiver. presenter.view is set
 * in initData and again in onResume. Of the callbacks, only onConfigReady has a body.
 */
@Suppress("unused", "annotate", "TypeParameterCanBeVariance")
class ChooseRealDeviceFragment : BaseMvpFragment<ScanPresenter>(), DeviceCallbackS {
    companion object {
        /** The value ChooseRealDeviceTimeoutAction reads before stopping the search; it only marks the companion access. */
        const val DEFAULT_STATE = 0
    }

    /**
     * Built at the end of initData from productModels with column headers inserted, so its items
     * mix header entries and DeviceModel entries.
     */
    lateinit var productAdapter: DeviceListAdapter
    /**
     * Nullable because it is read with requireView().findViewById, which may return null; every
     * use goes through a safe call.
     */
    var rvProduct: RecyclerView? = null
    lateinit var tvTitle: TextView
    /**
     * Copy of a cached column list. initData sets each column's hasProduct flag through it and
     * uses the flags to decide which tabs exist.
     */
    var productColumns = ArrayList<ProductColumn>()
    /**
     * Main-device id from the "MID" argument. Empty selects the standalone flow with the Bluetooth
     * auto search. Non-empty means sub-devices are added to that main device: the search panel is
     * hidden, and dealEvent, onResume and resetSearchViews skip their search work.
     */
    var mid = ""
    /**
     * Gates the scan replies in dealEvent and the search restart in onResume. startAutoSearch sets
     * it and stopScan clears it. It starts true so that the first onResume can start a search.
     */
    var scanning = true
    /**
     * Copy of the cached distributed products. In sub-device mode it is trimmed to models that can
     * be children of the main device. The tab counting and the grid both read it.
     */
    var productModels = ArrayList<DeviceModel>()
    /**
     * Rotation for the small search icon, while bigAutoSearchAnimation drives the larger status
     * icon; both are built once in initData with the same settings.
     */
    lateinit var autoSearchAnimation: RotateAnimation
    lateinit var bigAutoSearchAnimation: RotateAnimation
    lateinit var tabHost: TabHost
    /**
     * Poller started in LyAutoSearch with ChooseRealDeviceTimeoutAction selector 0. foundDevice
     * cancels it once a recognised device appears, and onDestroy interrupts it. It is always
     * interrupted and nulled before being replaced.
     */
    var autoSearchTimer: TimedPoller? = null
    /**
     * Poller with selector 1, also started in LyAutoSearch. Any message that reaches foundDevice
     * cancels it, whether the device is recognised or not.
     */
    var bleScanTimer: TimedPoller? = null
    @JvmField val foundDevices = ArrayList<BleDeviceInfo>()
    lateinit var lyBluetooth: LinearLayout
    lateinit var lyAutoSearchTip: LinearLayout
    lateinit var lyAutoSearchDevice: ViewGroup
    lateinit var ivAutoSearch: ImageView
    lateinit var tvAutoSearchHint: TextView
    lateinit var btnAutoAdd: ImageView
    lateinit var tvDeviceHint: TextView
    var btnSubScan: ImageButton? = null
    var llScan: LinearLayout? = null
    var tvScan: TextView? = null
    var llAuto: LinearLayout? = null
    var cbAuto: CheckBox? = null
    var tvAuto: TextView? = null
    var llSearchContent: LinearLayout? = null
    var tvBluetoothHint: TextView? = null
    var btnOpen: Button? = null
    var lySearchStatus: LinearLayout? = null
    var appBar: AppBarLayout? = null
    var ivSearchStatus: ImageView? = null
    var guestHintView: GuestHintView? = null
    var tvSearchStatus: TextView? = null
    lateinit var btnRetry: Button
    var llProductSearch: LinearLayout? = null
    lateinit var lyDevice: LinearLayout
    var tvSearchContent: TextView? = null
    lateinit var ivDevice1: ImageView
    var clProduct: ConstraintLayout? = null
    lateinit var ivDevice2: ImageView
    lateinit var ivDevice3: ImageView
    var ivBluetoothHint: ImageView? = null
    lateinit var ivDevice4: ImageView
    var ivProductSearch: ImageView? = null
    lateinit var ivDeviceMore: ImageView
    lateinit var nsvContent: NestedScrollView
    lateinit var btnBack: ImageButton
    lateinit var btnScan: ImageButton
    var rlAutoSearch: RelativeLayout? = null

    override fun getLayoutId() = R.layout.fragment_choose_real_device
    /**
     * Only wires listeners. The lateinit views it touches and productAdapter are assigned in
     * initData, so initData must have run first or the access throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        // Each ChooseRealDeviceAction carries this fragment and a selector number, and the
        // selector picks the behaviour inside that class; keep each number tied to the view it is
        // attached to.
        btnBack.setOnSingleClickListener(ChooseRealDeviceAction(this, 6))
        btnSubScan?.setOnSingleClickListener(ChooseRealDeviceAction(this, 8))
        llScan?.setOnSingleClickListener(ChooseRealDeviceAction(this, 9))
        llProductSearch?.setOnSingleClickListener(ChooseRealDeviceAction(this, 10))
        tabHost.setOnTabChangedListener(DeviceTabChangeListener(this, 1))
        // Item callbacks from the adapter come back to this fragment through ViewHolderCallback.
        productAdapter.payload = ViewHolderCallback(this)
        llAuto?.setOnSingleClickListener(ChooseRealDeviceAction(this, 0))
        lyDevice.setOnSingleClickListener(ChooseRealDeviceAction(this, 1))
        btnAutoAdd.setOnSingleClickListener(ChooseRealDeviceAction(this, 2))
        btnOpen?.setOnSingleClickListener(ChooseRealDeviceAction(this, 3))
        // Unlike the other click listeners, this action gets no fragment reference, only its
        // selector.
        lyBluetooth.setOnSingleClickListener(EventDialogAction(0))
        btnRetry.setOnSingleClickListener(ChooseRealDeviceAction(this, 7))
        appBar?.addOnOffsetChangedListener(AppBarOffsetListener(
            this,
            1
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // requireArguments throws IllegalStateException when the fragment has no arguments,
            // and the catch then leaves mid empty. A missing "MID" key also yields the empty
            // default, which selects the standalone search flow.
            mid = requireArguments().getString("MID", "")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    lateinit var lyAutoSearch: LinearLayout
    override fun onDestroy() {
        super.onDestroy()
        // Interrupts both pollers and drops the references, as LyAutoSearch does before it
        // replaces them.
        autoSearchTimer?.interrupt()
        autoSearchTimer = null
        bleScanTimer?.interrupt()
        bleScanTimer = null

    }

    /**
     * Returns the search panel to its idle state once the flow moves on. In sub-device mode (mid
     * non-empty) it does nothing, not even stopScan. Otherwise it hides the found-device strip and
     * stops the scan. Because stopScan clears scanning, onResume will not restart the search when
     * the user comes back.
     */
    fun resetSearchViews() {
        if (mid.length > 0) {
            return
        }
        // An enabled checkbox means the panel is not in the Bluetooth-hint state that dealEvent
        // sets. Only in that case is the search content collapsed and the toggle returned to its
        // unchecked starting text.
        if (cbAuto?.isEnabled == true) {
            llSearchContent?.visibility = View.GONE
            tvAuto?.isEnabled = true
            cbAuto?.isChecked = false
            tvAuto?.isSelected = false
            tvAuto?.text = LocaleText.getText(StringKey.BUTTON_AUTO_PAIRING_TEXT)
        }
        lyAutoSearchDevice.visibility = View.GONE
        ivDeviceMore.visibility = View.GONE
        ivDevice1.visibility = View.GONE
        ivDevice2.visibility = View.GONE
        ivDevice3.visibility = View.GONE
        ivDevice4.visibility = View.GONE
        stopScan()
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view link is set again on every resume, not only in initData.
        presenter.view = this
        guestHintView?.updateTexts()
        // Only the standalone flow restarts the search, and only while the panel is showing and
        // scanning is still true. After stopScan (from cancel, the back key or resetSearchViews),
        // coming back here does not start a new search.
        if (mid.length == 0) {
            if (lyAutoSearch.visibility == View.VISIBLE && scanning) {
                startAutoSearch()
            }
            // Guest hint visibility is recomputed on each resume from Business.isGuest, using the
            // same rule as initData.
            if (Business.isGuest) {
                guestHintView?.visibility = View.VISIBLE
            } else {
                guestHintView?.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the screen in a fixed order: presenter, view lookups, theming, texts, title, product
     * data, tabs, grid, animations, then the mode-specific layout. Later steps read fields set by
     * earlier ones (mid from onCreate, productModels before the tabs), so the order must stay.
     */
    override fun initData() {
        presenter = ScanPresenter()
        presenter.view = this
        // Two lookup styles are used: by resource id through findChooseRealDeviceView, and by
        // field-name string through findRealDeviceViewByName for the nullable fields. Every
        // ViewFinder cast is to a non-null type, so a null result or a view of another type throws
        // here, even for nullable fields.
        btnBack = ViewFinder.findChooseRealDeviceView(this, R.id.btn_back, "findViewById(...)") as ImageButton
        tvTitle = ViewFinder.findChooseRealDeviceView(this, R.id.tv_title, "findViewById(...)") as TextView
        btnScan = ViewFinder.findChooseRealDeviceView(this, R.id.btn_scan, "findViewById(...)") as ImageButton
        tabHost = ViewFinder.findChooseRealDeviceView(this, R.id.tab_host, "findViewById(...)") as TabHost
        llProductSearch = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "llProductSearch") as LinearLayout
        btnSubScan = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "btnSubScan") as ImageButton
        llScan = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "llScan") as LinearLayout
        tvScan = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "tvScan") as TextView
        llAuto = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "llAuto") as LinearLayout
        cbAuto = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "cbAuto") as CheckBox
        tvAuto = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "tvAuto") as TextView
        llSearchContent = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "llSearchContent") as LinearLayout
        tvBluetoothHint = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "tvBluetoothHint") as TextView
        btnOpen = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "btnOpen") as Button
        lySearchStatus = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "lySearchStatus") as LinearLayout
        ivSearchStatus = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "ivSearchStatus") as ImageView
        tvSearchStatus = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "tvSearchStatus") as TextView
        llProductSearch = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "llProductSearch") as LinearLayout
        tvSearchContent = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "tvSearchContent") as TextView
        clProduct = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "clProduct") as ConstraintLayout
        ivBluetoothHint = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "ivBluetoothHint") as ImageView
        ivProductSearch = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "ivProductSearch") as ImageView
        rlAutoSearch = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "rlAutoSearch") as RelativeLayout
        appBar = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "appBar") as AppBarLayout
        guestHintView = ViewFinder.findRealDeviceViewByName(this, "requireView(...)", "guestHintView") as GuestHintView
        lyAutoSearch = ViewFinder.findChooseRealDeviceView(this, R.id.ly_auto_search, "findViewById(...)") as LinearLayout
        lyBluetooth = ViewFinder.findChooseRealDeviceView(this, R.id.ly_bluetooth, "findViewById(...)") as LinearLayout
        lyAutoSearchTip = ViewFinder.findChooseRealDeviceView(this, R.id.ly_auto_search_tip, "findViewById(...)") as LinearLayout
        lyAutoSearchDevice = ViewFinder.findChooseRealDeviceView(this, R.id.ly_auto_search_device, "findViewById(...)") as ViewGroup
        ivAutoSearch = ViewFinder.findChooseRealDeviceView(this, R.id.iv_auto_search, "findViewById(...)") as ImageView
        tvAutoSearchHint = ViewFinder.findChooseRealDeviceView(this, R.id.tv_auto_search_hint, "findViewById(...)") as TextView
        btnAutoAdd = ViewFinder.findChooseRealDeviceView(this, R.id.btn_auto_add, "findViewById(...)") as ImageView
        tvDeviceHint = ViewFinder.findChooseRealDeviceView(this, R.id.tv_device_hint, "findViewById(...)") as TextView
        btnRetry = ViewFinder.findChooseRealDeviceView(this, R.id.btn_retry, "findViewById(...)") as Button
        // Only this lookup uses findViewById directly, so a missing id leaves rvProduct null
        // instead of throwing.
        rvProduct = requireView().findViewById(R.id.rv_product)
        lyDevice = ViewFinder.findChooseRealDeviceView(this, R.id.ly_device, "findViewById(...)") as LinearLayout
        ivDevice1 = ViewFinder.findChooseRealDeviceView(this, R.id.iv_device_1, "findViewById(...)") as ImageView
        ivDevice2 = ViewFinder.findChooseRealDeviceView(this, R.id.iv_device_2, "findViewById(...)") as ImageView
        ivDevice3 = ViewFinder.findChooseRealDeviceView(this, R.id.iv_device_3, "findViewById(...)") as ImageView
        ivDevice4 = ViewFinder.findChooseRealDeviceView(this, R.id.iv_device_4, "findViewById(...)") as ImageView
        ivDeviceMore = ViewFinder.findChooseRealDeviceView(this, R.id.iv_device_more, "findViewById(...)") as ImageView
        nsvContent = ViewFinder.findChooseRealDeviceView(this, R.id.nsv_content, "findViewById(...)") as NestedScrollView

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        btnSubScan?.apply {
            ViewUtils.applyImportantIcon(this)
        }
        // btn_scan's drawable must be a LayerDrawable or this cast throws. The layer is mutated
        // before tinting so the tint stays off other users of the same drawable resource. The
        // tinted layer then becomes the button background.
        val scanLayout = btnScan.drawable as LayerDrawable
        scanLayout.findDrawableByLayerId(R.id.layer_drawable).mutate().apply {
            setTint(UiConfigHolder.getUiConfig().imageStyle.img_important_icon.colorBean.argb)
        }.run { btnScan.background = this }
        // The checkbox background is a mutated StateListDrawable, so its per-state children can be
        // tinted without changing other checkboxes that load the same resource.
        cbAuto?.let { view ->
            val checkBackground =
                view.context.getDrawable(R.drawable.auxiliary_check_background)?.mutate() as StateListDrawable
            val constantState = checkBackground.constantState
            // Tint the layer of every state child: 0 important, 1 auxiliary, 2 theme colour
            try {
                // getChildCount and getChildren of the container state are reached by reflection.
                // The children array can be longer than the count, so the loop is bounded by
                // childCount. Children past index 2 keep their colours, and the safe calls skip
                // any child that is not a LayerDrawable or lacks the layer id.
                val getChildCount: Method? = constantState?.javaClass?.getMethod("getChildCount")
                val getChildren: Method? = constantState?.javaClass?.getMethod("getChildren")
                val childCount = getChildCount?.invoke(constantState) as Int
                @Suppress("UNCHECKED_CAST")
                val children = getChildren?.invoke(constantState) as Array<Drawable>
                for (i in 0 until childCount) {
                    val layer = (children[i].mutate() as? LayerDrawable)
                        ?.findDrawableByLayerId(R.id.layer_drawable)
                        ?.mutate()
                    when (i) {
                        0 -> layer?.setTint(UiConfigHolder.getUiConfig().imageStyle.img_important_icon.colorBean.argb)
                        1 -> layer?.setTint(UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon.colorBean.argb)
                        2 -> layer?.setTint(UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)
                    }
                }
            } catch (e: Exception) {
                // A failure in the reflective tinting is only logged with its stack trace. The
                // background below is still assigned, untinted or partly tinted.
                Logger2.error("UiConfigUtils", ErrorUtils.stackTraceString(e))
            }
            view.background = checkBackground
        }
        tvScan?.apply {
            ViewUtils.applyLevel5TitleFont(this)
        }
        tvAuto?.let {
            UiConfigUtils.applySelectedTextStyle(
                it,
                UiConfigHolder.getUiConfig().fontStyle.text_information_t4,
                UiConfigHolder.getUiConfig().fontStyle.level_5_title,
                UiConfigHolder.getUiConfig().fontStyle.auxiliary_text_t4
            )
        }
        ViewUtils.applyThemeIcon(ivAutoSearch)
        ivBluetoothHint?.apply {
            ViewUtils.applyThemeIcon(this)
        }
        ViewUtils.applyLevel4TitleFont(tvAutoSearchHint)
        tvBluetoothHint?.apply {
            ViewUtils.applyLevel4TitleFont(this)
        }
        btnOpen?.apply {
            ViewUtils.applyDisabledButtonStyle(this, ViewUtils.getImageTheme())
        }

        ivSearchStatus?.apply { ViewUtils.applyThemeIcon(this) }
        tvSearchStatus?.apply { ViewUtils.applyLevel4TitleFont(this) }
        btnRetry.apply {
            ViewUtils.applyDisabledButtonStyle(this, ViewUtils.getImageTheme())
        }
        ViewHelpers.applyImportantIcon(btnAutoAdd)
        ViewUtils.applyLevel4SubInfoFont(tvDeviceHint)
        ivProductSearch?.apply { ViewUtils.applyAuxiliaryIcon(this) }
        tvSearchContent?.apply {
            UiConfigUtils.applyHintColor(
                this,
                UiConfigHolder.getUiConfig().fontStyle.auxiliary_text_t3
            )
        }
        // The hint background must be a LayerDrawable with left_image and right_image layers, and
        // a null from getDrawable also makes the cast throw. The left layer gets the theme colour
        // at 16% alpha (getColorByAlpha(0.16f)); the right gets the in-module background colour.
        hostContext.getDrawable(R.drawable.common_light_hint_bg)
            ?.mutate()
            .let { it as LayerDrawable }
            .also {
                it.apply {
                    findDrawableByLayerId(R.id.left_image).mutate().apply {
                        setTint(UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.getColorByAlpha(0.16f))
                    }
                    findDrawableByLayerId(R.id.right_image).mutate().apply {
                        setTint(UiConfigHolder.getUiConfig().imageStyle.img_background_within_the_module.colorBean.argb)
                    }
                }
            }.also {
                rlAutoSearch?.background = it
            }
        // Static texts come from LocaleText. tvAuto and tvSearchStatus are rewritten later as the
        // search state changes.
        tvAutoSearchHint.text = LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_HINT)
        tvDeviceHint.text = LocaleText.getText(StringKey.AUTO_PAIRING_DEVICES_DISCOVERED)
        btnRetry.text = LocaleText.getText(StringKey.BUTTON_RETRY)
        tvScan?.text = LocaleText.getText(StringKey.BUTTON_SCAN_ADD_TEXT)
        tvAuto?.text = LocaleText.getText(StringKey.BUTTON_AUTO_PAIRING_TEXT)
        tvBluetoothHint?.text = LocaleText.getText(StringKey.AUTO_PAIRING_OPEN_BT_HINT)
        btnOpen?.text = LocaleText.getText(StringKey.BUTTON_GO_ENABLE_TEXT)
        tvSearchStatus?.text = LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_HINT)
        tvSearchContent?.hint = LocaleText.getText(StringKey.PRODUCT_INPUT_HINT)
        // In the standalone flow mid is empty, and the model lookup falls back to modelCode 0 when
        // no main device is returned.
        val mainDevice=Business.getMainDevice(mid)
        val model=GlobalModelUtils.findAndBindModelCode(mainDevice?.modelCode?:0)

        // Panel models matched by isHic1200LtPanel or isHic1200WPanel get ADD_SENSOR. A model with
        // no default sub-devices gets ADD_DEVICE; otherwise the first default sub-device decides.
        // W279 or W300 gives ADD_SENSOR. The third test uses !=, so any other code gives
        // ADD_DEVICE and only W299 reaches the final ADD_SENSOR. Example: first sub-device W300 →
        // ADD_SENSOR.
        tvTitle.text=
            if (ProductModels.isHic1200LtPanel(model?.modelCode) || ProductModels.isHic1200WPanel(model?.modelCode)){
                LocaleText.getText(StringKey.ADD_SENSOR)
            }else{
                if(model?.defaultSubDevice == null
                    || model.defaultSubDevice!!.isEmpty()){
                    LocaleText.getText(StringKey.ADD_DEVICE)
                }else if(model?.defaultSubDevice?.get(0)?.modelCode == ProductModels.sensorHic801W279.modelCode){
                    LocaleText.getText(StringKey.ADD_SENSOR)
                }else if(model?.defaultSubDevice?.get(0)?.modelCode == ProductModels.sensorHic801W300.modelCode){
                    LocaleText.getText(StringKey.ADD_SENSOR)
                }else if(model?.defaultSubDevice?.get(0)?.modelCode != ProductModels.sensorHic801W299.modelCode){
                    LocaleText.getText(StringKey.ADD_DEVICE)
                }else{
                    LocaleText.getText(StringKey.ADD_SENSOR)
                }
            }
        productColumns =
            GlobalModelCache.productColumns.clone() as ArrayList<ProductColumn>
        // productColumns ends up as a copy of the cached top columns. clone() is a shallow
        // ArrayList copy, so the ProductColumn objects, and the hasProduct flags set below, are
        // shared with GlobalModelCache.
        productColumns =
            GlobalModelCache.topColumns.clone() as ArrayList<ProductColumn>
        // Also a shallow copy, so removing entries below leaves the cached list intact.
        productModels =
            GlobalModelCache.distributedProducts.clone() as ArrayList<DeviceModel>
        // Sub-device mode keeps only models that are not main devices and that canAddChild accepts
        // for this main device. i advances only when an entry is kept, so a removal never skips
        // the next entry. Example: [main X, child Y accepted, child Z refused] leaves [Y]. A null
        // mainDevice leaves the list unfiltered.
        if (mid.length > 0 && mainDevice != null) {
            var i = 0
            while (i < productModels.size) {
                val m = productModels[i]
                if (!m.isMainDevice && GlobalModelUtils.canAddChild(mainDevice, m)) {
                    i++
                    continue
                }
                productModels.removeAt(i)
            }
        }
        // TabHost.setup() must come before addTab when the TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup()
        var tabCount = 0
        // A model counts for a column when its own column is that column, or when its column's
        // non-empty parentId equals that column's id. Example: columns A, B and C, with models
        // only under A and under a child of B → A and B get hasProduct, and tabCount is 2.
        for (col in productColumns) {
            val models = productModels.filter {
                val column = GlobalModelUtils.findColumnByCode(it.productColumn)
                column?.id == col.id || (column != null && !column.parentId.isNullOrEmpty() && column.parentId == col.id)
            }
            col.hasProduct = models.isNotEmpty()
            if (col.hasProduct) {
                tabCount++
            }
        }
        // The "All" tab appears only when at least two columns have products. With tabCount 1 the
        // single column tab stands alone; with 0, no tab is added.
        if (tabCount > 1) {
            tabHost.addTab(
                tabHost.newTabSpec("tabAll")
                    .setIndicator(
                        createTabIndicator(LocaleText.getText(StringKey.DEVICE_TYPE_ALL), true)
                    ).setContent(R.id.tab_content)
            )
        }
        // Column tabs are added in productColumns order and tagged with the column id. All of them
        // share the single R.id.tab_content view, so switching tabs does not swap content views.
        // What a tab change does is left to the DeviceTabChangeListener set in initView.
        for (col in productColumns) {
            if (col.hasProduct) {
                tabHost.addTab(
                    tabHost.newTabSpec(col.id)
                        .setIndicator(createTabIndicator(LocaleText.getProductColumnText(col.code), false))
                        .setContent(R.id.tab_content)
                )
            }
        }

        val adapter = DeviceListAdapter()
        adapter.context = hostContext
        // The grid holds every remaining model at once, with column header entries inserted by
        // DeviceListAdapter.insertColumnHeaders.
        adapter.items = DeviceListAdapter.insertColumnHeaders(@Suppress("UNCHECKED_CAST") (productModels as ArrayList<Any>))
        productAdapter = adapter
        // Three spans per row. RealDeviceSpanSizeLookup, which is given this fragment, decides how
        // many spans each position takes.
        rvProduct?.layoutManager =
            GridLayoutManager(hostContext, 3).apply {
                spanSizeLookup = RealDeviceSpanSizeLookup(this@ChooseRealDeviceFragment)
            }
        rvProduct?.adapter = productAdapter

        // Rotating 0 to 3,600,000 degrees over 10,000,000 ms with a linear interpolator gives
        // 0.36°/ms. That is one full turn per second, with about 2.8 hours before a restart. The
        // 0.5/0.5 relative pivot spins the view around its centre.
        autoSearchAnimation = RotateAnimation(
            0f, 3600000f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        autoSearchAnimation.apply {
            duration = 10000000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        // Same spin rate as autoSearchAnimation, kept as a separate instance so the larger status
        // icon has its own animation object.
        bigAutoSearchAnimation = RotateAnimation(
            0f, 3600000f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        bigAutoSearchAnimation.apply {
            duration = 10000000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        // Standalone flow: spin the search icon, show the search panel, hide the secondary scan
        // button, and show the guest hint only for guests.
        if (mid.length == 0) {
            ivAutoSearch.startAnimation(autoSearchAnimation)
            lyAutoSearch.visibility = View.VISIBLE
            btnSubScan?.visibility = View.GONE
            if (Business.isGuest) {
                guestHintView?.visibility = View.VISIBLE
            } else {
                guestHintView?.visibility = View.GONE
            }

        } else {
            // Sub-device flow: the hidden search panel also makes dealEvent ignore every event,
            // and the secondary scan button is shown instead.
            lyAutoSearch.visibility = View.GONE
            ivAutoSearch.clearAnimation()
            btnSubScan?.visibility = View.VISIBLE
            guestHintView?.visibility = View.GONE
            // clProduct loses its CoordinatorLayout behaviour, so the coordinator no longer
            // applies that behaviour's positioning to it. The params are set back so the view
            // picks up the change.
            clProduct?.apply {
                (layoutParams as? CoordinatorLayout.LayoutParams)?.run {
                    behavior = null
                    clProduct?.layoutParams = this
                }
            }
        }

    }

    /**
     * Builds one tab indicator, from the "All" layout or the normal one, inflated without a
     * parent. tv_name's background must be a DrawableContainer, or the constantState cast throws.
     * Each LayerDrawable child whose layer_gradient is a GradientDrawable is recoloured from the
     * theme colour at 12% alpha down to 3%. Other children are left unchanged.
     */
    fun createTabIndicator(text: String, isAll: Boolean): RelativeLayout {
        val view: RelativeLayout = LayoutInflater.from(hostContext).inflate(
            if (isAll) R.layout.layout_product_tab_indicator_all else R.layout.layout_product_tab_indicator_normal,
            null
        ) as RelativeLayout
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        tvName.text = text
        // The background is mutated before its container state is read, so the per-child
        // recolouring applies to this indicator's copy.
        val background = tvName.background.mutate()
        (background.constantState as DrawableContainer.DrawableContainerState).children.forEach {
            if (it is LayerDrawable) {
                (it.mutate() as LayerDrawable).apply {
                    val gradient = findDrawableByLayerId(R.id.layer_gradient)
                    if (gradient is GradientDrawable) {
                        (gradient.mutate() as GradientDrawable).colors = intArrayOf(
                            UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.getColorByAlpha(
                                0.12f
                            ),
                            UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.getColorByAlpha(
                                0.03f
                            )
                        )
                    }
                }
            }
        }

        UiConfigUtils.applySelectedTextStyle(
            tvName,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t3,
            UiConfigHolder.getUiConfig().fontStyle.level_3_content,
            null
        )
        return view

    }

    /**
     * Starts or restarts the standalone search. It sets scanning, empties foundDevices, shows the
     * loading status with the large spinner, switches tvAuto to the cancel text and hides all
     * thumbnails. It then posts BLE_EVENT_BLUETOOTH_STATE with data1 false to "BleService".
     * Further panel changes come from replies in dealEvent; BLE_RECEIVER_BLUETOOTH_STATE leads to
     * LyAutoSearch.
     */
    fun startAutoSearch() {
        scanning = true
        foundDevices.clear()
        llSearchContent?.visibility = View.VISIBLE
        btnRetry.visibility = View.GONE
        tvSearchStatus?.text = LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_HINT)
        ivSearchStatus?.setImageResource(R.drawable.auxiliary_loading)
        ivSearchStatus?.startAnimation(bigAutoSearchAnimation)
        tvAuto?.isEnabled = true
        cbAuto?.isChecked = true
        tvAuto?.isSelected = true
        tvAuto?.text = LocaleText.getText(StringKey.BUTTON_AUTO_PAIRING_CANCEL_TEXT)
        lyAutoSearchDevice.visibility = View.GONE
        ivDeviceMore.visibility = View.GONE
        ivDevice1.visibility = View.GONE
        ivDevice2.visibility = View.GONE
        ivDevice3.visibility = View.GONE
        ivDevice4.visibility = View.GONE
        ivAutoSearch.startAnimation(autoSearchAnimation)
        val msg = EventMsg()
        msg.target = "BleService"
        msg.action = Action.BLE_EVENT_BLUETOOTH_STATE
        msg.data1 = false
        EventBus.getDefault().post(msg)
    }

    /**
     * EventBus delivers these on the main thread, so the view changes below run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(msg: EventMsg) {
        UiHelpers.logMessage("action:", msg.action?.name.toString(), Logger2.instance, logTag)
        // A hidden search panel means the sub-device flow, and then no event changes this screen.
        if (lyAutoSearch.visibility == View.GONE) {
            return
        }
        //接受多次的事件
        if (msg.mode == "multi") {
            // These four multi-mode events reset the panel to the Bluetooth hint: thumbnails and
            // status hidden, lyBluetooth shown, the toggle disabled but checked, and the list
            // emptied. This runs even when scanning is false.
            when (msg.action) {
                Action.BLE_RECEIVER_SEARCH_DEVICE, Action.BLE_RECEIVER_SEARCH_DIFFERENT_DEVICE, Action.BLE_RECEIVER_ALL_FOUND_DEVICE, Action.BLE_RECEIVER_FOUND_NEW_RIVER_MANAGER_DEVICE -> {
                    lyAutoSearchDevice.visibility = View.GONE
                    ivDeviceMore.visibility = View.GONE
                    ivDevice1.visibility = View.GONE
                    ivDevice2.visibility = View.GONE
                    ivDevice3.visibility = View.GONE
                    ivDevice4.visibility = View.GONE
                    lySearchStatus?.visibility = View.GONE
                    llSearchContent?.visibility = View.VISIBLE
                    lyBluetooth.visibility = View.VISIBLE
                    cbAuto?.isEnabled = false
                    tvAuto?.isEnabled = false
                    cbAuto?.isChecked = true
                    tvAuto?.isSelected = true
                    tvAuto?.text = LocaleText.getText(StringKey.BUTTON_AUTO_PAIRING_TEXT)
                    foundDevices.clear()
                }
                else -> {

                }
            }
        }
        // Everything below needs scanning. After stopScan, only the reset above can still change
        // the panel.
        if (scanning) {
            if (msg.mode == "multi") { //接受多次的事件
                when (msg.action) {
                    // Found devices are dropped while lyBluetooth is visible. LyAutoSearch and
                    // restartScan hide it again.
                    Action.BLE_RECEIVER_FOUND_DEVICE -> if (lyBluetooth.visibility != View.VISIBLE) {
                        foundDevice(msg)
                    }
                    // A scanner timeout starts a new unpaired scan without clearing the found
                    // list.
                    Action.BLE_RECEIVER_SCANNER_TIME_OUT_TIME -> restartScan()
                    // A completed stop restarts the whole search, but only in the standalone flow
                    // while this fragment is resumed and the panel is showing.
                    Action.BLE_RECEIVER_STOP_SCAN_SUC -> if (msg.mode == "multi" && mid.length == 0 && this.isResumed) {
                        if (lyAutoSearch.visibility == View.VISIBLE) {
                            if (scanning) {
                                startAutoSearch()
                            }
                        }
                    }
                    // The Bluetooth state reply starts the timed phase of the search.
                    Action.BLE_RECEIVER_BLUETOOTH_STATE -> LyAutoSearch()
                    else -> {}
                }
            } else if (msg.target == "ChooseRealDeviceFragment") { //接受一次的事件
                if(msg.action==Action.BLE_RECEIVER_SCAN_ALL_DEVICE){
                    // A one-time request for all found devices is answered with a new message from
                    // GatewayHelper.createEventMsg, built from the String in data1. It carries
                    // BLE_RECEIVER_ALL_FOUND_DEVICE and foundDevices. data1 must hold a String or
                    // the cast throws.
                    GatewayHelper.createEventMsg(msg.data1 as String)
                        .apply {
                            action=Action.BLE_RECEIVER_ALL_FOUND_DEVICE
                            data1=foundDevices

                        }.apply {
                            EventBus.getDefault().post(this)
                        }
                }

            }

        }

    }

    /**
     * Begins the timed phase of a search. The old pollers are interrupted first so at most one of
     * each runs, and the Bluetooth hint and retry button are hidden. The panel shows the spinner
     * when nothing has been found, or the device strip otherwise. The toggle then becomes an
     * enabled cancel control, and both pollers restart.
     */
    private fun LyAutoSearch() {
        autoSearchTimer?.interrupt()
        autoSearchTimer = null
        bleScanTimer?.interrupt()
        bleScanTimer = null
        lyBluetooth.visibility = View.GONE
        btnRetry.visibility = View.GONE
        // The list's monitor is held only while its emptiness is read and the matching views are
        // set.
        synchronized(foundDevices) {

            if (foundDevices.isEmpty()) {
                lySearchStatus?.visibility = View.VISIBLE
                tvSearchStatus?.text = LocaleText.getText(StringKey.AUTO_PAIRING_SEARCH_HINT)
                ivSearchStatus?.setImageResource(R.drawable.auxiliary_loading)
                ivSearchStatus?.startAnimation(bigAutoSearchAnimation)
                lyAutoSearchDevice.visibility = View.GONE
                ivDeviceMore.visibility = View.GONE
                ivDevice1.visibility = View.GONE
                ivDevice2.visibility = View.GONE
                ivDevice3.visibility = View.GONE
                ivDevice4.visibility = View.GONE
            } else {
                lySearchStatus?.visibility = View.GONE
                lyAutoSearchDevice.visibility = View.VISIBLE
                ivSearchStatus?.clearAnimation()
            }
        }
        cbAuto?.isEnabled = true
        tvAuto?.isEnabled = true
        cbAuto?.isChecked = true
        tvAuto?.isSelected = true
        tvAuto?.text = LocaleText.getText(StringKey.BUTTON_AUTO_PAIRING_CANCEL_TEXT)
        autoSearchTimer = TimedPoller(60000L, 1000L, null, ChooseRealDeviceTimeoutAction(this, 0))
        autoSearchTimer?.start()
        bleScanTimer = TimedPoller(6000L, 1000L, null, ChooseRealDeviceTimeoutAction(this, 1))
        bleScanTimer?.start()
    }

    /**
     * Handles one found-device message, and any such message cancels the scan poller. Processing
     * stops when modCode is null or unknown to GlobalModelUtils. A known device also cancels the
     * search poller and is appended unless its Bluetooth address is already listed. The first four
     * entries then fill ivDevice1 to ivDevice4, and a fifth entry reveals ivDeviceMore.
     */
    private fun foundDevice(msg: EventMsg) {
        bleScanTimer?.interrupt()
        bleScanTimer = null
        // data1 must hold a BleDeviceInfo, or this cast throws.
        var bleDeviceInfo = msg.data1 as BleDeviceInfo
        if (bleDeviceInfo.modCode != null && GlobalModelUtils.findAndBindModelCode(bleDeviceInfo.modCode!!) != null) {
            autoSearchTimer?.interrupt()
            autoSearchTimer = null
            var found = false
                // Duplicates are matched by Bluetooth address. A repeat sighting leaves the list,
                // and so the order of the thumbnails, unchanged.
                for (info in foundDevices) {
                    if (bleDeviceInfo.bleDevice.bluetoothDevice.address == info.bleDevice.bluetoothDevice.address) {
                        found = true
                    }
                }
            if (!found) {
                foundDevices.add(bleDeviceInfo)
            }


            if (foundDevices.isNotEmpty()) {
                lySearchStatus?.visibility = View.GONE
                lyAutoSearchDevice.visibility = View.VISIBLE
                ivSearchStatus?.clearAnimation()
            } else {
                lySearchStatus?.visibility = View.VISIBLE
                lyAutoSearchDevice.visibility = View.GONE
                ivDeviceMore.visibility = View.GONE
                ivDevice1.visibility = View.GONE
                ivDevice2.visibility = View.GONE
                ivDevice3.visibility = View.GONE
                ivDevice4.visibility = View.GONE
            }
            // Thumbnails are refilled from index 0 on every call. Example: six entries → slots 1
            // to 4 are filled, then at i=4 the more icon shows and the loop breaks. Slots beyond a
            // shorter list keep the GONE state set by the resets.
            val s = foundDevices.size
            for (i in 0 until s) {
                if (i > 3) {
                    ivDeviceMore.visibility = View.VISIBLE
                    break
                }
                val deviceInfo = foundDevices[i]
                // A null model shows the default device image instead of starting a Glide load.
                val model = GlobalModelUtils.findAndBindModelCode(deviceInfo.modCode ?: 0)
                when (i) {
                    0 -> {
                        if (model != null) {
                            // checkLoad starts the request from Glide.with(this) and the model's
                            // realImage; the default image shows as placeholder until the load
                            // completes.
                            checkLoad(
                                Glide.with(this),
                                model.realImage
                            )
                                .placeholder(R.drawable.ic_device_default)
                                .into(ivDevice1)
                        } else {
                            ivDevice1.setImageResource(R.drawable.ic_device_default)
                        }
                        ivDevice1.visibility = View.VISIBLE
                    }
                    1 -> {
                        if (model != null) {
                            checkLoad(
                                Glide.with(this),
                                model.realImage
                            )
                                .placeholder(R.drawable.ic_device_default)
                                .into(ivDevice2)
                        } else {
                            ivDevice2.setImageResource(R.drawable.ic_device_default)
                        }
                        ivDevice2.visibility = View.VISIBLE
                    }
                    2 -> {
                        if (model != null) {
                            checkLoad(
                                Glide.with(this),
                                model.realImage
                            )
                                .placeholder(R.drawable.ic_device_default)
                                .into(ivDevice3)
                        } else {
                            ivDevice3.setImageResource(R.drawable.ic_device_default)
                        }
                        ivDevice3.visibility = View.VISIBLE
                    }
                    3 -> {
                        if (model != null) {
                            checkLoad(
                                Glide.with(this),
                                model.realImage
                            )
                                .placeholder(R.drawable.ic_device_default)
                                .into(ivDevice4)
                        } else {
                            ivDevice4.setImageResource(R.drawable.ic_device_default)
                        }
                        ivDevice4.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Asks "BleService" for a new scan with data3 set to ScanState.Unpaired. It also hides the
     * Bluetooth hint, so found-device events reach foundDevice again.
     */
    private fun restartScan() {
        lyBluetooth.visibility = View.GONE
        val msg = EventMsg()
        msg.target = "BleService"
        msg.action = Action.BLE_EVENT_START_SCAN
        msg.data3 = ScanState.Unpaired
        EventBus.getDefault().post(msg)
    }

    fun stopScan() {
        // scanning is cleared before the stop request is posted, so dealEvent ignores scan replies
        // from then on and onResume will not restart the search. GatewayHelper.createEventMsg
        // creates the message for "BleService", and setActionAndPost sends it with
        // BLE_EVENT_STOP_SCAN.
        scanning = false
        val msg: EventMsg = GatewayHelper.createEventMsg("BleService")
        UiHelpers.setActionAndPost(msg, Action.BLE_EVENT_STOP_SCAN, msg)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back key: stop the scan, then pop this fragment, returning true to consume the key. Any
        // other key returns false.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopScan()
            popBackStack()
            true
        } else {
            false
        }
    }

    /**
     * Empty DeviceCallbackS callbacks; of the callbacks, only onConfigReady reacts.
     */
    override fun onDeviceEvent(i: Int, mainDevice: MainDevice?, productImg: String?) {

    }

    override fun onShareError(msg: String) {

    }

    override fun onDeviceName(msg: String) {

    }

    /**
     * Presenter callback carrying the add-device configuration. Nothing happens when steps is
     * empty or the model code is unknown, and only the first step is used. For a main-device
     * model, the step flag picks the next fragment class. For other models, "normal" and
     * "bluetooth_normal" lead to sub-device flows; other flags do nothing.
     */
    override fun onConfigReady(info: AddDeviceConfigBean) {
        if (info.steps.isNotEmpty()) {
            val model = GlobalModelUtils.findAndBindModelCode(
                info.modelCode
            )
            val step = info.steps[0]
            if (model != null) {
                if (model.isMainDevice) {
                    var cls: Class<out QMUIFragment>? = null
                    // An unrecognised flag leaves cls null, and nothing is launched.
                    when (step.flag) {
                        "normal" -> cls = AddMainDeviceStepFragment::class.java
                        "scan_config" -> cls = AddWiredMainDeviceFragment::class.java
                        "lan_wifi_select" -> cls = AddMainDeviceConnectionChooseFragment::class.java
                        "smart_config" -> cls = AddMainDeviceFragment::class.java
                        "ap_wifi" -> cls = AddMainDeviceApWifiFragment::class.java
                        "ap_config" -> cls = AddMainDeviceApFragment::class.java
                        "wifi" -> cls = AddMainDeviceWifiFragment::class.java
                        "scan_select" -> cls = AddMainDeviceScanCodeHintFragment::class.java
                        "bluetooth_normal" -> cls = AddSubBleDeviceStepFragment::class.java
                        else -> {}
                    }
                    if (cls != null) {
                        val bundle: Bundle= ViewHelpers.newIntBundle(1, "add_device_branch")
                        GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", info)
                        // need_filter is set only on this main-device path.
                        bundle.putBoolean("need_filter", true)
                        startActivity(QMUIFragmentActivity.intentOf(hostContext,
                            SmartConfigActivity::class.java,
                        cls,
                        bundle
                    ))
                        // Runs after startActivity, so the search stops and its views collapse
                        // while the next screen opens.
                        resetSearchViews()
                    }
                } else {
                    when (step.flag) {
                        "normal" -> if (mid.isNotEmpty()) {
                            val main =Business.getMainDevice(mid)
                            if (main != null) {
                                val bundle: Bundle= ViewHelpers.newIntBundle(1, "add_device_branch")
                                GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", info)
                                bundle.putString("MID", main.mid)
                                bundle.putString("iot_id", main.iotId)
                                startActivity(QMUIFragmentActivity.intentOf(
                                    hostContext,
                                    SmartConfigActivity::class.java,
                                    AddSubDeviceStepFragment::class.java,
                                    bundle
                                ))
                                resetSearchViews()
                            }
                        } else {
                            // Without mid, the candidate gateways are entries of a copied device
                            // list that canAddChild accepts for this model. i stays in place on
                            // removal, so every entry is checked.
                            var deviceList = Business.deviceList.clone() as ArrayList<MainDevice>
                            var i = 0
                            while (i < deviceList.size) {
                                val mainDevice = deviceList[i]
                                if (!GlobalModelUtils.canAddChild(mainDevice, model)) {
                                    deviceList.removeAt(i)
                                } else {
                                    i++
                                }
                            }
                            if (deviceList.isEmpty()) {
                                // No candidate: a hint dialog opens, and its confirm button uses
                                // ChooseRealDeviceAction selector 5.
                                val builder = HintDialog.DialogBuilder(hostContext)
                                builder.setContent(LocaleText.getText(StringKey.ADD_CHILD_NO_GATEWAY_HINT))
                                builder.setConfirmButton(
                                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                    ChooseRealDeviceAction(this, 5)
                                )
                                builder.build(false).show()
                            } else {
                                // Exactly one candidate is used directly if its enabled is null or
                                // not 0 and getMainDevicePanel returns a panel with isTakeOn.
                                // Otherwise a toast shows the gateway-disabled or device-offline
                                // text, and no screen opens.
                                if (deviceList.size == 1) {
                                    val mainDevice = deviceList[0]
                                    if (mainDevice.enabled == null || mainDevice.enabled != 0) {
                                        val panel =
                                            Business.getMainDevicePanel(deviceList, mainDevice.mid)
                                        if (panel != null && panel.isTakeOn) {
                                            try {
                                                // Built by hand with the same keys as the other
                                                // launches, plus the chosen gateway's MID and
                                                // iot_id.
                                                val bundle = Bundle()
                                                bundle.putInt(
                                                    "add_device_branch",
                                                    1
                                                )
                                                bundle.putInt("add_device_step", step.step)
                                                bundle.putParcelable("add_device_config", info)
                                                bundle.putString("MID", mainDevice.mid)
                                                bundle.putString("iot_id", mainDevice.iotId)
                                                startActivity(QMUIFragmentActivity.intentOf(
                                                    hostContext,
                                                    SmartConfigActivity::class.java,
                                                    AddSubDeviceStepFragment::class.java,
                                                    bundle
                                                ))

                                                resetSearchViews()
                                            } catch (e: IndexOutOfBoundsException) {
                                                // An index error during the launch is printed, and
                                                // resetSearchViews is skipped.
                                                e.printStackTrace()
                                            }
                                        } else {
                                            AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                                        }
                                    } else {
                                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                                    }
                                } else {
                                    // Several candidates: ChooseMainDeviceFragment opens with the
                                    // step and config, but with no MID or iot_id.
                                    val bundle: Bundle= ViewHelpers.newIntBundle(1, "add_device_branch")
                                    GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", info)

                                    startActivity(QMUIFragmentActivity.intentOf(
                                        hostContext,
                                        SmartConfigActivity::class.java,
                                        ChooseMainDeviceFragment::class.java,
                                        bundle
                                    ))

                                    resetSearchViews()
                                }
                            }
                        }
                        "bluetooth_normal" -> try {
                            // Bluetooth sub-device: MID is stored even when empty. With mid,
                            // AddSubDeviceStepFragment opens with the main device's iotId, or an
                            // empty iot_id if Business has no such device. Without mid, the list
                            // is filtered as above. No candidate opens
                            // AddSubBleDeviceStepFragment; otherwise BleDeviceAddTypeDialog gets a
                            // DeviceTaskFunction.
                            val bundle = Bundle()
                            bundle.putInt("add_device_branch", 1)
                            bundle.putInt("add_device_step", step.step)
                            bundle.putParcelable(
                                "add_device_config",
                                info
                            )
                            bundle.putString("MID", mid)
                            if (mid.length > 0) {
                                val main = Business.getMainDevice(mid)
                                bundle.putString(
                                    "iot_id",
                                    main?.iotId ?: ""
                                )
                                startActivity(QMUIFragmentActivity.intentOf(
                                    hostContext,
                                    SmartConfigActivity::class.java,
                                    AddSubDeviceStepFragment::class.java,
                                    bundle
                                ))
                            } else {
                                var deviceList =
                                    Business.deviceList.clone() as ArrayList<MainDevice>
                                var i = 0
                                while (i < deviceList.size) {
                                    val mainDevice = deviceList[i]
                                    if (!GlobalModelUtils.canAddChild(mainDevice, model)) {
                                        deviceList.removeAt(i)
                                    } else {
                                        i++
                                    }
                                }
                                if (deviceList.isEmpty()) {
                                    startActivity(
                                        QMUIFragmentActivity.intentOf(
                                            hostContext,
                                            SmartConfigActivity::class.java,
                                            AddSubBleDeviceStepFragment::class.java,
                                            bundle
                                        )
                                    )
                                } else {
                                    val builder = BleDeviceAddTypeDialog.DialogBuilder(hostContext)
                                    builder.setListeners(DeviceTaskFunction(this, bundle, deviceList, step, info, 9))
                                    builder.dialog.show()
                                }
                            }
                            // Runs on every path of this branch, including while the add-type
                            // dialog is still showing.
                            resetSearchViews()
                        } catch (e: IndexOutOfBoundsException) {
                            // An IndexOutOfBoundsException in this branch is printed, and
                            // resetSearchViews is skipped.
                            e.printStackTrace()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onShareReceived(homeShareInfo: DeviceShareInfo) {

    }
}
