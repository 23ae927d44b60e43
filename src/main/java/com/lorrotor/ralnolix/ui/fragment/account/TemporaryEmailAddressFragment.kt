/*
 * Lets the user view and change the temporary e-mail address of Business.mUser. initView wires the
 * buttons and attaches a TextWatcher that enables save for a valid address and shows the format
 * error for a non-empty invalid one. It then pre-fills the field, which runs that watcher once.
 * The save tap and the bind-link tap go to TemporaryEmailClickAction, while back closes the
 * activity. initData creates LogUploadPresenter and finds and styles the views, and it must run
 * before initView, which reads the lateinit views.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import app.listener.AccountType
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import click.setOnSingleClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import app.util2.applyHintColor
import app.base.EmptyMarkerF as TemporaryEmailView
import app.listener.TemporaryEmailClickAction
import theme.applyImportantIcon
import app.device3.LogUploadPresenter
import theme.applyAuxiliaryIcon
import theme.applyDisabledButtonStyle
import theme.applyLevel3ContentFont
import app.text2.applyLevel4TitleFont
import theme.applyMainTitleFont
import theme.getImageTheme

class TemporaryEmailAddressFragment : BaseMvpFragment<LogUploadPresenter>(), TemporaryEmailView {

    lateinit var etEmailAddress: EditText
    lateinit var btnSave: Button
    lateinit var btnBack: ImageView
    lateinit var txtBindEmail: TextView
    lateinit var imgClean: ImageView
    lateinit var textTemporaryEmailAddressTitle: TextView
    lateinit var textTemporaryEmailAddressHint: TextView
    /**
     * Every use goes through ?., so a layout without tvFormatError only loses the error line.
     */
    var tvFormatError: TextView? = null


    override fun getLayoutId() = R.layout.fragment_temporary_email_address

    override fun initView() {
        btnSave.setOnSingleClickListener {
            onBtnSaveClick()
        }
        btnBack.setOnSingleClickListener {
            // Closes the whole host activity, not just this fragment.
            requireActivity().finish()
        }

        txtBindEmail.setOnSingleClickListener {
            onBindEmailClick()
        }
        etEmailAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val isEmail = (
                        editable != null && editable.isNotEmpty() &&
                                Patterns.EMAIL_ADDRESS.matcher(editable.toString()).matches()
                        )
                btnSave.isEnabled = isEmail
                // The error stays hidden for empty text, so a cleared field shows no complaint.
                tvFormatError?.visibility = if (editable?.isNotEmpty() == true) {
                    if (isEmail) View.GONE else View.VISIBLE
                } else View.GONE
            }
        })
        val user = Business.mUser
        // This runs after the watcher is attached, so the pre-filled value already sets the save
        // button and the error line.
        etEmailAddress.setText(user?.tmpEmail)
        imgClean.setOnSingleClickListener {
            onCleanEmail()
        }
    }

    private fun onCleanEmail() {
        // An already empty field is left alone, so no text change fires; clearing a non-empty
        // field runs the watcher, which disables save and hides the error.
        if (etEmailAddress.text.isNotEmpty()) {
            etEmailAddress.setText("")
        }
    }

    // TemporaryEmailClickAction 2: the bind screen, opened from the temporary e-mail flow.
    private fun onBindEmailClick() {
        TemporaryEmailClickAction(this, 2).invoke(txtBindEmail)
    }

    // TemporaryEmailClickAction 0: submits the address (setUser) unless it is unchanged.
    private fun onBtnSaveClick() {
        TemporaryEmailClickAction(this, 0).invoke(btnSave)
    }

    override fun initData() {
        // The presenter is created here, so anything that uses it has to come after initData.
        presenter = LogUploadPresenter()
        presenter.view = this
        etEmailAddress = requireView().findViewById(R.id.etEmailAddress)
        btnSave = requireView().findViewById(R.id.btnSave)
        btnBack = requireView().findViewById(R.id.btnBack)
        txtBindEmail = requireView().findViewById(R.id.txtBindEmail)
        imgClean = requireView().findViewById(R.id.imgClean)
        textTemporaryEmailAddressTitle = requireView().findViewById(R.id.textTemporaryEmailAddressTitle)
        textTemporaryEmailAddressHint = requireView().findViewById(R.id.textTemporaryEmailAddressHint)
        tvFormatError = requireView().findViewById(R.id.tvFormatError)

        textTemporaryEmailAddressTitle.applyMainTitleFont()
        tvFormatError?.applyLevel3ContentFont()
        textTemporaryEmailAddressHint.applyLevel3ContentFont()
        etEmailAddress.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        etEmailAddress.applyHintColor(UiConfigHolder.uiConfig.fontStyle.level_2_content)
        // Save starts with the disabled-button style from the image theme; after that, the
        // watcher's isEnabled changes decide whether it can be tapped.
        applyDisabledButtonStyle(btnSave, getImageTheme())
        imgClean.applyAuxiliaryIcon()
        btnBack.applyImportantIcon()
        txtBindEmail.applyLevel4TitleFont()

        textTemporaryEmailAddressTitle.text = StringResolver.getText(StringKey.COMMON_TEMPORARY_EMAIL)
        etEmailAddress.hint = StringResolver.getText(StringKey.COMMON_EMAIL_ADDRESS)
        textTemporaryEmailAddressHint.text = StringResolver.getText(StringKey.TEMPORARY_EMAIL_HINT)
        btnSave.text = StringResolver.getText(StringKey.BUTTON_SAVE_TEXT)
        txtBindEmail.text = StringResolver.getText(StringKey.BIND_EMAIL)
        tvFormatError?.text = StringResolver.getText(StringKey.EMAIL_FORMAT_ERR_HINT)

        // getBoolean returns false when the flag is absent, so the bind link is shown unless the
        // caller passes isFromBind as true; otherwise the link keeps the layout's own visibility.
        // requireArguments throws if no arguments were set.
        if (!requireArguments().getBoolean("isFromBind")) {
            txtBindEmail.visibility = View.VISIBLE
        }

    }
}
