package app.device3

import app.base.ShareListCallback
import app.support.AppUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.UnreadFeedbackBean

/**
 * HomePresenter's request results; [kind] selects the request.
 * 0: the home's devices arrived: they replace the cached list, are saved, and their live status is
 *    fetched (the screen is told when that is done).
 * 3: the local data load finished: the screen reloads its rooms.
 * 4: the local data load failed: the screen loads the home from the server.
 * 5: the pending invitations arrived and go to the screen.
 * 10: the unread feedback arrived and goes to the screen.
 * Any other kind is a failed request (1 feedback, 6 invitations, 7 devices, 9 home):
 * it is logged, and a failed device or home load ends the screen's refresh.
 */
class RequestCallback(val presenter: HomePresenter, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val view = presenter.view as ShareListCallback?
        when (kind) {
            0 -> {
                (view as BaseMvpFragment<*>?)?.hideLoading()
                @Suppress("UNCHECKED_CAST")
                val devices = (p1 as Optional<ArrayList<MainDevice>?>).includeNull ?: ArrayList()
                Business.deviceList = devices
                Business.mHome?.let { AppUtils.saveDevicesForHome(it.hid, devices) }
                Business.setSubInfo()
                presenter.syncDeviceStatus(Business.getEnabledMainDeviceList())
                // The home's smart scenes follow, handed the device list (DeferredAction 4); loadSmartScenes needs the view.
                if (view != null) presenter.loadSmartScenes(app.controller.settings.DeferredAction(4, presenter, devices))
            }
            3 -> view?.onReload()
            // The local data load failed: the home is loaded again from the server.
            4 -> view?.onEmpty()
            5 -> {
                @Suppress("UNCHECKED_CAST")
                view?.onSharesLoaded((p1 as Optional<ArrayList<InviteHomeBean>?>).includeNull ?: ArrayList())
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                view?.onRoomsLoaded((p1 as Optional<ArrayList<UnreadFeedbackBean>?>).includeNull ?: ArrayList())
            }
            else -> {
                Logger2.logError(presenter.tag, "request $kind failed: $p1")
                if (kind == 7 || kind == 9) {
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    view?.onReload()
                }
            }
        }
        return Unit
    }
}
