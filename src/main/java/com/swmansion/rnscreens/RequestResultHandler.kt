package com.swmansion.rnscreens

import app.util2.Logger2
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import app.base.EmptyMarkerAc
import app.presenter.BasePresenter
import app.base.TaskCallback
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.base.AddDeviceCallbackE
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import org.greenrobot.eventbus.EventBus
import presenters.MidHandler
import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment

/**
 * The app's request handlers that R8 grouped into one class (despite the package, no screens-library
 * class): id picks the handler, a and b are what it captured, invoke gets the request's result or
 * error. Every id a caller builds has its handler here.
 */
class RequestResultHandler(private val id: Int, private val a: Any?, private val b: Any?, private val c: Any? = null) : Function1<Any?, Unit> {
    /** The three-capture form (no id), used for a sub-device upload from BleService. */
    constructor(a: Any?, b: Any?, c: Any?) : this(-1, a, b, c)

    override fun invoke(p: Any?) {
        when (id) {
            // A failed BLE attribute report still ends the report for that device.
            1 -> ((a as BasePresenter<*>).view as EmptyMarkerAc?)?.onAttributeReported((b as BleDeviceInfo).did!!)
            // Failed sub-device save (2), device rename (3) and device add (4): the screen stops
            // loading and shows the error.
            2, 3, 4 -> showError(a as BasePresenter<*>, p as Throwable)
            // A sub-device saved from a controller settings page (b the edited copy): stored as
            // storeSubDevice says, then the page is told the save is complete.
            5 -> {
                val view = (a as BasePresenter<*>).view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                storeSubDevice(b as SubDevice, p)
                (view as AddDeviceCallbackE?)?.complete()
            }
            // The three-capture form: BleService saved a sub-device's MAC and software version
            // from the live connection (b the device): stored as in kind 5, with no page to tell.
            -1 -> storeSubDevice(b as SubDevice, p)
            // A home renamed on its settings page (b the new name): every copy of the home takes
            // it, the page shows it and the home page reloads the current home when it is this one.
            17 -> {
                val view = (a as BasePresenter<*>).view as BaseMvpFragment<*>?
                view?.hideLoading()
                val home = Business.mSettingHome ?: return
                listOfNotNull(home, Business.getHome(home.hid), Business.mHome?.takeIf { it.hid == home.hid }).forEach { it.homeName = b as String }
                AppUtils.saveHome(home)
                (view as? com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment)?.refreshUi()
                if (Business.mHome?.hid == home.hid) EventBus.getDefault().post(EventMsg().apply { target = "HomeFragment"; action = Action.UPDATE_HOME })
            }
            // A main device deleted from the device manager (b its mid): it leaves the home as in
            // MidHandler's delete, and the manager's list follows; the page stays.
            7 -> MidHandler(a as BasePresenter<*>, b as String, 2).invoke(p)
            // The home's scene list failed to load (b the scene result listener): the error is
            // logged and the listener still runs, so the home page ends its refresh.
            15 -> {
                val th = p as Throwable
                if (th is ApiException) GatewayHelper.logApiError(th, Logger2, (a as BasePresenter<*>).tag) else GatewayHelper.logThrowable(th, Logger2, (a as BasePresenter<*>).tag)
                (b as app.callback.Callback2).invoke()
            }
            // A web cache zip downloaded (a a Context, b its file name): kept under that name in
            // the app's files.
            16 -> java.io.File((a as android.content.Context).filesDir, b as String? ?: return).apply { parentFile?.mkdirs() }
                .writeBytes((p as okhttp3.ResponseBody).bytes())
            // The model list loaded during sign-in (a the sign-in presenter, b its stored model
            // version): a list of a new version is written to the model cache and its version kept;
            // the models are then reloaded and sign-in goes on (ResponseHandler 9 / 10).
            18 -> {
                val presenter = a as app.device3.GuestLoginPresenter
                @Suppress("UNCHECKED_CAST")
                val version = b as app.util2.Preference<String>
                val data = runCatching { org.json.JSONObject((p as okhttp3.ResponseBody).string()).takeIf { it.getInt("code") == 0 }?.optString("data") }.getOrNull()
                val models = if (data.isNullOrEmpty()) null else com.google.gson.Gson().fromJson(data, com.lorrotor.ralnolix.api.http.response.RecDeviceModelResponse::class.java)
                val property = app.device3.GuestLoginPresenter.delegatedProperties[7]
                if (models != null && models.version != version.getValue(property) && app.util2.DeviceModelCache.saveModelCache(data!!)) {
                    version.setValue(property, models.version)
                }
                app.util2.GlobalModelCache.reInit().compose(com.lorrotor.ralnolix.api.http.RxScheduler.Obs_local_io_main())
                    .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(app.device3.SwitchConsumer2(10, app.device3.ResponseHandler(presenter, 9)), app.device3.SwitchConsumer2(11, app.device3.ResponseHandler(presenter, 10)))
            }
            // A share's remark saved (b the new remark): the share settings page shows it.
            8 -> {
                val view = (a as BasePresenter<*>).view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                (view as? DeviceShareSettingsFragment)?.let {
                    it.homeShareInfo.uremark = b as String
                    it.tvName.text = b
                }
            }
            // A guest completed to an account (b its e-mail or phone): the user takes it, the last
            // sign-in account follows, and the completion screens close.
            10 -> {
                val view = (a as BasePresenter<*>).view as BaseMvpFragment<*>?
                view?.hideLoading()
                val account = b as String
                Business.mUser?.let {
                    if (android.util.Patterns.PHONE.matcher(account).matches()) it.phone = account else it.email = account
                    AppUtils.saveUser(it)
                }
                Business.lastAccount = account
                view?.activity?.finish()
            }
            // Device shares revoked (b their ids): the share settings page drops them.
            9 -> {
                val view = (a as BasePresenter<*>).view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                (view as app.base.DeviceShareCallback?)?.onListLoaded(b as ArrayList<*>)
            }
            // A main device deleted from its settings page (b its mid): as MidHandler's delete.
            13 -> MidHandler(a as BasePresenter<*>, b as String, 1).invoke(p)
            // A saved sub-device: the screen stops loading and is told the save is complete.
            6 -> {
                val view = (a as BasePresenter<*>).view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                (view as TaskCallback?)?.complete()
            }
            // The home info order (SpInfoSettingsFragment) is saved: the current home takes it and
            // the screen closes.
            20 -> {
                val view = (a as BasePresenter<*>).view as BaseMvpFragment<*>?
                view?.hideLoading()
                com.lorrotor.ralnolix.api.Business.mHome?.infoParam = b as String
                view?.popBackStack()
            }
            // The global text table failed to load (a the RegionConfig, b the load callback): the
            // error is logged under the RegionConfig's tag and the callback still runs.
            27 -> {
                Logger2.logError((a as app.util2.RegionConfig).data as String?, (p as Throwable).message)
                (b as app.callback.Callback2).invoke()
            }
            // A failed attribute upload is logged; the caller's follow-up still runs.
            28 -> {
                // a is the BleService, whose log tag is its class name.
                val tag = a!!.javaClass.simpleName
                val th = p as Throwable
                if (th is ApiException) GatewayHelper.logApiError(th, Logger2, tag) else GatewayHelper.logThrowable(th, Logger2, tag)
                @Suppress("UNCHECKED_CAST")
                (b as () -> Unit).invoke()
            }
        }
    }

