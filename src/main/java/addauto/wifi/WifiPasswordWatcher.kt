/*
 * Checks the Wi-Fi name and password fields as the user types and enables the Next button only
 * when both pass. Kind 0 treats the watched text as the name and reads the password from
 * etPassword. Other kinds watch the password itself, toggle its clear button and read the name
 * from etWifiName. The password rule depends on the selected network's encryptType, and the hint
 * text shows whenever Next is disabled.
 */
package addauto.wifi

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment

class WifiPasswordWatcher(private val fragment: AddAutoWifiFragment, private val kind: Int) : TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        when (kind) {
            0 -> {
                var hasPassword = false
                val network = fragment.selectedWifi
                // With no network selected, an empty password or one of 8 or more characters
                // passes, so 1 to 7 characters fail.
                if (network == null) {
                    hasPassword = fragment.etPassword.text.length == 0 || fragment.etPassword.text.length >= 8
                } else {
                    val encryptType = network.encryptType
                    // encryptType 0 accepts any password. A positive type needs at least 8
                    // characters, so type 2 with a 3-character password fails. A negative type
                    // always fails.
                    if (encryptType != null && encryptType == 0) {
                        hasPassword = true
                    } else {
                        val encryptType2 = network.encryptType
                        val type = encryptType2 ?: -1
                        if (type > 0) {
                            hasPassword = fragment.etPassword.getText().length >= 8
                        } else if (encryptType == null) {
                            // Unknown encryption: accept an empty or a full-length password
                            hasPassword = fragment.etPassword.text.length == 0 || fragment.etPassword.getText().length >= 8
                        } else {
                            hasPassword = false
                        }
                    }
                }
                // Next needs both a non-empty watched text and a passing password.
                fragment.btnNext.setEnabled(editable.length > 0 && hasPassword)
                // The hint shows whenever Next is off, including when the only problem is an empty
                // name.
                fragment.tvPwdHint.visibility = if (fragment.btnNext.isEnabled()) View.GONE else View.VISIBLE
            }
            else -> {
                // The clear button shows only while there is password text; INVISIBLE keeps its
                // space in the layout.
                if (editable.length > 0) {
                    fragment.btnClearPassword.visibility = View.VISIBLE
                } else {
                    fragment.btnClearPassword.visibility = View.INVISIBLE
                }
                var hasPassword = false
                val network = fragment.selectedWifi
                if (network == null) {
                    // Same length rules as kind 0, here read from the edited text except in the
                    // null-encryption case.
                    hasPassword = editable.length == 0 || editable.length >= 8
                } else {
                    val encryptType = network.encryptType
                    if (encryptType != null && encryptType == 0) {
                        hasPassword = true
                    } else {
                        val encryptType2 = network.encryptType
                        val type = encryptType2 ?: -1
                        if (type > 0) {
                            hasPassword = editable.length >= 8
                        } else if (encryptType == null) {
                            // Unknown encryption: accept an empty or a full-length password
                            hasPassword = fragment.etPassword.text.length == 0 || fragment.etPassword.getText().length >= 8
                        } else {
                            hasPassword = false
                        }
                    }
                }
                // The name comes from etWifiName here because the watched text is the password.
                fragment.btnNext.setEnabled(fragment.etWifiName.text.length > 0 && hasPassword)
                fragment.tvPwdHint.visibility = if (fragment.btnNext.isEnabled()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * No work is done before or during an edit; all checks wait for afterTextChanged.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        when (kind) {
        }
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        when (kind) {
        }
    }
}
