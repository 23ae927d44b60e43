/*
 * Runs one of many unrelated UI, service and network actions behind a single Function1 callback,
 * picked by the integer kind fixed at construction. The owner is the object the action works on,
 * such as a service, adapter, fragment or presenter, and argument is a value captured when the
 * callback was built. The value passed to invoke is read only by kinds 0 to 3 and 16, as a network
 * Optional, a byte array or a dialog. Several branches chain into more callbacks: kind 9 shows a
 * confirm dialog whose button runs a fresh dispatcher of kind 6, and the request branches
 * subscribe consumer objects built from their own kind numbers. Each kind from 0 to 19 has its own
 * branch, and any other kind falls through to the device-share deletion.
 */
package app.ble2

import android.content.ComponentName
import app.mvp.ViewRef
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.PopupWindow
import app.bus.ActionDispatcher as DeviceDeleteListener
import org.greenrobot.eventbus.EventBus
import app.callbacks.FragmentCallbacks
import app.database.DeviceDbManager
import app.device2.ProductModels
import app.device3.SpDeviceManagerPresenter
import app.device3.ClientPresenter
import app.device3.AddMainDevicePresenter
import app.device3.ShareInfoHandler as DeviceRequestCallback
import app.device3.FunctionConsumer
import app.device3.RalnolixPresenterSix
import app.device3.RalnolixRequestHandler
import app.device3.ScanPresenter
import app.device3.SceneListCallback
import app.device3.ShareInfoCallback
import app.device3.SwitchConsumer
import app.device4.DeviceSummary
import app.dialog.InfoDialog
import app.dialog.ActionCallback as PresenterErrorHandler
import app.dialog.WifiConnectingDialog
import app.gateway.ViewHelpers
import app.handler.DeleteConfirmAction
import app.listener.BindInfoClickAction
import app.message.EventPoster
import app.plan.DeviceListAdapter
import app.plan.DeviceSummaryAdapter
import app.plan.HeaderViewHolder
import app.plan.SceneLogBean
import app.action.ActionDispatcher as SceneIdCallback
import app.ui.adapter.ModuleViewHolder
import app.ui.adapter.DevicePanelAdapter
import app.ui.adapter.ExtendedViewHolder
import app.ui.adapter.ModuleListAdapter
import app.ui.adapter.ModuleListAdapter2
import app.ui.adapter.ThemedTitleHolder
import app.ui.adapter.WifiListAdapter
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.constant.ProductModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.service.BleService
import com.lorrotor.ralnolix.service.HeartbeatService
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.adapter.SpSmartLogsAdapter
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartLogsFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartManageFragment
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindInfoFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.swmansion.rnscreens.RequestResultHandler
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import ui.refresh.ViewHolderCallback

/**
 * Shared callback that runs one of several click or response actions, selected by [kind].
 */
