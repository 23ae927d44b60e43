package support

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpChangePasswordFragment

/**
 * Clicks of the smart-plus change-password screen: 0 back, 1 confirm, 2/3 show or hide the old/new
 * password (passwordVisible / focusPending hold their states), 4/5 clear the old/new field.
 */
class ChangePasswordClickHandler(val fragment: SpChangePasswordFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> fragment.goBack()
            1 -> fragment.presenter.changePassword(
                fragment.etOldPassword.text.toString(),
                fragment.etNewPassword.text.toString()
            )
            2 -> {
                if (fragment.passwordVisible) {
                    fragment.etOldPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.etOldPassword)
                    fragment.btnShow1.setImageResource(R.drawable.commmon_visible)
                    fragment.passwordVisible = false
                } else {
                    fragment.etOldPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.etOldPassword)
                    fragment.btnShow1.setImageResource(R.drawable.commmon_invisible)
                    fragment.passwordVisible = true
                }
            }
            3 -> {
                if (fragment.focusPending) {
                    fragment.etNewPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.etNewPassword)
                    fragment.btnShow2.setImageResource(R.drawable.commmon_visible)
                    fragment.focusPending = false
                } else {
                    fragment.etNewPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    ViewUtils.moveCursorToEnd(fragment.etNewPassword)
                    fragment.btnShow2.setImageResource(R.drawable.commmon_invisible)
                    fragment.focusPending = true
                }
            }
            4 -> fragment.etOldPassword.text.clear()
            else -> fragment.etNewPassword.text.clear()
        }
    }
}
