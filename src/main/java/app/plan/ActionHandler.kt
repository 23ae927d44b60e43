/*
 * Runs one callback whose behaviour is fixed by the integer kind given at construction, casting
 * the three stored values and the call's argument to the types that kind expects. Kind 0 opens the
 * scene screen for a tapped row, kind 1 saves a version name and moves start-up on, kind 2 toggles
 * a device in a share selection and refreshes that screen, kind 3 passes a plan tap to a listener,
 * kind 5 adds a found device to the home, and every other kind sets a rain-delay date on a plan's
 * port and sends the new parameters. A caller that passes the wrong types for its kind makes a
 * cast throw, and invoke returns Unit in every case.
 */
package app.plan

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import app.device3.AppInitPresenter
import app.device3.DeviceCommandPresenter
import app.device3.AddMainDevicePresenter
import app.device4.DeviceSummary
import com.lorrotor.ralnolix.ui.widget.dialog.VersionUpdateDialog
import app.dialog.DelayDuration
import app.dialog.InfoDialog
import app.format.WrappedCallback
import app.device.FoundDevice
import app.ui.adapter.MultiModeAdapter
import app.ui.adapter.PortPlanAdapter
import app.ui.adapter.PlanViewHolder
import app.ui.adapter.ShareDeviceViewHolder
import app.util2.Logger2
import app.util2.Preference
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.PumpParam
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSelectDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment

/**
 * Shared callback for several screens; [kind] selects which behaviour runs
 * and [first], [second] and [third] hold the values it works on.
 */
