package app.device3

import android.os.Bundle
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.ui.fragment.account.BindFragment
import com.lorrotor.ralnolix.ui.fragment.account.ChangeBindFragment

/**
 * Answer of the account-password check on ChangeBindFragment (ChangeBindClickListener). Kind 0: the
 * password was right, so BindFragment opens to change the binding, carrying the sign the server
 * returned as tmpSign. Kind 1: the request failed and the error is shown.
 */
class BindCallback(val presenter: ClientHolder, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val fragment = presenter.view as ChangeBindFragment? ?: return
        fragment.hideLoading()
        when (kind) {
            0 -> {
                val bundle = Bundle()
                bundle.putBoolean("isFromTemporary", false)
                bundle.putString("account", fragment.account)
                bundle.putInt("bindType", fragment.bindType)
                bundle.putString("tmpSign", (value as Optional<*>).includeNull?.toString() ?: "")
                bundle.putBoolean("isChangeBindAccount", true)
                fragment.startFragment(BindFragment().apply { arguments = bundle })
            }
            else -> {
                val error = value as Throwable
                if (error is ApiException) {
                    fragment.showToast(error.displayMessage)
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, presenter.tag)
                    fragment.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}
