/*
 * Routes the create-home screen's clicks by an action code fixed at construction: 0 goes back, 1
 * focuses the name field, 2 submits the new home, and any other code opens the timezone picker.
 * Submitting reads the name and chosen timezone from the fragment, posts them with two default
 * rooms through the service, and hands the outcome to CreateHomeResultHandler instances while
 * keeping the subscription on the fragment.
 */
package app.listener.click

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
import app.device3.CreateHomeResultHandler
import app.device3.ReceiverPresenter
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Click handlers of [CreateHomeFragment]; [action] selects which one.
 */
class CreateHomeClickListener(
    private val fragment: CreateHomeFragment,
    private val action: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (action) {
            0 -> {
                fragment.popBackStack()
            }

            1 -> {
                BaseFragment.showKeyboard(fragment.etName)
                // Places the cursor after the last character so typing appends to the current
                // name.
                fragment.etName.setSelection(fragment.etName.text.length)
                return
            }

            2 -> {
                // The name is not checked here; CreateHomeTextWatcher with action 0 keeps the
                // confirm button disabled while the field is empty.
                val homeName = fragment.etName.text.toString()
                val timezone = fragment.timezone
                // Without a chosen timezone no request is made and only the hint toast is shown.
                if (timezone == null) {
                    AppUtils.showToast(
                        StringResolver.getText(StringKey.CREATE_HOME_TIMEZONE_HINT)
                    )
                } else {
                    // The fragment's presenter must be a ReceiverPresenter, or this cast throws
                    // ClassCastException.
                    val receiverPresenter = fragment.presenter as ReceiverPresenter
                    (receiverPresenter.view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

                    (
                        ServiceGenerator.createRalnolixService(Business.mToken).createHome(
                            RequestBody.create(
                                "application/json; charset=utf-8".toMediaTypeOrNull(),
                                JSONObject().apply {
                                    // The body has the shape {"homeName": name, "zoneName": zone,
                                    // "rooms": [living room, garden]}, with both room names taken
                                    // from localized strings.
                                    put("homeName", homeName)
                                    put("zoneName", timezone.zone)
                                    put("rooms", JSONArray().apply {
                                        put(StringResolver.getText(StringKey.CREATE_ROOM_LIVING_ROOM))
                                        put(
                                            StringResolver.getText(
                                                StringKey.ROOM_MANAGEMENT_DEFAULT_GARDEN_NAME
                                            )
                                        )
                                    })
                                }.toString()
                            )
                        )
                    ).configuration().`as`((receiverPresenter.view as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
                        CreateHomeResultHandler(receiverPresenter, 0),
                        CreateHomeResultHandler(receiverPresenter, 1)
                    ).also {
                        // Kept on the fragment so the request can be disposed from there; handler
                        // 0 receives the success value and handler 1 the error, in the order
                        // RxJava's subscribe takes them.
                        fragment.disposable = it
                    }
                }
                return
            }

            else -> {
                val bundle = Bundle().apply {
                    putBoolean("from_create_home", true)
                    // Passes the current zone, or null if none is chosen yet, along with a flag
                    // marking the caller as the create-home screen.
                    putString("timezone", fragment.timezone?.zone)
                }
                fragment.startFragment(TimezoneFragment().apply {
                    arguments = bundle
                })
            }
        }
    }
}
