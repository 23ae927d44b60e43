/*
 * Shows a help text for users who did not get a verification code, choosing the phone or email
 * wording from the bindType argument read in onCreate. The back button sends its click to an
 * ActionDispatcher that holds this fragment.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import app.util3.ViewUtils as AnimViewUtils
import app.util3.ViewUtils as TextViewUtils
import app.util2.ActionDispatcher
import app.util2.StringKey
import app.util2.StringResolver
import app.util3.ViewUtils as UtilViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment

class CouldNotReceiveTheVerificationCodeHintFragment : BaseFragment() {
    lateinit var txtHint: TextView
    lateinit var txtTitle: TextView
    lateinit var btnBack: ImageButton
    var bindType = 1

    override fun getLayoutId(): Int = R.layout.c_forgot_password_verification_code_hint

    override fun initView() {
        // Depends on btnBack having been assigned in initData first.
        UtilViewUtils.setClickListener(btnBack, ActionDispatcher(this, 25))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, which runs before initData can use requireView(), so the branch
        // below always sees the final value. A missing key means phone.
        bindType = requireArguments().getInt("bindType", 1)
    }

    override fun initData() {
        txtHint = requireView().findViewById(R.id.txt_hint)
        txtTitle = requireView().findViewById(R.id.txt_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        // TextViewUtils, AnimViewUtils and UtilViewUtils are all aliases of the same
        // app.util3.ViewUtils object.
        TextViewUtils.applyMainTitleFont(txtTitle)
        TextViewUtils.applyBackIcon(btnBack)
        AnimViewUtils.applyContentFontStyle(txtHint)

        // The title is the same for both bind types; only the hint body changes.
        txtTitle.text = StringResolver.getText(StringKey.NO_CODE_RECEIVED_SUB_TITLE)
        // Only 1 picks the phone text; bindType 2, or any other value, shows the email text.
        if (bindType == 1) {
            txtHint.text = StringResolver.getText(StringKey.NO_PHONE_CODE_HINT)
        } else {
            txtHint.text = StringResolver.getText(StringKey.NO_EMAIL_CODE_HINT)
        }
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
