/*
 * Handles clicks on the member settings screen: going back, opening the owner-transfer screen, and
 * removing a member in two steps. Index 2 shows a confirmation dialog whose confirm button is a
 * new handler with index 3. That index falls into the default branch, which posts a deleteMember
 * request with the home id and the member uid and keeps the subscription in fragment.disposable.
 */
package app.listener.click

import android.os.Bundle
import app.base.DeviceStatusCallback
import app.device3.HomeOwnerCallback
import app.device3.FunctionConsumer as MemberResultConsumer
import callback.ErrorCallback
import app.device3.MemberRightPresenter
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.ui.fragment.home.MemberSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.TransferOwnerFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class MemberSettingsClickHandler(
    val fragment: MemberSettingsFragment,
    val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (caseIndex) {
            0 -> {
                fragment.goBack()
                return
            }
            1 -> {
                val bundle = Bundle()
                bundle.putParcelable("member", fragment.member)
                // The transfer screen gets the selected member and a shallow copy of the member
                // list, so it does not hold the fragment's own list object.
                bundle.putParcelableArrayList("members", fragment.members?.clone() as ArrayList<Member>)
                fragment.startFragment(TransferOwnerFragment().apply {
                    arguments = bundle
                })
                return
            }
            2 -> {
                val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                builder.setMessage(LocaleText.getText(StringKey.MEMBER_SETTINGS_DELETE_HINT))
                builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), MemberSettingsClickHandler(
                        fragment, 3))
                builder.build(false).show()
                return
            }
            else -> {
                // Without a selected member the click does nothing.
                val member = fragment.member
                if (member != null) {
                    val presenter = fragment.presenter as MemberRightPresenter
                    val uid = member.uid
                    // The loading dialog is shown only when the presenter still has a view, and it
                    // is shown before the request is built.
                    val view = presenter.viewRef as DeviceStatusCallback?
                    if (view != null) {
                        (view as BaseMvpFragment<*>).showLoadingDialog(true)
                    }
                    // This request uses a service created from Business.mToken rather than one
                    // taken from the presenter.
                    val client = ServiceGenerator.createRalnolixService(Business.mToken)
                    val json = JSONObject()
                    json.put("hid", Business.mSettingHome?.hid)
                    // The body names both the home and the member, for example {"hid": 42, "uid":
                    // 7}.
                    json.put("uid", uid)
                    val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                    val observable = client.deleteMember(RequestBody.create(mediaType,
                        json.toString())).configuration()
                    // The subscription is tied to the view's lifecycle. Results go to
                    // HomeOwnerCallback along with the deleted uid, and errors go to
                    // ErrorCallback.
                    fragment.disposable = observable.`as`((presenter.viewRef!! as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(MemberResultConsumer(1, HomeOwnerCallback(presenter, uid, 0)), MemberResultConsumer(
                            2, ErrorCallback(presenter, 2)))
                }
                return
            }
        }
    }
}
