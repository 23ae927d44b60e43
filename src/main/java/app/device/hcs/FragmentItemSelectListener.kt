/*
 * Routes list-row clicks from many settings, selection and home screens through one listener,
 * picking the handler by the integer index given at construction and casting the owner to the
 * screen type that index expects. Each branch reads the clicked position against that screen's own
 * list, then does one of three things: it posts an EventBus message carrying the choice and pops
 * the back stack, it opens a follow-up fragment with a Bundle of arguments, or it calls a
 * presenter. A few branches instead update shared state held on Business or in a Preference, or
 * show a toast or dialog. The platform callback and the direct call both end in the same dispatch,
 * so the index and owner must be paired correctly when the listener is built, or the first cast
 * throws ClassCastException.
 */
package app.device.hcs

import app.action.ActionDispatcher
import org.greenrobot.eventbus.EventBus
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import app.device.handler.BackgroundSelectAction
import app.device2.ProductModels
import app.device3.IndexedConsumer
import app.device3.LanguageLoadHandler
import app.device3.LanguageUpdateCallback
import app.device3.LanguageUpdatePresenter
import app.device3.ProductGroupPresenter
import app.device3.SubDeviceSettingsPresenter
import app.dialog.PictureSourceAction
import app.gateway.ViewHelpers
import app.text.UiHelpers
import app.home.HomeSelectPopup
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventDeviceSelectFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventTypeSelectFragment
import com.lorrotor.ralnolix.ui.fragment.ChildDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.LanguageFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerWebFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseGatewayFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventTypeSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventZoneFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XLcdIconSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.BindingSoilSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4FlowMeterFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFLanguageFragment
import com.lorrotor.ralnolix.ui.fragment.device.SelectDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneSelectFragment
import com.lorrotor.ralnolix.ui.fragment.home.TransferOwnerFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.PictureSelectDialog
import android.os.Bundle
import android.os.Parcelable
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import app.ui.adapter.CountryItem
import com.lorrotor.ralnolix.bean.LanguageBean

