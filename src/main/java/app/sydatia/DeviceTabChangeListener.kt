/*
 * Reacts to tab changes on two device-choosing screens, selected by kind. For kind 0 the tab tag
 * decides which of the five device grids of a ChooseAllDeviceFragment are visible. Any other kind
 * refills a ChooseRealDeviceFragment's productAdapter. It gets either all of productModels or only
 * the models whose product column, looked up in GlobalModelCache, matches the tab tag.
 */
package app.sydatia

import android.view.View
import android.widget.TabHost
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import app.util2.GlobalModelCache
import java.util.ArrayList

class DeviceTabChangeListener(
    val fragment: BaseMvpFragment<*>,
    val kind: Int
) : TabHost.OnTabChangeListener {
    /**
     * p0 is the tag of the newly selected tab.
     */
    override fun onTabChanged(p0: String?) {
        when(kind) {
            0 -> {
                (this.fragment as ChooseAllDeviceFragment).apply {
                    // A tag not listed here matches no branch, so every grid keeps its current
                    // visibility.
                    when (p0) {
                        "tabAll" -> {
                            // "tabAll" shows both the main and sub grids, while "tabGateway"
                            // further down shows the main grid alone.
                            gvMainDevice.visibility = View.VISIBLE
                            gvSubDevice.visibility = View.VISIBLE
                            gvCtrlDevice.visibility = View.GONE
                            gvSensorDevice.visibility = View.GONE
                            gvOthersDevice.visibility = View.GONE
                        }
                        "tabCtrl" -> {
                            gvMainDevice.visibility = View.GONE
                            gvSubDevice.visibility = View.GONE
                            gvCtrlDevice.visibility = View.VISIBLE
                            gvSensorDevice.visibility = View.GONE
                            gvOthersDevice.visibility = View.GONE
                        }
                        "tabSensor" -> {
                            gvMainDevice.visibility = View.GONE
                            gvSubDevice.visibility = View.GONE
                            gvCtrlDevice.visibility = View.GONE
                            gvSensorDevice.visibility = View.VISIBLE
                            gvOthersDevice.visibility = View.GONE
                        }
                        "tabOthers" -> {
                            gvMainDevice.visibility = View.GONE
                            gvSubDevice.visibility = View.GONE
                            gvCtrlDevice.visibility = View.GONE
                            gvSensorDevice.visibility = View.GONE
                            gvOthersDevice.visibility = View.VISIBLE
                        }
                        "tabGateway" -> {
                            gvMainDevice.visibility = View.VISIBLE
                            gvSubDevice.visibility = View.GONE
                            gvCtrlDevice.visibility = View.GONE
                            gvSensorDevice.visibility = View.GONE
                            gvOthersDevice.visibility = View.GONE
                        }
                    }
                }
            }
            else -> {
                (this.fragment as ChooseRealDeviceFragment).apply {
                    if (p0 == "tabAll") {
                        // The adapter is first emptied and then given a new ArrayList copied from
                        // productModels, never productModels itself.
                        productAdapter.setItems(ArrayList<Any>())
                        productAdapter.setItems(ArrayList<Any>(productModels))
                    } else {
                        productAdapter.setItems(ArrayList<Any>())
                        // Keep the models whose product column, or its parent, matches the selected tab
                        val filterList = productModels.filter {
                            // A model is kept when the tag equals its column's id or that column's
                            // parentId. For example, a column with id "A" and parentId "B" appears
                            // under both tab "A" and tab "B".
                            val column = GlobalModelCache
                                .findColumnByCode(it.productColumn)
                            // When no column is found, both sides compare against null, so that
                            // model is dropped for any non-null tag.
                            column?.id == p0 || column?.parentId == p0
                        }.toCollection(ArrayList())
                        productAdapter.setItems(ArrayList<Any>(filterList))
                    }
                    // Runs after both branches, so every tab change scrolls the content back to the top.
                    nsvContent.fullScroll(View.FOCUS_UP)
                }
            }
        }
    }


}
