/*
 * Turns a tap on a panel row of an HCC018FRFFragment into navigation. The constructor's action
 * picks which of the fragment's two panel lists is read, and the panel at the clicked position
 * supplies its identifiers to a Bundle. For sensor rows whose model has a secondary model code,
 * the panel's pCode picks which device fragment DeviceActivity hosts, and the Bundle becomes that
 * fragment's arguments. The listener keeps no state beyond the fragment reference and action, so
 * it reads the fragment's lists again on every click.
 */
package ui.device.hcc018frf

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import app.device2.ProductModels
import app.util2.GlobalModelCache
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * action picks the list: 0 reads controllerPanels and any other value reads sensorPanels, so one
 * class serves both lists.
 */
class ControlPanelItemSelectListener(val fragment: HCC018FRFFragment, val action: Int) : AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // position indexes the chosen list directly, so row order must match list order; a
        // position past the end throws IndexOutOfBoundsException.
        if (action == 0) {
            // A null panel is skipped by the let, so such a row produces an empty Bundle.
            Bundle().also { b ->
                fragment.controllerPanels[position].panel?.let { panel ->
                    b.putString("id", panel.ID)
                    b.putInt("port", panel.port)
                }

            }
        } else {
            Bundle().also { b ->
                fragment.sensorPanels[position].panel?.let { panel ->
                    b.putString("id", panel.ID)
                    b.putInt("port", panel.port)
                    // pCode goes into the arguments, so the opened fragment gets the sensor's
                    // product code along with id and port.
                    b.putInt("pCode", panel.pCode)
                    // Navigation happens only for models that GlobalModelCache reports as having a
                    // secondary model code; other sensor rows open nothing.
                    if (GlobalModelCache.hasSecondaryModelCode(panel.modelCode)) {
                        val pCode = panel.pCode
                        // pCode is compared against the ProductModels entries in order, and a code
                        // matching none of the seven branches opens nothing.
                        if (pCode == ProductModels.sensorHcs005Frf.pCode) {
                            // intentOf builds an Intent for DeviceActivity that hosts the given
                            // fragment class with b as its arguments, launched from the fragment's
                            // host context.
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    SensorFragment::class.java,
                                    b
                                )
                            )
                        } else if (pCode == ProductModels.sensorHcs008Frf.pCode) {
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    HCS008FRFFragment::class.java,
                                    b
                                )
                            )
                        } else if (pCode == ProductModels.sensorHcs021Frf.pCode) {
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    SecondSensorFragment::class.java,
                                    b
                                )
                            )
                        } else if (pCode == ProductModels.sensorHcs666Frf.pCode) {
                            // sensorHcs666Frf and sensorHcs999Frf both open HCS999FRFFragment, so
                            // the two models share one screen.
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    HCS999FRFFragment::class.java,
                                    b
                                )
                            )
                        } else if (pCode == ProductModels.sensorHcs999Frf.pCode) {
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    HCS999FRFFragment::class.java,
                                    b
                                )
                            )
                        } else if (pCode == ProductModels.sensorHcs666RfrP.pCode) {
                            // In the same way, sensorHcs666RfrP and sensorHcs999FrfP both open
                            // HCS999FRF_PFragment.
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    HCS999FRF_PFragment::class.java,
                                    b
                                )
                            )
                        } else if (pCode == ProductModels.sensorHcs999FrfP.pCode) {
                            fragment.startActivity(
                                QMUIFragmentActivity.intentOf(
                                    fragment.hostContext,
                                    DeviceActivity::class.java,
                                    HCS999FRF_PFragment::class.java,
                                    b
                                )
                            )
                        }
                    }

                }

            }
        }
    }


}
