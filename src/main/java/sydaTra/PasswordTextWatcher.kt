/*
 * Keeps the next button, clear button and password hint of AddMainDeviceWifiFragment in step with
 * what the user types. Kind 0 watches the Wi-Fi name field, and any other kind watches the
 * password field. Both enable next only while the name is non-empty, Business.networkState equals
 * "WIFI", and the password is either empty or at least 8 characters. Only afterTextChanged acts;
 * the before and on-change callbacks do nothing.
 */
package sydaTra

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment

/** TextWatcher for Wi-Fi identity / password fields on the scan-code Wi-Fi setup screen. */
class PasswordTextWatcher(
    val fragment: AddMainDeviceWifiFragment,
    val kind: Int,
) : TextWatcher {
    private fun ignoreWifiNameBeforeChange(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun ignoreWifiNameChange(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun ignorePasswordBeforeChange(start: Int, before: Int, count: Int, charSequence: CharSequence?) {}

    private fun ignorePasswordChange(start: Int, before: Int, count: Int, s: CharSequence?) {}

    override fun afterTextChanged(editable: Editable) {
        when (kind) {
            0 -> {
                // Here editable is the name text, and the password is read from passwordEdit. The
                // name "Home" with password "abc" (3 characters) disables next, while an empty
                // password enables it.
                fragment.nextButton.isEnabled =
                    if (editable.isNotEmpty() && Business.networkState == "WIFI") {
                        if (fragment.passwordEdit.text.length != 0) {
                            if (fragment.passwordEdit.text.length < 8) {
                                false
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                    } else {
                        false
                    }
            }
            else -> {
                // The clear button shows for any non-empty password; INVISIBLE keeps its space in
                // the layout when the field is empty.
                if (editable.isNotEmpty()) {
                    fragment.clearPasswordButton.visibility = View.VISIBLE
                } else {
                    fragment.clearPasswordButton.visibility = View.INVISIBLE
                }
                // The hint shows only for 1 to 7 characters, such as "abcdefg", and hides for an
                // empty password or one of 8 or more characters.
                if (editable.isNotEmpty() && editable.length < 8) {
                    fragment.passwordHintText.visibility = View.VISIBLE
                } else {
                    fragment.passwordHintText.visibility = View.GONE
                }
                // This rule matches the name watcher's length and networkState rules.
                fragment.nextButton.isEnabled =
                    fragment.wifiNameEdit.text.length > 0 && Business.networkState == "WIFI" &&
                        (editable.isEmpty() || editable.length >= 8)
            }
        }
    }

    /**
     * No work is done before or during a change; all checks wait for afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (kind) {
            else -> {
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            else -> {
            }
        }
    }
}
