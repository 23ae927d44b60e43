/*
 * Lets a user choose which info panels of the current home are shown, in what order, and whether
 * weather is shown. initData splits the panels into selected and unselected lists using the home's
 * infoParamIds. It then restores the selected order from a per-home, per-user preference and
 * records that order as a comma-joined id string. hasUnsavedChanges compares the live state with
 * that string, the weather preference and the touched-panel list, and saveSettings writes both
 * preferences before sending the order to the server. initData assigns the views and adapters that
 * initView and onResume use, so it must run first.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.base.InfoSettingsView
import app.device3.RalnolixPresenterOne
import app.device3.SwitchConsumer3
import app.dialog.ActionCallback
import app.dispatch2.TaggedDelegate
import app.dispatch9.ActionDispatcher
import app.hash.DeviceViewHelper
import app.gateway.ViewHelpers
import app.plan.ItemTouchCallback
import app.plan.ModuleTouchHelper
import app.plan.PanelAdapter
import app.plan.PanelListType
import app.sensor.actions.TouchFeedbackListener
import app.text2.SpInfoSettingsClickHandler
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.widget.HGImageButton
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.swmansion.rnscreens.RequestResultHandler
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SpInfoSettingsFragment : BaseMvpFragment<RalnolixPresenterOne>(), InfoSettingsView {

    /**
     * Every info panel of the home, replaced in initData; selectedPanels and unselectedPanels
     * split it by infoParamIds and back the two adapters.
     */
    var allPanels = ArrayList<DevicePanel>()
    var selectedPanels = ArrayList<DevicePanel>()
    val unselectedPanels = ArrayList<DevicePanel>()
    /**
     * Panels toggled through togglePanelSelection, matched by ID and port; a panel toggled twice
     * drops out again.
     */
    val touchedPanels = ArrayList<DevicePanel>()
    /**
     * Comma-joined newIds of the selected panels in display order, stored under a key built from
     * the share target, home id and user id, so each user and home keep their own order.
     */
    var sortStr: String by Preference(
        DeviceViewHelper.concatFive(Business.SHARE_TARGET, "_info_sort_", Business.mHome?.hid, "_", Business.UID),
        ""
    )
    /**
     * True when weather is hidden; the checkbox shows the inverse, so checked means weather is
     * shown.
     */
    var hideWeather: Boolean by Preference(
        DeviceViewHelper.concatFive(Business.SHARE_TARGET, "_hide_weather_", Business.mHome?.hid, "_", Business.UID),
        false
    )

    var isAdmin = false
    /**
     * Set by togglePanelSelection; true only while touchedPanels is non-empty after a non-null
     * toggle.
     */
    var hasTouchedPanels = false
    lateinit var selectAdapter: PanelAdapter
    lateinit var unSelectAdapter: PanelAdapter
    lateinit var panelTouchHelper: ModuleTouchHelper
    lateinit var btnBack: HGImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var tvDisplayTitle: TextView
    lateinit var cbDisplay: CheckBox
    lateinit var llDevice: LinearLayout
    lateinit var clvSelected: RecyclerView
    lateinit var tvUnselected: TextView
    lateinit var clvUnselected: RecyclerView
    lateinit var llNoInfo: LinearLayout
    lateinit var tvHint: TextView
    /**
     * Order string captured in initData, the baseline that hasUnsavedChanges compares against.
     */
    var initialInfoParam = ""

    override fun getLayoutId(): Int = R.layout.fragment_info_settings

    /**
     * Back is always consumed: with no pending change the fragment pops, otherwise a dialog offers
     * discard (handler code 0) or save (code 1); any other key returns false and is not handled
     * here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasUnsavedChanges()) {
                popBackStack()
            } else {
                DialogBuilder(hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), SpInfoSettingsClickHandler(this@SpInfoSettingsFragment, 0))
                    setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), SpInfoSettingsClickHandler(this@SpInfoSettingsFragment, 1))
                    create(false).show()
                }
            }
            return true
        }
        return false
    }

    override fun initView() {
        ViewUtils.onClick(btnBack, SpInfoSettingsClickHandler(this, 2))
        ViewUtils.onClick(btnSave, SpInfoSettingsClickHandler(this, 3))
        cbDisplay.setOnTouchListener(TouchFeedbackListener(this, 23))
        // Non-admins get no adapter listeners; the drag helper in initData is likewise attached
        // only for admins.
        if (!isAdmin) return
        selectAdapter.listener = TaggedDelegate(this, 24)
        unSelectAdapter.listener = ActionDispatcher(this, 26)
    }

    override fun onResume() {
        super.onResume()
        presenter.mView = this
        // Re-syncs the checkbox with the stored preference on every resume.
        cbDisplay.isChecked = !hideWeather
    }

    override fun initData() {
        presenter = RalnolixPresenterOne().apply { mView = this@SpInfoSettingsFragment }
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)
        val rlDisplay: RelativeLayout = requireView().findViewById(R.id.rl_display)
        tvDisplayTitle = requireView().findViewById(R.id.tv_display_title)
        cbDisplay = requireView().findViewById(R.id.cb_display)
        llDevice = requireView().findViewById(R.id.ll_device)
        clvSelected = requireView().findViewById(R.id.clv_selected)
        tvUnselected = requireView().findViewById(R.id.tv_unselected)
        clvUnselected = requireView().findViewById(R.id.clv_unselected)
        llNoInfo = requireView().findViewById(R.id.ll_no_info)
        tvHint = requireView().findViewById(R.id.tv_hint)
        tvTitle.text = LocaleText.getText(StringKey.INFO_DISPLAY)
        tvDisplayTitle.text = LocaleText.getText(StringKey.WEATHER_INFORMATION)
        tvHint.text = LocaleText.getText(StringKey.NO_INFORMATION)
        tvUnselected.text = LocaleText.getText(StringKey.ROOM_SETTINGS_UNSELECTED)
        // Admin if the user owns the home or has rightCode 1; with no current home this is false.
        isAdmin = Business.mHome?.let { it.owner == 1 || it.rightCode == 1 } ?: false
        allPanels = Business.getAllInfoPanels()
        val infoParamIds = Business.mHome?.infoParamIds ?: arrayListOf()
        selectedPanels.clear()
        unselectedPanels.clear()
        // Each panel lands in exactly one list, depending on whether its newId is in the home's
        // infoParamIds.
        for (panel in allPanels) {
            if (infoParamIds.contains(panel.newId)) selectedPanels.add(panel) else unselectedPanels.add(panel)
        }
        // Restore the saved order of the selected panels; panels missing from it go last
        selectedPanels = if (selectedPanels.isNotEmpty()) {
            val mutableSelected = ArrayList(selectedPanels)
            val mutableAll = ViewHelpers.copyToArrayList(sortStr.split(","))
            if (mutableAll.isEmpty()) mutableSelected else {
                val ordered = ArrayList<DevicePanel>()
                // Each saved id pulls every selected panel with that newId, in saved order; e.g.
                // selected [A,B,C] with saved C,A gives [C,A] here and [C,A,B] after addAll. Saved
                // ids that match no selected panel are skipped.
                mutableAll.forEach { sortedId ->
                    var i = 0
                    while (i < mutableSelected.size) {
                        if (sortedId == mutableSelected[i].newId) {
                            ordered.add(mutableSelected[i])
                            // removeAt without advancing i, so the element that shifts into
                            // position i is still checked.
                            mutableSelected.removeAt(i)
                        } else {
                            i++
                        }
                    }
                }
                ordered.addAll(mutableSelected)
                ordered
            }
        } else {
            ArrayList()
        }
        // Joins the ids with commas, the last one added without a separator; saveSettings and
        // hasUnsavedChanges build the same form, so the strings compare directly.
        var initSortStr = ""
        selectedPanels.forEachIndexed { index, panel ->
            initSortStr = if (index == selectedPanels.size - 1) {
                ViewUtils.concatStrings(initSortStr, panel.newId)
            } else {
                DeviceViewHelper.concatThree(initSortStr, panel.newId, ",")
            }
        }
        initialInfoParam = initSortStr
        // With no info panels at all, the empty-state view replaces the lists.
        if (allPanels.isEmpty()) {
            llNoInfo.visibility = View.VISIBLE
            llDevice.visibility = View.GONE
        } else {
            llDevice.visibility = View.VISIBLE
            llNoInfo.visibility = View.GONE
        }
        selectAdapter = PanelAdapter(hostContext, selectedPanels, PanelListType.TYPE_SELECTED, isAdmin)
        unSelectAdapter = PanelAdapter(hostContext, unselectedPanels, PanelListType.TYPE_UNSELECT, isAdmin)
        clvSelected.adapter = selectAdapter
        clvSelected.layoutManager = LinearLayoutManager(hostContext)
        clvUnselected.adapter = unSelectAdapter
        clvUnselected.layoutManager = LinearLayoutManager(hostContext)
        if (isAdmin) {
            // Drag reordering is attached to the selected list only.
            panelTouchHelper = ModuleTouchHelper(ItemTouchCallback(0).apply { fragment = this@SpInfoSettingsFragment })
            panelTouchHelper.attachToRecyclerView(clvSelected)
        }
        // A null toggle resets hasTouchedPanels to false and leaves touchedPanels as it is.
        togglePanelSelection(null)
    }

    /**
     * Rebuilds the order string from the live selected list and reports a change when any panel is
     * touched, the checkbox disagrees with the stored hideWeather, or the order differs from
     * initialInfoParam.
     */
    fun hasUnsavedChanges(): Boolean {
        var sortStr = ""
        selectedPanels.forEachIndexed { index, panel ->
            sortStr = if (index == selectedPanels.size - 1) {
                ViewUtils.concatStrings(sortStr, panel.newId)
            } else {
                DeviceViewHelper.concatThree(sortStr, panel.newId, ",")
            }
        }
        return hasTouchedPanels || hideWeather != !cbDisplay.isChecked || initialInfoParam != sortStr
    }

    fun saveSettings() {
        var sortStr = ""
        selectedPanels.forEachIndexed { index, panel ->
            sortStr = if (index == selectedPanels.size - 1) {
                ViewUtils.concatStrings(sortStr, panel.newId)
            } else {
                DeviceViewHelper.concatThree(sortStr, panel.newId, ",")
            }
        }
        // Both preferences are written before the check below, so the weather comparison then
        // always matches. Only touched panels or a changed order send the request; a weather-only
        // change just pops.
        this.sortStr = sortStr
        hideWeather = !cbDisplay.isChecked
        if (hasUnsavedChanges()) {
            presenter.mView?.showLoadingDialog(true)
            // The request body is JSON with the home id and the new order string under infoParam.
            val body = JSONObject().apply {
                put("hid", Business.mHome?.hid)
                put("infoParam", sortStr)
            }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // The call is bound to the view through bindAutoDispose; success and error go to
            // separate consumers, and the success handler receives the order string.
            presenter.ralnolixClient.setHome(body).configuration().`as`(presenter.mView!!.bindAutoDispose()).subscribe(
                SwitchConsumer3(26, RequestResultHandler(20, presenter, sortStr)),
                SwitchConsumer3(27, ActionCallback(presenter, 21))
            )
        } else {
            popBackStack()
        }
    }

    /**
     * Toggles panel in touchedPanels: every entry with the same ID and port is removed, and if
     * none matched the panel is added. E.g. toggling P gives [P] and hasTouchedPanels true;
     * toggling P again empties the list and sets it false.
     */
    fun togglePanelSelection(panel: DevicePanel?) {
        var isReselect = true
        if (panel != null) {
            var i = 0
            while (i < touchedPanels.size) {
                if (touchedPanels[i].ID == panel.ID && touchedPanels[i].port == panel.port) {
                    touchedPanels.removeAt(i)
                    isReselect = false
                } else {
                    i++
                }
            }
            if (isReselect) touchedPanels.add(panel)
        }
        hasTouchedPanels = panel != null && touchedPanels.isNotEmpty()
    }

    companion object
}