// index selects which fragment's item click this listener handles; owner is that fragment or popup
class FragmentItemSelectListener(
    val owner: Any,
    val index: Int,
) : android.widget.AdapterView.OnItemClickListener {
    /**
     * Platform entry point; it forwards all four arguments unchanged and drops the Unit result, so
     * clicking a row and calling onItemSelected directly behave the same.
     */
    override fun onItemClick(parent: android.widget.AdapterView<*>, view: android.view.View, position: Int, id: Long) { onItemSelected(parent, view, position, id) }

    /**
     * Dispatches on index; every branch casts owner and positionArg before use, so a mismatched
     * owner type or a non-Int position fails at the cast, and any index without its own branch
     * (including negatives) falls to the HCC018FRF device-select handling at the end.
     */
    fun onItemSelected(
        parent: Any,
        itemView: Any,
        positionArg: Any,
        rowId: Number,
    ): Any {
        // parent is the AdapterView, itemView the clicked View, positionArg the Int position, rowId the Long id
        when (index) {
            // LCD icon choice for a weather-station sub-device; the two rows map to different
            // lcdIcon numbers depending on which gateway product the sub-device belongs to.
            0 -> {
                val fragment = owner as HCS666FRF_XLcdIconSettingsFragment
                val position = positionArg as Int
                // Looks up the gateway-side record for this fragment's mid, passing 1 as the
                // second argument; a null result leaves moduleList null and the branch does
                // nothing.
                val gatewayOpt =
                    Business.getSubDevice(fragment.mid, 1)
                // The module list comes from the V2 field only for the HWS019 V2 product; the V7
                // alternate product and every other pcode read the V7 field.
                val moduleList: ArrayList<*>? =
                    if (gatewayOpt?.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                        gatewayOpt.v7WeatherStationModules
                    } else {
                        if (gatewayOpt?.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                            gatewayOpt.v2WeatherStationModules
                        } else {
                            gatewayOpt?.v7WeatherStationModules
                        }
                    }
                var filtered: ModuleBean? = null
                // Keeps modules whose addr equals the fragment's sub-device addr; with no
                // sub-device nothing matches and filtered stays null.
                if (moduleList != null) {
                    val filteredList = ArrayList<ModuleBean>()
                    for (item in moduleList) {
                        val mod = item as ModuleBean
                        if (fragment.subDevice != null && mod.addr == fragment.subDevice!!.addr) {
                            filteredList.add(mod)
                        }
                    }

                    // Leaves filtered as the last matching module, so if two modules share an addr
                    // the later one wins.
                    for (item in filteredList) {
                        filtered = item
                    }
                }
                if (filtered != null) {
                    // Only the two known pcodes act; any other pcode finds a module but changes
                    // nothing and does not pop the screen.
                    if (gatewayOpt?.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {

                        // For the V7 product, row 0 means icon 2 and row 1 means icon 1, e.g.
                        // tapping row 0 while lcdIcon is 1 sets it to 2 and sends an update.
                        val newIcon = if (position == 0) 2 else 1
                        // A tap on the already-active choice sends nothing and just leaves the
                        // screen; a change is sent through the presenter, and this branch does not
                        // pop the screen after the send.
                        if (filtered.lcdIcon != newIcon) {
                            // The module is changed in place before the copy is made, so the
                            // copy's linked-param call sees the new icon value.
                            filtered.lcdIcon = newIcon
                            val updatedSubDevice = gatewayOpt!!.copy()
                            updatedSubDevice.setV7WeatherStationLinkedParam(filtered)
                            val presenter = fragment.presenter as SubDeviceSettingsPresenter
                            // Missing home or main device fall back to empty strings rather than
                            // skipping the request.
                            val currentHid = Business.mHome?.hid ?: ""
                            val mainDeviceId = fragment.mainDevice?.iotId ?: ""
                            presenter.setSubDeviceParam(
                                currentHid,
                                mainDeviceId,
                                updatedSubDevice.param,
                                gatewayOpt,
                            )
                        } else {
                            fragment.popBackStack()
                        }
                    } else if (gatewayOpt?.pcode == ProductModels.sensorHws019WrfV2.pCode) {

                        // The V2 mapping is the reverse of V7: row 0 is icon 1 and row 1 is icon
                        // 2.
                        val newIcon = if (position == 0) 1 else 2
                        if (filtered.lcdIcon != newIcon) {
                            filtered.lcdIcon = newIcon
                            val updatedSubDevice = gatewayOpt!!.copy()
                            updatedSubDevice.setV2WeatherStationLinkedParam(filtered)
                            val presenter = fragment.presenter as SubDeviceSettingsPresenter
                            val currentHid = Business.mHome?.hid ?: ""
                            val mainDeviceId = fragment.mainDevice?.iotId ?: ""
                            presenter.setSubDeviceParam(
                                currentHid,
                                mainDeviceId,
                                updatedSubDevice.param,
                                gatewayOpt,
                            )
                        } else {
                            fragment.popBackStack()
                        }
                    }
                }
            }

            // Soil sensor binding; row 0 is the unbind choice and sends address 0, other rows
            // index sensorList with the same position, so that list's first entry lines up with
            // row 0.
            1 -> {
                val fragment = owner as BindingSoilSensorFragment
                val position = positionArg as Int
                var soilSensorAddr = 0
                if (position != 0) {
                    val selectedDevice = fragment.sensorList[position]
                    soilSensorAddr = selectedDevice.addr
                }
                // The update goes out as an event rather than a direct call: device id, chosen
                // address and sub-device port travel in data1 to data3, and the screen closes
                // right after posting.
                val msg = ViewHelpers.newModeMessage("multi")
                msg.action = Action.UPDATE_SOIL_SENSOR
                msg.data1 = fragment.deviceId
                msg.data2 = soilSensorAddr
                msg.data3 = fragment.subDevicePort
                EventBus.getDefault().post(msg)
                fragment.popBackStack()
            }

            // Flow meter binding works like the soil sensor branch: row 0 sends address 0, and
            // soilSensorAddr here holds the chosen flow meter's addr.
            2 -> {
                val fragment = owner as HTV113FRF_V4FlowMeterFragment
                val position = positionArg as Int
                var soilSensorAddr = 0
                if (position != 0) {
                    val selectedDevice = fragment.flowMeters[position]
                    soilSensorAddr = selectedDevice.addr
                }
                val msg = ViewHelpers.newModeMessage("multi")
                msg.action = Action.UPDATE_FLOW_METER
                msg.data1 = fragment.deviceId
                msg.data2 = soilSensorAddr
                msg.data3 = fragment.port
                EventBus.getDefault().post(msg)
                fragment.popBackStack()
            }

            // Language rows are identified by their position, so a row is marked selected when its
            // code string equals the position in decimal, e.g. tapping row 3 selects the entry
            // whose code is "3".
            3 -> {
                val fragment = owner as HWS388WRFLanguageFragment
                val position = positionArg as Int
                fragment.originalLanguage = position
                val languages = fragment.languages
                for (language in languages) {
                    language.isSelected =
                        language.code == fragment.originalLanguage.toString()
                }
                val adapter = fragment.languageAdapter
                // The unchecked cast reuses the same list object as the adapter's items; nothing
                // is posted and the screen stays open, so the choice is only kept in
                // originalLanguage until that fragment acts on it.
                adapter.items = languages as ArrayList<Any>
                adapter.notifyDataSetChanged()
            }

            // Opens the settings screen for the tapped home, passing only its hid under the "HID"
            // key.
            4 -> {
                val fragment = owner as HomeManagementFragment
                val position = positionArg as Int
                val home = fragment.mHomeList[position]
                val args = Bundle()
                args.putString("HID", home.hid)
                val settingsFragment = HomeSettingsFragment()
                settingsFragment.arguments = args
                fragment.openFragment(settingsFragment)
            }

            // Passes the tapped member plus a shallow clone of the member list, so the settings
            // screen gets its own list instance while sharing the Member objects.
            5 -> {
                val fragment = owner as MemberListFragment
                val position = positionArg as Int
                val clickedMember = fragment.memberAdapter.items[position]
                val args = Bundle()
                args.putParcelable("member", clickedMember as Member)
                args.putParcelableArrayList("members", fragment.members.clone() as ArrayList<Member>)
                val memberSettings = MemberSettingsFragment()
                memberSettings.arguments = args
                fragment.openFragment(memberSettings)
            }

            // Returns the chosen timezone entry to whichever subscriber handles TIMEZONE_BACK,
            // then closes the picker.
            6 -> {
                val fragment = owner as TimezoneSelectFragment
                val position = positionArg as Int
                val selectedTimezone = fragment.timezoneList[position]
                val message = ViewHelpers.newModeMessage("multi")
                message.action = Action.TIMEZONE_BACK
                message.data1 = selectedTimezone
                EventBus.getDefault().post(message)
                fragment.popBackStack()
            }

            // Ownership transfer needs a confirmation first; the dialog cannot be dismissed by
            // back or outside touch, and the confirm button hands the tapped position to
            // ActionDispatcher with 8 as its second argument.
            7 -> {
                val fragment = owner as TransferOwnerFragment
                val position = positionArg as Int
                val builder = HintDialog.DialogBuilder(fragment.mContext)
                builder.setMessage(
                    LocaleText.getText(StringKey.MEMBER_SETTINGS_TRANSFER_HINT),
                )
                // Typed, not cast: a cast to a two-argument function fails at run time on ActionDispatcher.
                val onConfirm: (Any?, Any?) -> Unit = ActionDispatcher(position, 8, fragment)
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    onConfirm,
                )
                builder.setCancelable(false).show()
            }

            // Country picker; rows whose hasCode() value is 0 are ignored, and with a null adapter
            // both lookups are null so the tap is ignored too.
            8 -> {
                val fragment = owner as CountryListFragment
                val position = positionArg as Int
                // entries of type 0 cannot be selected
                val itemType = fragment.countryAdapter?.let { (it.countries[position] as CountryItem).hasCode() }
                if (itemType == null || itemType != 0) {
                    val selectedCountry = fragment.countryAdapter?.let { (it.countries[position] as CountryItem).country }
                    if (selectedCountry != null) {
                        // launcherType picks how the result is returned; any value other than 1, 2
                        // or 3 ignores the tap and keeps the screen open.
                        when (fragment.launcherType) {
                            // Type 1 writes both the area code and the whole country onto Business
                            // and posts no event.
                            1 -> {
                                Business.lastAreaCode = selectedCountry.code
                                Business.country = selectedCountry
                                fragment.popBackStack()
                            }

                            // Type 2 stores only the area code on Business and also posts it under
                            // AREA_CODE_BACK.
                            2 -> {
                                Business.lastAreaCode = selectedCountry.code
                                val message = EventMsg()
                                message.mode = "multi"
                                message.action = Action.AREA_CODE_BACK
                                message.data1 = selectedCountry.code
                                EventBus.getDefault().post(message)
                                fragment.popBackStack()
                            }

                            // Type 3 leaves Business untouched and returns the country's
                            // domainAbbreviation under ISO_CODE_BACK instead of the area code.
                            3 -> {
                                val message = ViewHelpers.newModeMessage("multi")
                                message.action = Action.ISO_CODE_BACK
                                message.data1 = selectedCountry.domainAbbreviation
                                EventBus.getDefault().post(message)
                                fragment.popBackStack()
                            }
                        }
                    }
                }
            }

            // Home switcher in a popup; rows past the end of Business.homeList (the extra trailing
            // row) open home management, e.g. with two homes row 2 opens management.
            9 -> {
                val popup = owner as HomeSelectPopup
                val position = positionArg as Int
                if (position < Business.homeList.size) {
                    // The current home id is read and written through a Preference delegate whose
                    // key includes Business.UID, so each user keeps a separate choice; the
                    // assignment below persists it.
                    var currentHomeId: String by Preference(
                        Business.SHARE_TARGET + "-current_home_" + Business.UID,
                        "",
                    )
                    // SWITCH_HOME is posted only when the tapped home differs from the stored one,
                    // so re-tapping the current home just closes the popup.
                    if (currentHomeId != Business.homeList[position].hid) {
                        currentHomeId = Business.homeList[position].hid
                        val event = EventMsg()
                        event.target = "HomeFragment"
                        UiHelpers.setActionAndPost(event, Action.SWITCH_HOME, event)
                    }
                } else {
                    val managementFragment = HomeManagementFragment()
                    managementFragment.arguments = null
                    popup.fragment.openFragment(managementFragment)
                }
                // The popup is dismissed on every path, including after opening management.
                popup.dismiss()
            }

            // Tapping any row only closes this screen; the row's value is not read here.
            10 -> {
                val fragment = owner as SpEventDeviceSelectFragment
                fragment.popBackStack()
            }

            // Like the device select above, tapping any row only closes the screen.
            11 -> {
                val fragment = owner as SpEventTypeSelectFragment
                fragment.popBackStack()
            }

            // Asks the presenter to load product groups for the tapped device model's code; a
            // model with a null code does nothing and the screen stays put.
            12 -> {
                val fragment = owner as ChildDeviceSelectFragment
                val position = positionArg as Int
                val selectedDevice = fragment.devices[position] as DeviceModel
                val presenter = fragment.presenter as ProductGroupPresenter
                val deviceCode = selectedDevice.code
                if (deviceCode != null) {
                    presenter.loadProductGroups(deviceCode)
                }
            }

            // Re-tapping the language already marked selected does nothing; otherwise the language
            // config is fetched before the change is applied.
            13 -> {
                val fragment = owner as LanguageFragment
                val position = positionArg as Int
                val selected = fragment.languageList[position] as LanguageBean
                if (!selected.isSelected) {
                    val presenter = fragment.presenter as LanguageUpdatePresenter
                    // The subscription is bound to the presenter's view, which must be attached
                    // since it is force-unwrapped; success goes to LanguageUpdateCallback with the
                    // chosen bean and 1, failure to LanguageLoadHandler with 5, each wrapped in
                    // IndexedConsumer with its own index, 22 and 23.
                    ServiceGenerator.createRalnolixService().getLanguageConfig()
                        .compose(RxScheduler.Obs_local_io_main())
                        .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(
                            IndexedConsumer(22, LanguageUpdateCallback(presenter, selected, 1)),
                            IndexedConsumer(23, LanguageLoadHandler(presenter, 5)),
                        )
                }
            }

            // Same home-switch logic as the popup branch, but run from MainFragment, which clears
            // its popupShown flag instead of dismissing a popup.
            14 -> {
                val fragment = owner as MainFragment
                val position = positionArg as Int
                if (position < Business.homeList.size) {
                    var currentHomeId: String by Preference(
                        Business.SHARE_TARGET + "-current_home_" + Business.UID,
                        "",
                    )
                    if (currentHomeId != Business.homeList[position].hid) {
                        currentHomeId = Business.homeList[position].hid
                        val event = EventMsg()
                        event.target = "HomeFragment"
                        UiHelpers.setActionAndPost(event, Action.SWITCH_HOME, event)
                    }
                } else {
                    val managementFragment = HomeManagementFragment()
                    managementFragment.arguments = null
                    fragment.openFragment(managementFragment)
                }
                fragment.popupShown = false
            }

            // Speaker rows outside the list bounds at either end are ignored; a valid row opens
            // the web screen with the speaker under "data".
            15 -> {
                val fragment = owner as SmartSpeakerListFragment
                val position = positionArg as Int
                if (position < fragment.speakerList.size && position > -1) {
                    val speaker = fragment.speakerList[position] as Parcelable
                    val args = Bundle()
                    args.putParcelable("data", speaker)
                    val webFragment = SmartSpeakerWebFragment()
                    webFragment.arguments = args
                    fragment.openFragment(webFragment)
                }
            }

            // Gateway choice while adding a device: disabled gateways (enabled == 0) show a hint,
            // and gateways whose panel is missing or not isTakeOn show an offline toast.
            16 -> {
                val fragment = owner as ChooseGatewayFragment
                val position = positionArg as Int
                val gateway = fragment.deviceList[position]
                if (gateway.enabled != 0) {
                    val panel = Business.getMainDevicePanel(
                        Business.deviceList,
                        gateway.mid,
                    )
                    if (panel == null || !panel.isTakeOn) {
                        AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    } else if (fragment.position >= 0) {
                        val addAutoMainFragment = GatewayHelper.createEventMsg("AddAutoMainFragment")
                        addAutoMainFragment.action = Action.AUTO_RECEIVE_GATEWAY_INFO
                        addAutoMainFragment.data1 = gateway.mid
                        addAutoMainFragment.data2 = fragment.position
                        EventBus.getDefault().post(addAutoMainFragment)
                        fragment.popBackStack()
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Main-device choice for adding a sub-device, with the same disabled and offline
            // checks as the gateway branch but opening the first add step instead of posting.
            17 -> {
                val fragment = owner as ChooseMainDeviceFragment
                val position = positionArg as Int
                val device = fragment.devices[position]
                if (device.enabled != 0) {
                    val panel = Business.getMainDevicePanel(
                        Business.deviceList,
                        device.mid,
                    )
                    if (panel != null && panel.isTakeOn) {
                        // The bundle starts with 1 under "add_device_branch"; step number, config,
                        // MID and iot_id are added only when the config has a first step,
                        // otherwise the step fragment opens with the branch value alone.
                        val args = ViewHelpers.newIntBundle(1, "add_device_branch")
                        val firstStep: AddDeviceStep? = fragment.deviceConfig?.steps?.get(0)
                        if (firstStep != null) {
                            args.putInt("add_device_step", firstStep.step)
                            args.putParcelable("add_device_config", fragment.deviceConfig)
                            args.putString("MID", device.mid)
                            args.putString("iot_id", device.iotId)
                        }
                        val addStepFragment = AddSubDeviceStepFragment()
                        addStepFragment.arguments = args
                        fragment.openFragment(addStepFragment)
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Background picker: row 0 sends an empty path, the last row opens the picture source
            // dialog, and rows in between send that row's filePath; e.g. with five rows, rows 1 to
            // 3 send paths.
            18 -> {
                val fragment = owner as BackgroundSelectFragment
                val position = positionArg as Int
                val one = 1
                // Checked before the last-row test, so a one-row list treats its only row as the
                // empty-path choice.
                if (position == 0) {
                    val event = EventMsg()
                    event.target = fragment.targetName
                    // isModule decides whether the panel or the device background changes; both
                    // events carry the whole backgroundList in data5 and 1 in data4.
                    event.action =
                        if (fragment.isModule) Action.CHANGE_PANEL_BG else Action.CHANGE_DEVICE_BG
                    event.data1 = fragment.mainDeviceId
                    event.data2 = fragment.deviceAddress
                    event.data3 = ""
                    event.data4 = one
                    event.data5 = fragment.backgroundList
                    EventBus.getDefault().post(event)
                    fragment.popBackStack()
                } else if (position == fragment.backgroundList.size - 1) {
                    // Both dialog options share one BackgroundSelectAction and differ only by the
                    // 0 or 1 passed to PictureSourceAction; this path does not pop the screen.
                    val builder = PictureSelectDialog.DialogBuilder(fragment.mContext)
                    val selectAction = BackgroundSelectAction(fragment, 5)
                    val dialog = builder.dialog
                    ViewUtils.setClickListener(dialog.firstOptionView, PictureSourceAction(builder, selectAction, 0))
                    ViewUtils.setClickListener(dialog.secondOptionView, PictureSourceAction(builder, selectAction, 1))
                    dialog.show()
                } else {
                    val event = EventMsg()
                    event.target = fragment.targetName
                    event.action =
                        if (fragment.isModule) Action.CHANGE_PANEL_BG else Action.CHANGE_DEVICE_BG
                    event.data1 = fragment.mainDeviceId
                    event.data2 = fragment.deviceAddress
                    event.data3 = fragment.backgroundList[position].filePath
                    event.data4 = one
                    event.data5 = fragment.backgroundList
                    EventBus.getDefault().post(event)
                    fragment.popBackStack()
                }
            }

            // Row 0 sends null as the chosen panel, other rows send panels at the same position,
            // and EventFragment receives it under EVENT_CHOOSE_DEVICE_BACK.
            19 -> {
                val fragment = owner as EventDeviceSelectFragment
                val position = positionArg as Int
                val devicePanel =
                    if (position == 0) null
                    else fragment.panels[position]
                val event = GatewayHelper.createEventMsg("EventFragment")
                event.action = Action.EVENT_CHOOSE_DEVICE_BACK
                event.data1 = devicePanel
                EventBus.getDefault().post(event)
                fragment.popBackStack()
            }

            // Same pattern for event types: row 0 sends null, other rows send types at the same
            // position.
            20 -> {
                val fragment = owner as EventTypeSelectFragment
                val position = positionArg as Int
                val eventType =
                    if (position == 0) null
                    else fragment.types[position]
                val event = GatewayHelper.createEventMsg("EventFragment")
                event.action = Action.EVENT_CHOOSE_TYPE_BACK
                event.data1 = eventType
                EventBus.getDefault().post(event)
                fragment.popBackStack()
            }

            // Zone rows only close the screen; the chosen zone is not read here.
            21 -> {
                val fragment = owner as EventZoneFragment
                fragment.popBackStack()
            }

            // Posts the tapped device under DISPLACEMENT_DEVICE with a manually built message,
            // then closes the list.
            22 -> {
                val fragment = owner as SelectDeviceFragment
                val position = positionArg as Int
                val event = EventMsg()
                event.mode = "multi"
                event.action = Action.DISPLACEMENT_DEVICE
                event.data1 = fragment.devices[position]
                EventBus.getDefault().post(event)
                fragment.popBackStack()
            }

            else -> {
                // Fallback for every unmatched index: links the tapped panel to the HCC018FRF
                // settings screen, where type 0 updates the controller link and any other type the
                // sensor link.
                val fragment = owner as HCC018FRFDeviceSelectFragment
                val position = positionArg as Int
                val panel = fragment.panels[position]
                val event = GatewayHelper.createEventMsg("HCC018FRFSettingsFragment")
                if (fragment.type == 0) {
                    event.action = Action.UPDATE_CONTROLLER_LINK
                } else {
                    event.action = Action.UPDATE_SENSOR_LINK
                }
                event.data1 = fragment.mid
                event.data2 = fragment.position
                // Address and port are sent as lowercase hex padded to two digits below 16, e.g.
                // addr 10 becomes "0a", 16 becomes "10" and 255 becomes "ff".
                event.data3 = if (panel.addr < 16) {
                    "0" + Integer.toString(panel.addr, 16)
                } else {
                    Integer.toString(panel.addr, 16)
                }
                event.data4 = if (panel.port < 16) {
                    "0" + Integer.toString(panel.port, 16)
                } else {
                    Integer.toString(panel.port, 16)
                }
                EventBus.getDefault().post(event)
                fragment.popBackStack()
            }
        }
        // Always returns Unit; the Any return type carries no result for callers.
        return Unit
    }
}
