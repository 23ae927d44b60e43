/*
 * Handles the success result of two home requests, working both as a Kotlin function and as an
 * RxJava Consumer whose accept forwards to invoke. The constructor used sets kind. The
 * HomeLocationRequest form treats the result as an UpdateHomeResponse: it writes the coordinates
 * and new version into Business.mSettingHome, saves it and refreshes the GoogleMapFragment. The
 * RalnolixRequestHandler form treats the result as a ParamVerResponse and may update one scene.
 * Both branches change the shared Business globals, hide the loading indicator and post an
 * EventMsg.
 */
package app.device3

import android.view.View
import app.gateway.ViewHelpers
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.UpdateHomeResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment

class HomeUpdateCallback : Function1<Any?, Any?>, io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        invoke(value)
    }

    /**
     * Selects the branch in invoke: 0 from the first constructor, 1 from the second.
     */
    val kind: Int
    /**
     * In kind 0 these are the latitude and longitude stored on the settings home; in kind 1
     * firstValue is the open value and secondValue the id of the scene to change.
     */
    val firstValue: Int
    val secondValue: Int
    val presenter: BasePresenter<*>

    constructor(firstValue: Int, secondValue: Int, presenter: HomeLocationRequest) {
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.presenter = presenter
        kind = 0
    }

    constructor(presenter: RalnolixRequestHandler, firstValue: Int, secondValue: Int) {
        kind = 1
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.presenter = presenter
    }

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val presenter = presenter as HomeLocationRequest
                val updateHomeResponse = (value as Optional<UpdateHomeResponse>).get()
                Business.mSettingHome?.lat = firstValue
                Business.mSettingHome?.lon = secondValue
                Business.mSettingHome?.homeVersion = updateHomeResponse.homeVersion
                Business.mSettingHome?.config = updateHomeResponse.config
                Business.mSettingHome?.let { AppUtils.saveHome(it) }
                // Only when the edited home is the current one is mHome replaced with a copy and
                // the home fragment told to update in multi mode.
                if (Business.mHome?.hid == Business.mSettingHome?.hid) {
                    Business.mHome = Business.mSettingHome?.copy()
                    val eventMsg = EventMsg()
                    eventMsg.mode = "multi"
                    UiHelpers.setActionAndPost(
                        eventMsg,
                        Action.UPDATE_HOME_FRAGMENT,
                        eventMsg
                    )
                }
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                // A view of another fragment type makes this cast throw ClassCastException; a null
                // view skips the display update.
                val fragment = presenter.view as GoogleMapFragment?
                if (fragment != null) {
                    val lonPrefix = fragment.longitudeLabel
                    val latPrefix = fragment.latitudeLabel
                    if (fragment.googleMapAvailable) {
                        // With the map shown the save was made from the map page, which then closes.
                        fragment.goBack()
                    } else {
                        val latitude = fragment.latitude
                        // A position counts as unset only when both coordinates are exactly 0.0; a
                        // single zero coordinate still shows numbers.
                        if (latitude == 0.0 && fragment.longitude == 0.0) {
                            // No stored position: show the "none" text and hide the map
                            val tvLat = fragment.tvLat
                            val noneKey = StringKey.DEVICE_BAT_NONE
                            GatewayHelper.setPrefixedText(latPrefix, LocaleText.getString(noneKey), tvLat)
                            val tvLon = fragment.tvLon
                            GatewayHelper.setPrefixedText(lonPrefix, LocaleText.getString(noneKey), tvLon)
                            fragment.ivMap.visibility = View.GONE
                        } else {
                            // Truncate the coordinates to six decimal places
                            val scale = 1000000.0
                            // Example: 12.3456789 becomes 12345678 and shows as 12.345678; toInt
                            // cuts toward zero, so -1.23456789 shows as -1.234567.
                            val latValue = (latitude * scale).toInt()
                            val lonValue = (fragment.longitude * scale).toInt()
                            fragment.tvLat.text = latPrefix + latValue / 1E06
                            fragment.tvLon.text = lonPrefix + lonValue / 1E06
                            fragment.ivMap.visibility = View.VISIBLE
                        }
                    }
                }
                return Unit
            }
            else -> {
                val presenter = presenter as RalnolixRequestHandler
                val optional = value as Optional<ParamVerResponse>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val paramVerResponse = optional.get()
                val mHome = Business.mHome
                val eventMsg: EventMsg
                val action: Action
                // Patches locally only when the server's homeVersion is exactly one above mHome's,
                // e.g. 41 against 42; any other gap, or no current home, posts UPDATE_HOME for
                // HomeFragment instead.
                if (mHome != null && mHome.homeVersion == paramVerResponse.homeVersion - 1L) {
                    // A scene id missing from sceneList changes nothing, yet the update message is
                    // still posted.
                    val q = Business.sceneList
                        .find { it.id == secondValue }
                    q?.open = firstValue
                    eventMsg = ViewHelpers.newModeMessage("multi")
                    action = Action.UPDATE_HOME_FRAGMENT
                } else {
                    eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(eventMsg, action, eventMsg)
                return Unit
            }
        }
    }
}