class ActionDispatcher(
    val kind: Int,
    val owner: Any?,
    val argument: Any?,
) : Function1<Any?, Any?> {
    /**
     * Casts owner, argument and value to the types the chosen branch expects, so a dispatcher
     * built with a mismatched kind fails with a ClassCastException at the first cast rather than
     * doing nothing.
     */
    override fun invoke(value: Any?): Any? {
        // Kinds 0 to 19 are matched explicitly; every other integer, including negatives and 20 or
        // above, runs the else branch that deletes a device share.
        when (this.kind) {
            // Handles a successful parameter-reset response for a main device and decides between
            // a light fragment refresh and a full home reload.
            0 -> {
                val service = owner as BleService
                val bleDevice = argument as MainDevice
                val optional = value as Optional<*>
                // The Optional must hold a ParamVerResponse; get() is called without a presence
                // check.
                val response = optional.get() as ParamVerResponse
                Logger2.logError(
                    service.tag,
                    "resetParam suc",
                )
                val business = Business
                val home = business.mHome
                val createEventMsg: EventMsg
                val updateHome: Action
                if (home != null) {
                    val homeVersion = home.homeVersion
                    // The server's home version is expected to be exactly one ahead of the local
                    // copy when this reset was the only change since the last sync.
                    val expected = response.homeVersion - 1L
                    // Example: local homeVersion 5 and response homeVersion 6 gives expected 5, so
                    // the reset is applied locally; a local 4, or a null local version, takes the
                    // else path and reloads the whole home.
                    if (homeVersion != null && homeVersion == expected) {
                        if (response.paramVersion != null) {
                            bleDevice.paramVersion = response.paramVersion
                        }
                        // The device is stored and updated in Business before the home version is
                        // bumped, and the home is then saved from Business.mHome so the stored
                        // copy carries the new version.
                        app.support.AppUtils.saveMainDevice(bleDevice)
                        business.updateMainDevice(bleDevice)
                        business.updateCurrentHomeParamVer(response.homeVersion)
                        business.mHome?.let {
                            app.support.AppUtils.saveHome(it)
                        }
                        // The local data is already current here, so only the home fragment is
                        // asked to redraw.
                        createEventMsg = ViewHelpers.newModeMessage("multi")
                        updateHome = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        // The versions have drifted apart or there is no home at all, so the home
                        // fragment is told to fetch everything again.
                        createEventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        updateHome = Action.UPDATE_HOME
                    }
                } else {
                    createEventMsg = GatewayHelper.createEventMsg("HomeFragment")
                    updateHome = Action.UPDATE_HOME
                }
                // The same message object is passed as both the first and third argument, with the
                // action chosen above in between.
                EventPoster.post(
                    createEventMsg,
                    updateHome,
                    createEventMsg,
                )
            }
            // Deletes the batch of BLE device events held in the Ref and then reruns the
            // EventSubmitter, which makes this a repeating upload loop for that submitter.
            1 -> {
                val info = owner as EventSubmitter
                val pendingList = argument as Ref.ObjectRef<*>
                val optional = value as Optional<*>
                @Suppress("UNCHECKED_CAST")
                DeviceDbManager.getInstance(info.service)
                    .deleteBleDeviceEvents(pendingList.element as ArrayList<BleDeviceEventBean>)
                // Waits ten seconds on the calling thread before the next round, so each invoke of
                // kind 1 blocks for at least that long.
                Thread.sleep(10000L)
                info.run()
            }
            // Forwards the byte array given at invoke time to the BLE service for the captured
            // device.
            2 -> {
                val service = owner as BleService
                val device = argument as BleDeviceInfo
                val data = value as ByteArray
                service.sendData(data, device)
            }
            // Reconciles the server's home list with the local current home and the cached home
            // list, posts a delete push for each local home the server no longer has, then stores
            // the server list and refreshes the home list UI.
            3 -> {
                val service = owner as HeartbeatService
                val currentHome = argument as Home
                val homes = value as Optional<*>
                @Suppress("UNCHECKED_CAST")
                val serverHomes = homes.get() as ArrayList<Home>
                val removedHomes = ArrayList<Home>()
                Logger2.logError(
                    service.tag,
                    "loacal home hid:" + currentHome.hid + ", homeVersion:" + currentHome.homeVersion,
                )
                var currentExists = false
                val serverCount = serverHomes.size
                var index = 0
                // Scans every server home for the current hid; the loop does not stop at a match,
                // so a duplicated hid would post one update per duplicate.
                while (index < serverCount) {
                    val serverHome = serverHomes[index]
                    index++
                    if (serverHome.hid == currentHome.hid) {
                        val action: Action
                        val message: EventMsg
                        // A differing version means the home changed on the server and needs a
                        // full reload; an equal version only needs the fragment redrawn.
                        if (serverHome.homeVersion != currentHome.homeVersion) {
                            message = GatewayHelper.createEventMsg("HomeFragment")
                            action = Action.UPDATE_HOME
                        } else {
                            message = ViewHelpers.newModeMessage("multi")
                            action = Action.UPDATE_HOME_FRAGMENT
                        }
                        EventPoster.post(
                            message,
                            action,
                            message,
                        )
                        currentExists = true
                    }
                }
                if (!currentExists) {
                    // The current home is gone on the server: remember the first remaining home instead
                    val stringKey = Business.SHARE_TARGET + "-current_home_" + Business.UID
                    // Assigning to this delegated property passes the new value to the Preference
                    // delegate under the per-user current-home key.
                    var currentHomeId: String by Preference(stringKey, "")
                    if (serverHomes.isNotEmpty()) {
                        currentHomeId = serverHomes[0].hid
                    } else {
                        currentHomeId = ""
                    }
                    // A copy is queued so the later delete push carries the hid and name even
                    // after Business.homeList is replaced.
                    removedHomes.add(currentHome.copy())
                }

                // Collects every other cached home whose hid is missing from the server list.
                // Example: server [A, B], current C, cached [A, C, D]: C was already queued above,
                // C is skipped here, D is queued, so two delete pushes go out.
                var existingIndex = 0
                while (existingIndex < Business.homeList.size) {
                    val existingHome = Business.homeList[existingIndex]
                    // The current home is skipped because the first loop already queued it when it
                    // was missing, which keeps it from being reported twice.
                    if (existingHome.hid != currentHome.hid) {
                        var stillPresent = false
                        val homeCount = serverHomes.size
                        for (j in 0 until homeCount) {
                            if (serverHomes[j].hid == Business.homeList[existingIndex].hid) {
                                stillPresent = true
                            }
                        }
                        if (!stillPresent) {
                            val local = Business.homeList[existingIndex]
                            removedHomes.add(local.copy())
                        }
                    }
                    existingIndex++
                }

                // Each removed home gets its own HOME_DELETE_PUSH message with hid in data1 and
                // name in data2; an empty server list makes every cached home removed.
                val removedCount = removedHomes.size
                for (j in 0 until removedCount) {
                    val removedHome = removedHomes[j]
                    val message = ViewHelpers.newModeMessage("multi")
                    message.action = Action.HOME_DELETE_PUSH
                    message.data1 = removedHome.hid
                    message.data2 = removedHome.homeName
                    EventBus.getDefault().post(message)
                }

                // The server list is stored first and the cached list is then reloaded from
                // storage, so Business.homeList reflects what was saved rather than the raw
                // response.
                app.support.AppUtils.syncHomes(
                    Business.UID,
                    serverHomes,
                )
                val loadedHomes =
                    app.support.AppUtils.getHomes(Business.UID)
                // A null load result leaves an empty list instead of null.
                Business.homeList = loadedHomes ?: ArrayList()
                val updateHome = EventMsg()
                updateHome.target = "MainFragment"
                EventPoster.post(
                    updateHome,
                    Action.UPDATE_HOME_LIST,
                    updateHome,
                )
            }
            // Item click on the device summary list: a header row triggers the add action, any
            // other row passes its position and DeviceSummary to the listener.
            4 -> {
                val adapter = owner as DeviceSummaryAdapter
                val holder = argument as ViewHolder
                val deviceList = adapter.items
                val deviceCount = deviceList.size
                val adapterPosition = holder.adapterPosition

                // Guards against stale holders: adapterPosition is -1 once detached, and an empty
                // list gives the empty range 0..-1, so either case does nothing.
                if (adapterPosition in 0..(deviceCount - 1)) {
                    // The header check comes before the cast, so only non-header rows are treated
                    // as DeviceSummary items.
                    if (holder !is HeaderViewHolder) {
                        val holder2 = adapter.listener
                        if (holder2 != null) {
                            val position = holder.adapterPosition
                            val device = deviceList[
                                holder.adapterPosition,
                            ]
                            holder2.onItemClick(
                                position,
                                device as DeviceSummary,
                            )
                        }
                    } else {
                        val clickHandler = adapter.listener
                        if (clickHandler != null) {
                            clickHandler.onAddClick()
                        }
                    }
                }
            }
            // Opens the scene screen for a tapped log entry, passing the scene id as an Int inside
            // a bundle stored under the "data" extra.
            5 -> {
                val adapter = owner as SpSmartLogsAdapter
                val log = argument as SceneLogBean
                val host = adapter.delegate
                if (host != null) {
                    // toInt() on the stored sceneId narrows or parses it; a value that does not
                    // fit the Int conversion fails or truncates here.
                    val sceneId = log.sceneId.toInt()
                    val fragment = host.target as SpSmartLogsFragment
                    Logger2.logError(
                        fragment.logTag,
                        "sceneId=" + sceneId,
                    )
                    val payload = Bundle()
                    payload.putInt("id", sceneId)
                    val intent =
                        Intent(
                            fragment.hostContext,
                            SmartRnActivity::class.java,
                        )
                    intent.putExtra("data", payload)
                    fragment.startActivity(intent)
                }
            }
            // Deletes a device by its main id through the device-manager presenter, showing the
            // loading dialog first.
            6 -> {
                val fragment = owner as SpDeviceManagerFragment
                val device = argument as DeviceSummary
                val presenter2 = fragment.presenter as SpDeviceManagerPresenter
                val mainId = device.mainId
                (presenter2.viewRef as ViewRef?)?.showLoadingDialog(true)
                val json = JSONObject()
                json.put("mid", mainId)
                val request =
                    GatewayHelper.jsonRequestBody(
                        json,
                        "toString(...)",
                        RequestBody.Companion,
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                // The call is bound to the view with bindAutoDispose; success goes to a handler
                // given the presenter and main id, and errors go to the presenter's share-info
                // handler.
                presenter2.client
                    .deleteDevice(request)
                    .configuration()
                    .`as`((presenter2.viewRef as ViewRef).bindAutoDispose())
                    .subscribe(
                        FunctionConsumer(16, RequestResultHandler(7, presenter2, mainId)),
                        FunctionConsumer(17, DeviceRequestCallback(presenter2, 3)),
                    )
            }
            // Deletes a smart scene by id through the smart fragment's presenter; the body is the
            // JSON text with a UTF-8 JSON media type.
            7 -> {
                val fragment = owner as SpSmartFragment
                val smartScene = argument as SmartSceneQueryResponse
                val presenter2 = fragment.presenter as RalnolixRequestHandler
                val sceneId = smartScene.id
                (presenter2.viewRef as ViewRef?)?.showLoadingDialog(true)
                val json = JSONObject()
                json.put("id", sceneId)
                val request =
                    json.toString().toRequestBody(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                presenter2.client
                    .deleteSmartScene(request)
                    .configuration()
                    .`as`((presenter2.viewRef as ViewRef).bindAutoDispose())
                    .subscribe(
                        SwitchConsumer(
                            7,
                            SceneIdCallback(sceneId, 20, presenter2),
                        ),
                        SwitchConsumer(
                            8,
                            SceneListCallback(presenter2, 3),
                        ),
                    )
            }
            8 -> {
                val fragment = owner as SpSmartManageFragment
                val smartScene = argument as SmartSceneQueryResponse
                val presenter2 = fragment.presenter as RalnolixPresenterSix
                val sceneId = smartScene.id
                (presenter2.viewRef as ViewRef?)?.showLoadingDialog(true)
                val json = JSONObject()
                // This matches case 7 but uses ralnolixClient and this presenter's own error
                // handler.
                json.put("id", sceneId)
                val request =
                    json.toString().toRequestBody(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                presenter2.ralnolixClient
                    .deleteSmartScene(request)
                    .configuration()
                    .`as`((presenter2.viewRef as ViewRef).bindAutoDispose())
                    .subscribe(
                        SwitchConsumer(
                            2,
                            SceneIdCallback(sceneId, 19, presenter2),
                        ),
                        SwitchConsumer(
                            3,
                            PresenterErrorHandler(presenter2, 22),
                        ),
                    )
            }
            // Delete tap on a device row: shows a non-cancelable confirmation whose text and
            // confirm action depend on whether the row is the gateway.
            9 -> {
                val adapter = owner as DeviceListAdapter
                val target = argument as Ref.ObjectRef<*>
                val handler =
                    adapter.payload as DeviceDeleteListener?
                if (handler != null) {
                    val device = target.element as DeviceSummary
                    val fragment = handler.target as SpDeviceManagerFragment
                    // A non-zero index is treated as a sub-device; index 0 takes the gateway
                    // branch below.
                    if (device.index != 0) {
                        val productCode = device.pCode
                        // 0 for the second group of models unless they are in the first group, 1 otherwise
                        val deleteFlag =
                            if (productCode != ProductModels.thermostatHtv124B.pCode &&
                                productCode != ProductModels.thermostatHtv210B.pCode &&
                                productCode != ProductModels.thermostatHtv103Frf.pCode &&
                                productCode != ProductModels.thermostatHtv203Frf.pCode &&
                                productCode != ProductModels.thermostatHtv0540Frf.pCode &&
                                productCode != ProductModels.thermostatHtv0542Frf.pCode &&
                                productCode != ProductModels.acHic406B.pCode &&
                                productCode != ProductModels.sensorHcs003Frf.pCode &&
                                productCode != ProductModels.panelHtp115Frf.pCode &&
                                (
                                    productCode == ProductModels.sensorModel.pCode ||
                                        productCode == ProductModels.sensorHcs005Frf.pCode ||
                                        productCode == ProductModels.sensorHcs008Frf.pCode ||
                                        productCode == ProductModels.sensorHcs021Frf.pCode ||
                                        productCode == ProductModels.sensorHcs666Frf.pCode ||
                                        productCode == ProductModels.sensorHcs666RfrP.pCode ||
                                        productCode == ProductModels.sensorHcs999Frf.pCode ||
                                        productCode == ProductModels.sensorHcs999FrfP.pCode ||
                                        productCode == ProductModels.sensorHcs666FrfX.pCode ||
                                        productCode == ProductModels.sensorTelroVex.pCode ||
                                        productCode == ProductModels.sensorHcs0530Tho.pCode ||
                                        productCode == ProductModels.sensorHcs027Arf.pCode ||
                                        productCode == ProductModels.sensorHcs016Arf.pCode
                                    )
                            ) {
                                // Example: a pCode equal to sensorHcs005Frf and to none of the
                                // first-group models gives 0; a pCode equal to thermostatHtv124B,
                                // or one in neither group, gives 1.
                                0
                            } else {
                                1
                            }
                        // The flag and the fragment go to DeleteConfirmAction, which runs only
                        // when the user confirms.
                        val dialog = HintDialog.DialogBuilder(fragment.hostContext)
                        dialog.dialog.setCancelable(false)
                        dialog.setMessage(
                            LocaleText.getText(StringKey.DELETE_SUBDEVICE_HINT),
                        )
                        dialog.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_DELETE_TEXT),
                            DeleteConfirmAction(
                                fragment,
                                device,
                                deleteFlag,
                                15,
                            ),
                        )
                        dialog.build(false).show()
                    } else {
                        val dialog = HintDialog.DialogBuilder(fragment.hostContext)
                        dialog.dialog.setCancelable(false)
                        dialog.setMessage(
                            LocaleText.getText(StringKey.DELETE_GATEWAY_HINT),
                        )
                        // For the gateway the confirm button reuses this class with kind 6, so
                        // confirming sends the delete request by main id.
                        dialog.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_DELETE_TEXT),
                            ActionDispatcher(
                                6,
                                fragment,
                                device,
                            ),
                        )
                        dialog.build(false).show()
                    }
                }
            }
            // Item click on the panel list: a panel whose address is -1 triggers a refresh, any
            // other panel is passed with its position to onPanelChanged.
            10 -> {
                val adapter = owner as DevicePanelAdapter
                val holder = argument as ViewHolder
                val panels = adapter.displayedPanels
                val panelCount = panels.size
                val adapterPosition = holder.adapterPosition

                if (adapterPosition in 0..(panelCount - 1)) {
                    val value = panels[holder.adapterPosition] as DevicePanel
                    // An addr of -1 marks a row that holds no real panel, so it is used as a
                    // refresh trigger instead of a selection.
                    if (value.panelId.addr != -1) {
                        val actionDispatcher = adapter.spanHelper
                        if (actionDispatcher != null) {
                            val position = holder.adapterPosition
                            val panel = panels[
                                holder.adapterPosition,
                            ]
                            actionDispatcher.onPanelChanged(
                                position,
                                panel as DevicePanel,
                            )
                        }
                    } else {
                        val refreshHandler = adapter.spanHelper
                        if (refreshHandler != null) {
                            refreshHandler.onRefresh()
                        }
                    }
                }
            }
            // Tap on a found device during main-device setup: claims the device once and asks the
            // presenter to add it to the current home.
            11 -> {
                val adapter = owner as DeviceListAdapter
                val holder = argument as ThemedTitleHolder
                val bridge = adapter.payload as FragmentCallbacks?
                if (bridge != null) {
                    val position = holder.layoutPosition
                    if ((bridge.target as AddMainDeviceFragment).isAlive) {
                        val fragment = bridge.target as AddMainDeviceFragment
                        synchronized(fragment.filterIotId) {
                            // Only an empty filterIotId lets the tap through; setting it below
                            // means a later tap finds it non-empty and does nothing while it stays
                            // set.
                            if (fragment.filterIotId == "") {
                                val device = fragment.devices[position]
                                fragment.lastFoundDevice = device
                                fragment.filterIotId = device!!.iotId
                                val foundModel =
                                    GlobalModelCache
                                        .findModelByModelName(fragment.lastFoundDevice?.modelName)
                                val displayModel =
                                    foundModel?.displayModel
                                // Example: a cached model with displayModel "X" sends "X"; no
                                // cached model, or a null or empty displayModel, sends the
                                // device's modelName, and a null modelName becomes "".
                                val displayModelDe =
                                    if (foundModel == null || displayModel == null || displayModel.length <= 0) {
                                        val model = fragment.lastFoundDevice
                                        if (model != null) model.modelName else null
                                    } else {
                                        foundModel.displayModel
                                    }
                                val presenter = fragment.presenter as AddMainDevicePresenter
                                // Business.mHome and lastFoundDevice are dereferenced with !!, so
                                // this throws if no home is selected.
                                presenter.addDeviceAtLocation(
                                    Business.mHome!!.hid,
                                    displayModelDe ?: "",
                                    fragment.lastFoundDevice!!.iotId,
                                    fragment.lastFoundDevice!!.modelName,
                                )
                            }
                        }
                    }
                }
            }
            // Model pick in the real-device chooser: asks the scan presenter to load the product
            // distribution for that model code.
            12 -> {
                val adapter = owner as DeviceListAdapter
                val model = argument as ProductModel.DeviceModel
                val handler =
                    adapter.payload as ViewHolderCallback?
                if (handler != null) {
                    val sceneLauncher =
                        handler.target as ChooseRealDeviceFragment
                    (sceneLauncher.presenter as ScanPresenter).loadProductDistribution(
                        model.modelCode,
                    )
                }
            }
            13 -> {
                val adapter = owner as ModuleListAdapter
                val holder = argument as ViewHolder
                val detailClickListener = adapter.listener
                if (detailClickListener != null) {
                    // The holder must be a ModuleViewHolder, and its layoutPosition is forwarded.
                    // Nothing happens without a listener.
                    detailClickListener.onAction(
                        (holder as ModuleViewHolder).layoutPosition,
                    )
                }
            }
            // Add click on the second module list: forwards the holder's layoutPosition when a
            // listener is set.
            14 -> {
                val adapter = owner as ModuleListAdapter2
                val holder = argument as ExtendedViewHolder
                val addClickListener = adapter.listener
                if (addClickListener != null) {
                    addClickListener.onAction(holder.layoutPosition)
                }
            }
            // Wi-Fi row tap: passes the chosen network to the connecting dialog's listener;
            // nothing happens if either the adapter callback or that listener is null.
            15 -> {
                val adapter = owner as WifiListAdapter
                val wifi = argument as WIFIBean
                val handler = adapter.callback
                if (handler != null) {
                    val dialog =
                        handler.target as WifiConnectingDialog
                    val selectListener = dialog.tipListener
                    if (selectListener != null) {
                        selectListener.onWifiSelected(wifi)
                    }
                }
            }
            // Confirm on the upgrade dialog: closes it, then sends the user either to an app-store
            // page for this package or to the upgrade file URL.
            16 -> {
                val fragment = owner as AboutFragment
                val upgrade = argument as UpgradeResponse?
                val dialog = value as InfoDialog
                // The dialog is dismissed before any activity is started, so it closes even when
                // no activity is launched.
                dialog.dismiss()
                val context = fragment.hostContext
                val fileUrl = upgrade?.fileUrl ?: ""
                // Only this area code tries the store page; every other area opens fileUrl
                // directly.
                if (Business.areaUrlCode == "03") {
                    val packageName = context.packageName
                    val intent =
                        Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName))
                    // Looks through the activities that can show the market URI and launches only
                    // one whose package matches the fixed package name, pinning it as the explicit
                    // component.
                    for (info in context.packageManager.queryIntentActivities(intent, 0)) {
                        if (info.activityInfo.applicationInfo.packageName != "com.android.vending") {
                            continue
                        }
                        val activityInfo = info.activityInfo
                        val component =
                            ComponentName(
                                activityInfo.applicationInfo.packageName,
                                activityInfo.name,
                            )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.component = component
                        fragment.startActivity(intent)
                        // Returning here ends invoke right after the first matching store
                        // activity, so the fallback checks below are skipped.
                        return Unit
                    }
                    // This check runs only when the loop above started no activity.
                    // When nothing can handle the market intent, the upgrade fileUrl is opened
                    // instead. A missing upgrade gives an empty fileUrl.
                    if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                        fragment.startActivity(intent)
                    } else {
                        val browseIntent = Intent("android.intent.action.VIEW", Uri.parse(fileUrl))
                        browseIntent.action = "android.intent.action.VIEW"
                        browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        fragment.startActivity(browseIntent)
                    }
                } else {
                    // Opens fileUrl with a VIEW intent in a new task.
                    val browseIntent = Intent("android.intent.action.VIEW", Uri.parse(fileUrl))
                    browseIntent.action = "android.intent.action.VIEW"
                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(browseIntent)
                }
            }
            // Menu action from the home popup: opens home management and then closes the popup.
            17 -> {
                val fragment =
                    owner as HomeFragment
                val args =
                    argument as PopupWindow
                fragment.startFragment(
                    HomeManagementFragment().apply {
                        arguments = null
                    },
                )
                // The popup is dismissed only after the new fragment has been started.
                args.dismiss()
            }
            // Shows the unbind hint with an OK button that hands control to BindInfoClickAction
            // for this fragment.
            18 -> {
                val fragment = owner as BindInfoFragment
                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                // The page's unbind hint (BindInfoFragment passes the text itself).
                builder.setMessage(argument as String?)
                val dialog = builder.dialog
                // The dialog can be closed with back but not by touching outside it.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(false)
                builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT), BindInfoClickAction(fragment, 2))
                builder.build(false).show()
            }
            // A sub BLE device was added at the given address: ends the add flow and opens the new
            // device's own screen.
            19 -> {
                val fragment = owner as AddSubBleDeviceFragment
                val address = argument as String?
                if (fragment.isAlive) {
                    // The progress countdown and add-device activities are only touched while the
                    // fragment is alive, but the device lookup below runs either way.
                    fragment.countDownProgress.stop()
                    RalnolixApp.instance.finishAddDeviceActivities()
                }
                // A null address or an address with no known sub device leaves the user without a
                // device screen.
                val device =
                    Business
                        .getBleSubDevice(
                            address,
                        )
                if (device != null) {
                    // The extras mark the device as new and carry its id, port 1 and product code
                    // for the screen chosen by openDeviceByModel.
                    val extras = Bundle()
                    extras.putString("id", device.addrId)
                    extras.putInt("port", 1)
                    extras.putInt("pCode", device.pcode)
                    extras.putBoolean("new_device", true)
                    val activity = AppUtils.getBaseActivity(fragment)
                    if (activity != null) {
                        AppUtils.openDeviceByModel(activity, device.pcode, device.modelCode, extras)
                    }
                }
            }
            else -> {
                // Deletes one device share by its id through the share-settings presenter, using
                // showLoading rather than the loading dialog.
                val fragment = owner as DeviceShareSettingsFragment
                val shareBean = argument as ShareDeviceBean
                val presenter2 = fragment.presenter as ClientPresenter
                val ids = arrayListOf(shareBean.id)
                (presenter2.viewRef as ViewRef?)?.showLoading()
                val json = JSONObject()
                val idsArray = JSONArray()
                // Each id is sent as a Long in the "ids" array; an id that is not a Number makes
                // the cast throw.
                for (id in ids) {
                    idsArray.put((id as Number).toLong())
                }
                json.put("ids", idsArray)
                val request =
                    GatewayHelper.jsonRequestBody(
                        json,
                        "toString(...)",
                        RequestBody.Companion,
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                // Unlike kinds 6 to 8, this chain has no bindAutoDispose step; success gets the
                // presenter and the id list, errors go to the share-info callback.
                presenter2.client
                    .deleteDeviceShare(request)
                    .configuration()
                    .subscribe(
                        FunctionConsumer(26, RequestResultHandler(9, presenter2, ids)),
                        FunctionConsumer(19, ShareInfoCallback(presenter2, 1)),
                    )
            }
        }
        // Every kind ends with Unit, so callers never receive a result from the dispatched action.
        return Unit
    }
}
