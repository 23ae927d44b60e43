/*
 * Handles clicks on the device manager screen: mode 0 goes back and any other value loads the
 * share-home info. The load first shows the presenter's loading view, then subscribes to the
 * client request with success and error consumers that both wrap a ShareInfoHandler over the same
 * presenter.
 */
package app.text2

import android.view.View
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment
import app.device3.FunctionConsumer
import app.device3.ShareInfoHandler

class DeviceManagerClickHandler(
    val fragment: SpDeviceManagerFragment,
    val mode: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when(mode) {
            0 -> {
                val ref = SpDeviceManagerFragment.DEFAULT_INDEX
                fragment.goBack()
            }
            else -> {
                val ref = SpDeviceManagerFragment.DEFAULT_INDEX
                val presenter = fragment.presenter
                val viewRef = presenter.viewRef
                // The view can be detached, so loading is shown only while viewRef is set.
                if (viewRef != null) {
                    (viewRef as BaseMvpFragment<*>).showLoading()
                }

                val dataRetrieval = presenter.client.getShareHomeInfo().configuration()

                val successCallback = FunctionConsumer(14, ShareInfoHandler(presenter, 0))
                val errorCallback = FunctionConsumer(15, ShareInfoHandler(presenter, 2))
                dataRetrieval.subscribe(successCallback, errorCallback)
            }
        }
    }
}
