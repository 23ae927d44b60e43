/*
 * Turns a list of device panels into RecyclerView rows by choosing a view type for each panel and
 * a holder builder for each view type. The setters store the caller's list in devicePanels, and
 * refreshPanels copies it into displayedPanels, optionally adding one placeholder item at the end.
 * getItemCount, getItemViewType and onBindViewHolder read only displayedPanels. getItemViewType
 * builds an integer from the panel's device type, model code, pCode and, for some panels, sub
 * device 1 under the panel's mid; onCreateViewHolder maps that integer to a builder and an inflate
 * variant. The layout manager captured in onAttachedToRecyclerView decides grid or list layout for
 * every created holder, so attaching must happen before any holder is created.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble2.ActionDispatcher
import app.device.holder.BasePanelHolder
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.BZ501BHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS003FRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS008FRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.TELROVEXHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS014ARFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS015ARFPlusHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS016ARFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS021FRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS027ARFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS044FRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS048BHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS0528ARFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS0530THOHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS596WBHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HCS701BHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HIC1200LTHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HIC406BHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTP115FRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTP149WHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTP159WHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV103FRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV124BHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV124LTHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HTV143WRFEHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HWG004WRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HWG040WRFHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.HWS578WRFV6HolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.MainViewHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.MultiZoneIrrigatorHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.PowerStationHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.SubViewHolderBuilder
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.WeatherStationViewHolderBuilder

/**
 * RecyclerView adapter that shows device panels, optionally followed by an "add" placeholder item.
 */