class ActionHandler(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Function1<Any?, Any> {

    /**
     * Each branch casts its values and the argument before doing anything else, so a mismatched
     * argument throws before that branch changes any state.
     */
    override fun invoke(it: Any?): Any {
        when (kind) {
            0 -> {
                val b1 = first as SceneListAdapter
                val r2 = second as RowItemHolder
                val b2 = third as SmartSceneQueryResponse
                it as View
                // The position is checked against displayItems because bindingAdapterPosition is
                // -1 (RecyclerView.NO_POSITION) while the holder is not bound, and it can point
                // past the list after a removal; with 3 items, only positions 0 to 2 go on.
                val r1 = b1.displayItems.size
                val pos = r2.bindingAdapterPosition
                if (pos >= 0 && pos < r1) {
                    val helper = b1.clickListener
                    if (helper != null) {
                        r2.bindingAdapterPosition
                        val b3 = helper.host as SpSmartFragment
                        Logger2.logError(b3.logTag, "id=" + b2.id)
                        // The scene id goes inside a nested Bundle stored under the extra "data",
                        // not as a top-level extra, so the receiving activity finds it in that
                        // bundle.
                        val bundle = Bundle()
                        bundle.putInt("id", b2.id)
                        val intent = Intent(b3.getHostContext(), SmartRnActivity::class.java)
                        intent.putExtra("data", bundle)
                        b3.startActivity(intent)
                    }
                }
            }
            1 -> {
                val response = first as UpgradeResponse
                val activity = second as SplashActivity
                @Suppress("UNCHECKED_CAST")
                val preference = third as Preference<String?>
                it as VersionUpdateDialog
                val versionName = response.versionName
                // The value is written through the delegate with the property at index 4 of
                // AppInitPresenter.preferenceProperties, so reordering that array changes which
                // stored value receives the version name.
                val kProp = AppInitPresenter.preferenceProperties[4]
                preference.setValue(kProp, versionName)
                // The agreement check starts only after the version name has been stored.
                val presenter = activity.getPresenter() as AppInitPresenter
                presenter.checkAgreementUpdate()
            }
            2 -> {
                val multiModeAdapter = first as MultiModeAdapter
                val item = second
                val holder = third as ShareDeviceViewHolder
                it as View
                // When selectedData is null the tap is ignored and nothing on the fragment
                // changes.
                val cb = multiModeAdapter.selectedData as WrappedCallback?
                if (cb != null) {
                    val device = item as DeviceSummary
                    // The icon's selected state is read before any change: unselected means this
                    // tap adds the device, selected means it removes it.
                    val isSelected = holder.statusIcon.isSelected()
                    val fragment = cb.target as DeviceShareSelectDeviceFragment
                    val deviceList = fragment.deviceList
                    if (!isSelected) {
                        // The loop stops at the first entry whose newId equals the device's
                        // fullId, and only reaching the end without a match adds a new bean, so
                        // repeated taps cannot add duplicates; the new bean takes the device's
                        // index and mainId, with permission 0.
                        val i = deviceList.iterator()
                        while (true) {
                            if (!i.hasNext()) {
                                deviceList.add(ShareDeviceBean(device.index, mid = device.mainId, permission = 0))
                                break
                            }
                            val next = i.next()
                            val id = (next as ShareDeviceBean).newId
                            if (id == device.fullId) {
                                break
                            }
                        }
                    } else if (!deviceList.isEmpty()) {
                        // Only the first entry whose newId matches is removed, and remIndex stays
                        // -1 when none matches, so the bounds check skips the removal; with newIds
                        // [a, b, c] and fullId b, remIndex is 1 and the list becomes [a, c].
                        val size = deviceList.size
                        var remIndex = -1
                        for (i in 0 until size) {
                            val s = deviceList.get(i) as ShareDeviceBean
                            if (s.newId == device.fullId) {
                                remIndex = i
                                break
                            }
                        }
                        if (remIndex >= 0 && remIndex < deviceList.size) {
                            deviceList.removeAt(remIndex)
                        }
                    }
                    val adapter = fragment.adapter
                    // The adapter's extra list is cleared and rebuilt from deviceList's newIds in
                    // the same order, and then every row is redrawn against it.
                    val deviceIds = adapter.extra as ArrayList<Any?>
                    deviceIds.clear()
                    val i = deviceList.iterator()
                    while (i.hasNext()) {
                        val next = i.next()
                        val id = (next as ShareDeviceBean).newId
                        deviceIds.add(id)
                    }
                    adapter.notifyDataSetChanged()
                    val tvNext = fragment.btnNext
                    // Next is enabled exactly when at least one device is still selected.
                    tvNext.setEnabled(!deviceList.isEmpty())
                }
            }
            3 -> {
                val adapter = first as PortPlanAdapter
                val holder = second as PlanViewHolder
                val plan = third as PlanBeanNew
                it as View
                val planSelectListener = adapter.touchListener
                if (planSelectListener != null) {
                    // The position is read when the tap happens, not when the row is bound, so it
                    // follows moved rows; a -1 from an unbound holder is passed on as it is.
                    val pos = holder.bindingAdapterPosition
                    planSelectListener.onPlanSelected(pos, plan)
                }
            }
            5 -> {
                val fragment = first as AddMainDeviceFragment
                val deviceInfo = second as FoundDevice?
                val location = third as String?
                it as InfoDialog
                // Every listed dialog that is still showing is closed first, whether or not the
                // add goes ahead.
                for (dialog in fragment.dialogs) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                // Nothing is sent once the fragment is no longer attached to its activity.
                if (fragment.isAttachedToActivity()) {
                    synchronized(fragment.filterIotId) {
                        // Only a call that finds filterIotId equal to "" goes on, and it sets
                        // filterIotId to the device's iotId before sending, so a later call sees
                        // that id.
                        if (fragment.filterIotId == "") {
                            fragment.lastFoundDevice = deviceInfo!!
                            // deviceInfo must be non-null on this path, since !! throws otherwise, as it
                            // also does for a missing Business.mHome below.
                            fragment.filterIotId = deviceInfo!!.iotId
                            val presenter = fragment.getPresenter() as AddMainDevicePresenter
                            val mHome = Business.mHome!!
                            val hid = mHome.hid
                            // A null location is sent as an empty string, and iotId and modelName
                            // are read back from lastFoundDevice, which was set to deviceInfo just
                            // above inside the same lock.
                            val locationText = location ?: ""
                            val iotId = fragment.lastFoundDevice!!.iotId
                            val modelName = fragment.lastFoundDevice!!.modelName
                            presenter.addDeviceAtLocation(hid, locationText, iotId, modelName)
                        }
                    }
                }
            }
            else -> {
                // Kind 4 and any other kind not handled above end up in this branch.
                val mainDevice = first as MainDevice
                val plan = second as PlanBeanNew
                // PlanFragment, or its SmartPlus twin SpPlanFragment: only the presenter is used.
                val fragment = third as com.lorrotor.ralnolix.base.BaseMvpFragment<*>
                val duration = it as DelayDuration
                // The DelayDuration constants map by declaration order to a date 1, 2 or 3 days
                // ahead; for example, ordinal 1 gives T4Date.getT4DateAfterDays(2), and any
                // further constant would throw here until it gets its own branch.
                val t4Date = when (duration.ordinal) {
                    0 -> T4Date.getT4DateAfterDays(1)
                    1 -> T4Date.getT4DateAfterDays(2)
                    2 -> T4Date.getT4DateAfterDays(3)
                    else -> throw NoWhenBranchMatchedException()
                }
                // For these thermostat models the port parameters are on the main device itself;
                // any other model code goes to the sub-device at plan.addr.
                when (mainDevice.modelCode) {
                    ProductModels.thermostatHtp149W.modelCode,
                    ProductModels.thermostatHtp159W.modelCode -> {
                        // The port's raw param is parsed as a pump param, its rainDelayDate is
                        // replaced, it is encoded again for the same port and model and written
                        // into mainDevice.copy(), whose param is what gets sent; a null parse
                        // sends nothing.
                        val rawParam = mainDevice.getPortParamByPort(plan.port)
                        val portParam = PumpParam.getPumpPortParam(rawParam, mainDevice.modelCode, plan.port)
                        if (portParam != null) {
                            portParam.rainDelayDate = t4Date
                            val paramByPort = portParam.getPumpParamByPort(plan.port, mainDevice.modelCode)
                            val copy = mainDevice.copy()
                            // The !! throws if getPumpParamByPort returns null.
                            copy.setPortParamByPort(paramByPort!!, plan.port)
                            val presenter = fragment.getPresenter() as DeviceCommandPresenter
                            val mHome = Business.mHome
                            val hid = mHome?.hid ?: ""
                            val mid = plan.MID
                            val iotId = plan.iotId
                            val addr = plan.addr
                            // The chosen duration goes with the param, and a missing home sends an
                            // empty hid, where kind 5 would throw instead.
                            presenter.sendMainDeviceParam(hid, mid, iotId, copy.param, duration)
                        }
                    }
                    ProductModels.thermostatHtv143Wrfe.modelCode,
                    ProductModels.thermostatHtv143WrfeV7.modelCode,
                    ProductModels.thermostatHtv124Lt.modelCode -> {
                        // These are the same steps as the pump branch, but they use
                        // ControllerPortParam's dp parsing and encoding, and the encoded value is
                        // written back without a null check.
                        val rawParam = mainDevice.getPortParamByPort(plan.port)
                        val dpParam = ControllerPortParam.getDpParam(rawParam, mainDevice.modelCode, plan.port)
                        if (dpParam != null) {
                            dpParam.rainDelayDate = t4Date
                            val paramByPort = dpParam.getDpParamByPort(plan.port)
                            val copy = mainDevice.copy()
                            copy.setPortParamByPort(paramByPort, plan.port)
                            val presenter = fragment.getPresenter() as DeviceCommandPresenter
                            val mHome = Business.mHome
                            val hid = mHome?.hid ?: ""
                            val mid = plan.MID
                            val iotId = plan.iotId
                            presenter.sendMainDeviceParam(hid, mid, iotId, copy.param, duration)
                        }
                    }
                    else -> {
                        // If no sub-device exists for plan.MID and plan.addr, this branch sends
                        // nothing.
                        val subDevice = Business.getSubDevice(plan.MID, plan.addr)
                        if (subDevice != null) {
                            val pCode1 = subDevice.pcode
                            val pCode3 = ProductModels.panelHtp115Frf
                            // The HTP115FRF panel param is read at plan.port but parsed and encoded
                            // as port 1, then written back at plan.port. An empty encoding is not
                            // sent.
                            if (pCode1 == pCode3.pCode) {
                                val rawParam = subDevice.getPortParamByPort(plan.port)
                                val mPlanBean = PumpParam.getPumpPortParam(rawParam, subDevice.modelCode, 1)
                                if (mPlanBean != null) {
                                    mPlanBean.rainDelayDate = t4Date
                                    val paramByPort = mPlanBean.getPumpParamByPort(1, subDevice.modelCode)
                                    // A null encoding throws here instead of being skipped.
                                    if (paramByPort!!.length > 0) {
                                        val copy = subDevice.copy()
                                        copy.setPortParam(paramByPort, plan.port)
                                        val presenter = fragment.getPresenter() as DeviceCommandPresenter
                                        val mHome = Business.mHome
                                        val hid = mHome?.hid ?: ""
                                        val mid = plan.MID
                                        val iotId = plan.iotId
                                        val addr = plan.addr
                                        presenter.sendSubDeviceParam(hid, mid, iotId, addr, copy.param, duration)
                                    }
                                }
                            } else {
                                val portParam = subDevice.getPortParamByPort(plan.port)
                                // The same isBleDevice test picks both the parser here and the
                                // encoder below, so a BLE sub-device is parsed and encoded with
                                // its port, and a plain one is handled from the raw string alone.
                                val bParam = if (Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                                    ControllerPortParam.getBlePortParam(portParam, subDevice, plan.port)
                                } else {
                                    ControllerPortParam.getPortParam(portParam)
                                }
                                if (bParam != null) {
                                    bParam.rainDelayDate = t4Date
                                    val isSubParam = if (Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                                        bParam.getBleParamByPort(plan.port)
                                    } else {
                                        bParam.getParamByPort()
                                    }
                                    val copy = subDevice.copy()
                                    // Unlike the panel branch, this writes the encoding back and
                                    // sends it even if it is empty.
                                    copy.setPortParam(isSubParam, plan.port)
                                    val presenter = fragment.getPresenter() as DeviceCommandPresenter
                                    val mHome = Business.mHome
                                    val hid = mHome?.hid ?: ""
                                    val mid = plan.MID
                                    val iotId = plan.iotId
                                    val addr = plan.addr
                                    presenter.sendSubDeviceParam(hid, mid, iotId, addr, copy.param, duration)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Unit is returned for every kind because the class is a Function1 whose result type is
        // Any.
        return Unit
    }
}