    /**
     * A saved sub-device (edited the sent copy): when the home version is the one before the
     * server's, the stored device takes the copy; otherwise the home reloads.
     */
    private fun storeSubDevice(edited: SubDevice, p: Any?) {
        val version = ((p as Optional<*>).includeNull as ParamVerResponse?)?.homeVersion
        val home = Business.mHome
        val mainDevice = Business.getMainDevice(edited.mid ?: "")
        val message = EventMsg()
        if (version != null && home?.homeVersion != null && home.homeVersion == version - 1 && mainDevice != null) {
            mainDevice.setSubDevice(edited)
            AppUtils.saveMainDevice(mainDevice)
            Business.updateMainDevice(mainDevice)
            Business.updateCurrentHomeParamVer(version)
            message.mode = EventMsg.Multi_MODE
            message.action = Action.UPDATE_HOME_FRAGMENT
        } else {
            message.target = "HomeFragment"
            message.action = Action.UPDATE_HOME
        }
        EventBus.getDefault().post(message)
    }

    // An ApiException shows its own text; anything else is logged and shown as the unknown error.
    private fun showError(presenter: BasePresenter<*>, th: Throwable) {
        val view = presenter.view as BaseMvpFragment<*>?
        view?.hideLoading()
        if (th is ApiException) {
            view?.showErrorMessage(th.displayMessage)
        } else {
            GatewayHelper.logThrowable(th, Logger2, presenter.tag)
            view?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
        }
    }
}