class DevicePanelAdapter(
    val context: Context,
    list: ArrayList<DevicePanel>,
    val isEditable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var spanHelper: DevicePanelListener? = null
    /**
     * Set only in onAttachedToRecyclerView and read in onCreateViewHolder. It stays uninitialized
     * if the RecyclerView had no layout manager when the adapter was attached, and creating a
     * holder then throws.
     */
    lateinit var mLayoutManager: RecyclerView.LayoutManager
    /**
     * Read only by refreshPanels. setDevicePanelsWithPlaceholder changes it, while setDevicePanels
     * leaves it as it was.
     */
    var showPlaceholder = false
    /**
     * Source list. The setters replace this reference with the caller's own list when that list is
     * non-empty, so later changes the caller makes to it appear at the next refreshPanels.
     */
    var devicePanels: ArrayList<DevicePanel> = list

    /**
     * The rows actually shown: devicePanels plus the optional placeholder. It starts empty, so a
     * list passed to the constructor is not shown until refreshPanels or a setter runs.
     */
    val displayedPanels: ArrayList<DevicePanel> = ArrayList()

    override fun getItemCount(): Int {
        return displayedPanels.size
    }

    /**
     * Derives the view type in three tiers. Device type 0 panels are classified by the cached
     * model's panelId, then by pCode, then by their own modelCode, then by the pCode of sub device
     * 1 under the same mid. Panels whose modelCode has a secondary model code get fixed numbers or
     * their own pCode. All other panels get -3 for the placeholder and -2 otherwise. Every value
     * returned here is handled by a case or by the else rule in onCreateViewHolder.
     */
    override fun getItemViewType(adapterPos: Int): Int {
        val devicePanel = displayedPanels[adapterPos]
        if (devicePanel.getDeviceType() == 0) {
            // An unsupported model code skips this whole block and falls through to the -1 return.
            // onCreateViewHolder inflates -1 with the main builder and InflateFunction 22.
            if (ProductModels.isSupportedModelCode(devicePanel.modelCode)) {
                val modelCode =
                    GlobalModelCache.utils.findAndBindModelCode(devicePanel.modelCode)
                // panelId is null when the cache finds no model, and the isModelCode checks below
                // then receive null.
                val panelId = modelCode?.panelId

                // Tested before all other panelId checks, so a panel matching this model returns
                // 339 even if a later test would also match.
                if (ViewHelpers.isModelCode(ProductModels.hic1200Lt, panelId)) {
                    return 339
                }

                return if (ViewHelpers.isModelCode(ProductModels.hcs044Frf, panelId)) {
                    81
                } else if (ViewHelpers.isModelCode(ProductModels.hcs596WbVariant334, panelId)) {
                    334
                } else if (ViewHelpers.isModelCode(ProductModels.hcs596WbVariant381, panelId)) {
                    381
                } else if (ViewHelpers.isModelCode(ProductModels.hcs596WbVariant384, panelId)) {
                    384
                } else if (devicePanel.pCode == ProductModels.hwg040Wrf.pCode) {
                    3
                } else if (devicePanel.pCode == ProductModels.hcs596Wb.pCode) {
                    74
                }  else if (devicePanel.modelCode == ProductModels.selfTypedModel1.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel2.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel3.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel4.modelCode
                    || devicePanel.modelCode == ProductModels.hwg040Wrf.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel5.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel6.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel7.modelCode
                    || devicePanel.modelCode == ProductModels.selfTypedModel8.modelCode
                ) {
                    // These models use their own model code as view type
                    devicePanel.modelCode
                } else {
                    // Reached only when no earlier check matched, so the row type follows sub
                    // device 1 registered under the panel's mid. With no such sub device, pCode is
                    // null, no comparison matches and the result is 1.
                    val subDevice =
                        Business.getSubDevice(devicePanel.panelId.mid, 1)
                    val pCode = subDevice?.pcode
                    if (pCode == ProductModels.weatherStation.pCode
                        || pCode == ProductModels.weatherStationAlt.pCode
                    ) {
                        77
                    } else if (pCode == ProductModels.hwg004Wrf.pCode) {
                        267
                    } else if (pCode == ProductModels.powerStation.pCode) {
                        266
                    } else if (pCode == ProductModels.multiZoneIrrigator.pCode) {
                        // An irrigator pCode with any other model code gives -1, the same type an
                        // unsupported panel gets.
                        if (ProductModels.isHic1200WPanel(subDevice?.modelCode)
                            || subDevice?.modelCode == ProductModels.multiZoneIrrigator.modelCode
                            || subDevice?.modelCode == ProductModels.multiZoneIrrigatorSecond.modelCode
                            || subDevice?.modelCode == ProductModels.multiZoneIrrigatorThird.modelCode
                        ) {
                            278
                        } else {
                            -1
                        }
                    } else {
                        // Example: a supported panel with no matching panelId, pCode or modelCode,
                        // whose sub device has an unlisted pCode, returns 1. onCreateViewHolder
                        // builds it with the main builder and InflateFunction 10.
                        1
                    }
                }
            }
            return -1
        } else if (GlobalModelCache.utils.hasSecondaryModelCode(devicePanel.modelCode)) {
            if (devicePanel.modelCode == ProductModels.hcs0528Arf.modelCode
                || devicePanel.modelCode == ProductModels.hcs0528ArfAlt.modelCode
            ) {
                return 268
            } else if (devicePanel.modelCode == ProductModels.hcs015ArfPlus.modelCode) {
                return 999
            } else {
                return if (devicePanel.modelCode == ProductModels.hcs048B.modelCode) {
                    283
                } else {
                    // The raw pCode becomes the view type. If onCreateViewHolder has no case for
                    // it, values below 31 get the main builder and all others get the sub builder.
                    devicePanel.pCode
                }
            }
        } else {
            // Placeholder panels carry address -1
            return if (devicePanel.panelId.addr == -1) {
                -3
            } else {
                -2
            }
        }
    }

    /**
     * The layout manager is read once, at attach time. Calling setLayoutManager on the
     * RecyclerView later does not update mLayoutManager, so holders created afterwards keep the
     * old grid or list choice.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager?.let {
            mLayoutManager = it
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val devicePanel = displayedPanels[position]
        // Panel holders bind themselves. Only the placeholder holder is filled here, with a title
        // chosen from the main device of the placeholder's mid.
        if (holder is BasePanelHolder) {
            // The constructor's isEditable is passed unchanged to every panel holder that is
            // bound.
            holder.bindPanel(devicePanel, isEditable)
        } else if (holder is ImportantViewHolder) {
            val mid = devicePanel.panelId.mid
            val mainDevice = Business.getMainDevice(mid)

            // A missing main device makes the lookup use model code 0.
            val currentModelCode = GlobalModelCache.utils.findAndBindModelCode(mainDevice?.modelCode ?: 0)

            // Main devices that pass isHic1200LtPanel or isHic1200WPanel always read add-sensor,
            // before the cached model is consulted.
            holder.titleText.text = if (ProductModels.isHic1200LtPanel(mainDevice?.modelCode) || ProductModels.isHic1200WPanel(mainDevice?.modelCode)) {
               LocaleText.getText(StringKey.ADD_SENSOR)
            } else {
                // A cached model whose default sub device list is null or empty reads add-device.
                if (currentModelCode != null && (currentModelCode.defaultSubDevice == null || currentModelCode.defaultSubDevice?.isEmpty() == true)) {
                    LocaleText.getText(StringKey.ADD_DEVICE)
                } else {
                    // Otherwise the first default sub device decides. The three irrigator model
                    // codes give add-sensor. A null code gives add-device, which covers an unknown
                    // model because the whole safe-call chain is then null. Any other code also
                    // gives add-device.
                    if (currentModelCode?.defaultSubDevice?.get(0)?.modelCode == ProductModels.multiZoneIrrigator.modelCode) {
                        LocaleText.getText(StringKey.ADD_SENSOR)
                    } else if (currentModelCode?.defaultSubDevice?.get(0)?.modelCode == ProductModels.multiZoneIrrigatorThird.modelCode) {
                        LocaleText.getText(StringKey.ADD_SENSOR)
                    } else if (currentModelCode?.defaultSubDevice?.get(0)?.modelCode == null) {
                        LocaleText.getText(StringKey.ADD_DEVICE)
                    } else if (currentModelCode?.defaultSubDevice?.get(0)?.modelCode == ProductModels.multiZoneIrrigatorSecond.modelCode) {
                        LocaleText.getText(StringKey.ADD_SENSOR)
                    } else {
                        LocaleText.getText(StringKey.ADD_DEVICE)
                    }
                }
            }
        }
        // Every row, whether placeholder or panel, gets the same kind of click dispatcher, which
        // carries this adapter and the holder.
        ViewUtils.setOnClick(
            holder.itemView,
            ActionDispatcher(
                10,
                this,
                holder
            )
        )
    }

    /**
     * Maps each view type from getItemViewType to a holder builder. The builder receives flag and
     * an inflate function with a variant number, and creates the holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        // Builders pick their layout variant from this: 1 for a grid, 0 for any other
        // layout manager.
        val flag = if (mLayoutManager is GridLayoutManager) 1 else 0

        // Several types share one builder with different inflate arguments; for example, 31, 32,
        // 37 and 38 all use HTV103FRFHolderBuilder with different variants. Types 74, 334, 381 and
        // 384 reach HCS596WBHolderBuilder with identical arguments.
        return when (itemType) {
            -3 -> ImportantViewHolder(
                layoutInflater.inflate(
                    2131493204,
                    viewGroup,
                    false
                )
            )

            -2 -> SubViewHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(23, layoutInflater, viewGroup)
            )

            -1 -> MainViewHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(22, layoutInflater, viewGroup)
            )

            1 -> MainViewHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(10, layoutInflater, viewGroup)
            )

            3 -> HWG040WRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(2, layoutInflater, viewGroup)
            )

            31 -> HTV103FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    6,
                    layoutInflater,
                    viewGroup
                )
            )

            32 -> HTV103FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    8,
                    layoutInflater,
                    viewGroup
                )
            )

            33 -> HTP115FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    10,
                    layoutInflater,
                    viewGroup
                )
            )

            35 -> HCS003FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(4, layoutInflater, viewGroup)
            )

            37 -> HTV103FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    11,
                    layoutInflater,
                    viewGroup
                )
            )

            38 -> HTV103FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(0, layoutInflater, viewGroup)
            )

            39 -> HTV124BHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    7,
                    layoutInflater,
                    viewGroup
                )
            )

            40 -> HIC406BHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(1, layoutInflater, viewGroup)
            )

            41 -> HTV124BHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    9,
                    layoutInflater,
                    viewGroup
                )
            )

            44, 47 -> BZ501BHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(3, layoutInflater, viewGroup)
            )

            71 -> HCS021FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(5, layoutInflater, viewGroup)
            )

            72 -> HCS021FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(6, layoutInflater, viewGroup)
            )

            73 -> HCS701BHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(7, layoutInflater, viewGroup)
            )

            74 -> HCS596WBHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(8, layoutInflater, viewGroup)
            )

            75 -> HCS014ARFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(9, layoutInflater, viewGroup)
            )

            77 -> WeatherStationViewHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(14, layoutInflater, viewGroup)
            )

            80 -> HCS008FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(15, layoutInflater, viewGroup)
            )

            81 -> HCS044FRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(17, layoutInflater, viewGroup)
            )

            86 -> HCS014ARFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(12, layoutInflater, viewGroup)
            )

            87 -> TELROVEXHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(13, layoutInflater, viewGroup)
            )

            89 -> HCS0530THOHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(18, layoutInflater, viewGroup)
            )

            90 -> HCS027ARFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(19, layoutInflater, viewGroup)
            )

            91 -> HCS016ARFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(20, layoutInflater, viewGroup)
            )

            266 -> PowerStationHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(29, layoutInflater, viewGroup)
            )

            267 -> HWG004WRFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(26, layoutInflater, viewGroup)
            )

            268 -> HCS0528ARFHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(11, layoutInflater, viewGroup)
            )

            278 -> MultiZoneIrrigatorHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(0, layoutInflater, viewGroup)
            )

            283 -> HCS048BHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(16, layoutInflater, viewGroup)
            )

            311, 399 -> HTV143WRFEHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(4, layoutInflater, viewGroup)
            )

            313 -> HTP149WHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(5, layoutInflater, viewGroup)
            )

            318 -> HTV124LTHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(2, layoutInflater, viewGroup)
            )

            999 -> HCS015ARFPlusHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(24, layoutInflater, viewGroup)
            )

            330, 331, 395 -> HWS578WRFV6HolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    3,
                    layoutInflater,
                    viewGroup
                )
            )

            334, 381, 384 -> HCS596WBHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(8, layoutInflater, viewGroup)
            )

            339 -> HIC1200LTHolderBuilder(context).createViewHolder(
                flag,
                InflateFunctionAlt(
                    1,
                    layoutInflater,
                    viewGroup
                )
            )

            354 -> HTP159WHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(21, layoutInflater, viewGroup)
            )

            else -> if (itemType == 77) {
                MainViewHolderBuilder(context).createViewHolder(
                    flag,
                    InflateFunction(25, layoutInflater, viewGroup)
                )
            } else if (itemType < 31) {
                // Example: an unlisted pCode of 20 from the secondary tier is built by the main
                // builder with variant 27, while an unlisted 50 gets the sub builder with variant
                // 28.
                MainViewHolderBuilder(context).createViewHolder(
                    flag,
                    InflateFunction(27, layoutInflater, viewGroup)
                )
            } else SubViewHolderBuilder(context).createViewHolder(
                flag,
                InflateFunction(28, layoutInflater, viewGroup)
            )
        }
    }

    /**
     * Rebuilds displayedPanels from devicePanels. When showPlaceholder is set, it appends an item
     * whose ID is parentMid followed by "_-1" and whose addr is -1. It does not notify the
     * RecyclerView; both setters call notifyDataSetChanged after it. A null parentMid gives the ID
     * "null_-1".
     */
    fun refreshPanels(parentMid: String?) {
        displayedPanels.clear()
        displayedPanels.addAll(devicePanels)
        if (showPlaceholder) {
            // Created by reflection, so DevicePanel needs an accessible no-argument constructor.
            // Only ID and addr are set on it here.
            val instance = DevicePanel::class.java.newInstance()
            instance.ID = parentMid + "_-1"
            instance.addr = -1
            displayedPanels.add(instance)
        }
    }

    /**
     * Returns, in display order, the displayed panels under MID that have a nonzero port and a
     * pCode above 30. An empty MID returns an empty list without scanning. The list is new, but
     * its elements are the adapter's own panel objects.
     */
    fun getPanelsForMid(MID: String): ArrayList<DevicePanel> {
        val panelList = ArrayList<DevicePanel>()
        if (MID.length > 0) {
            for (i in displayedPanels.indices) {
                val devicePanel = displayedPanels[i]
                if (devicePanel.port != 0) {
                    if (devicePanel.pCode > 30 && devicePanel.panelId.mid == MID) {
                        panelList.add(devicePanel)
                    }
                }
            }
        }
        return panelList
    }

    /**
     * An empty argument leaves the adapter on its own list, now cleared, rather than adopting the
     * argument. In both cases the current showPlaceholder is kept. Example: an empty list with
     * showPlaceholder true leaves a single placeholder row.
     */
    fun setDevicePanels(mid: String, devicePanels: ArrayList<DevicePanel>) {
        // Clearing comes first so that an empty argument still empties what is shown.
        this.devicePanels.clear()
        if (devicePanels.isNotEmpty()) {
            this.devicePanels = devicePanels
        }
        refreshPanels(mid)
        // Rebinds the whole list, since no item-level change is reported.
        notifyDataSetChanged()
    }

    /**
     * Works like setDevicePanels but also sets showPlaceholder before the rebuild, so the
     * placeholder is added or removed in the same refresh and notify.
     */
    fun setDevicePanelsWithPlaceholder(
        showPlaceholder: Boolean, mid: String, devicePanels: ArrayList<DevicePanel>
    ) {
        this.devicePanels.clear()
        if (devicePanels.isNotEmpty()) {
            this.devicePanels = devicePanels
        }
        this.showPlaceholder = showPlaceholder
        refreshPanels(mid)
        notifyDataSetChanged()
    }
}
