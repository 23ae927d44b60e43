/*
 * Runs one of many account-settings actions, picked by the integer fixed at construction, so one
 * class serves as click listener, dialog button callback and picture-source callback. Most actions
 * open another fragment with binding arguments, start a permission launcher or open the system app
 * settings page. Others send a delete-account or logout request through the fragment's presenter,
 * show its loading dialog first and pass results to AccountSettingsCallback. Guests get a hint
 * dialog, which is kept in the fragment's cameraHelper field so a later action can dismiss it. The
 * guest logout hint's button reuses action 4 to delete the account.
 */
package app.listener

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.device.callback.DialogConfirmHandler as ButtonCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.dialog.PictureSourceAction
import app.device3.AccountSettingsCallback
import app.text.TextReplace
import app.util3.ViewUtils
import com.alibaba.sdk.android.tool.StringUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.rn.modules.EventConsumer
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindInfoFragment
import com.lorrotor.ralnolix.ui.fragment.account.ChangePasswordFragment
import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountHintFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.lorrotor.ralnolix.ui.fragment.account.TemporaryEmailAddressFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.PictureSelectDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Click and dialog callbacks of [AccountSettingsFragment]; [action] selects which one runs.
 */
class AccountSettingsClickHandler(
    val fragment: AccountSettingsFragment,
    val action: Int,
) : Function1<Any?, Unit> {
    /**
     * Only action 3 reads payload, and it casts it to Int. Any action not matched below, including
     * negative values and values above 15, falls to the email binding branch.
     */
    override fun invoke(payload: Any?) {
        when (action) {
            0 -> {
                fragment.startFragment(ChangePasswordFragment().apply { arguments = null })
            }
            1 -> {
                fragment.startFragment(DeleteAccountHintFragment().apply { arguments = null })
            }
            2 -> {
                val context = fragment.requireActivity()
                // Users logged in from region "CN" choose how to complete the guest account, while
                // others go straight to completion by email.
                if (Business.loginIso == "CN") {
                    context.startActivity(
                        QMUIFragmentActivity.intentOf(
                            context,
                            FragmentActivity::class.java,
                            GuestCompleteTypeFragment::class.java,
                            Bundle(),
                        ),
                    )
                } else {
                    context.startActivity(
                        QMUIFragmentActivity.intentOf(
                            context,
                            FragmentActivity::class.java,
                            GuestCompleteFragment::class.java,
                            Bundle().apply {
                                putSerializable(
                                    "type",
                                    AccountType.EMAIL,
                                )
                            },
                        ),
                    )
                }
            }
            3 -> {
                // Picture source chosen in the picture select dialog
                when (payload as Int) {
                    1 -> fragment.openAlbum()
                    2 -> fragment.openCamera()
                }
            }
            4 -> {
                // Deletes the account, sending the guest id as password
                val presenter = fragment.getPresenter()
                // The request below dereferences viewRef with !!, so the view must be attached by
                // then.
                val logProgressView = presenter.viewRef
                logProgressView?.showLoadingDialog(true)
                val json = JSONObject()
                json.put("password", Business.guestId)
                // The body is a JSON object with a single password field, sent with the UTF-8 JSON
                // media type.
                val body =
                    json.toString().toRequestBody(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                    )
                // bindAutoDispose ties the subscription to the view. The first consumer gets the
                // response and the second any error; they forward to AccountSettingsCallback with
                // modes 1 and 2.
                presenter.client.deleteAccount(body).configuration()
                    .`as`(presenter.viewRef!!.bindAutoDispose())
                    .subscribe(
                        EventConsumer(10, AccountSettingsCallback(presenter, 1)),
                        EventConsumer(11, AccountSettingsCallback(presenter, 2)),
                    )
            }
            5 -> {
                // Opens the system settings page of this app
                val context = fragment.getHostContext()
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // FLAG_ACTIVITY_NEW_TASK is needed when the host context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The package URI built from packageName points the settings screen at this app.
                intent.data = Uri.fromParts("package", context.packageName, null)
                // The catch keeps a missing settings activity from crashing the click; the error
                // is only printed.
                try {
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            6 -> {
                // Action 9 runs the same camera-permission launch.
                fragment.startCropLaunch.launch(fragment.cameraPermissions)
            }
            7 -> {
                // Opens the system settings page of this app
                val context = fragment.getHostContext()
                // This action is the same as action 5.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.fromParts("package", context.packageName, null)
                try {
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            8 -> {
                // Action 10 runs the same album-permission launch.
                fragment.startCropLaunch.launch(fragment.albumPermissions)
            }
            9 -> {
                // This action is the same as action 6.
                fragment.startCropLaunch.launch(fragment.cameraPermissions)
            }
            10 -> {
                fragment.startCropLaunch.launch(fragment.albumPermissions)
            }
            11 -> {
                fragment.goBack()
            }
            12 -> {
                // Guests are asked to confirm; other users are logged out
                if (Business.isGuest) {
                    val cameraHelper = fragment.cameraHelper
                    // A dialog still on screen is dismissed and the field cleared before a new one
                    // replaces it, so only one hint dialog shows at a time.
                    if (cameraHelper != null && cameraHelper.isShowing()) {
                        val camera2 = fragment.cameraHelper
                        camera2?.dismiss()
                        fragment.cameraHelper = null
                    }
                    val hintDialog =
                        HintDialog.DialogBuilder(fragment.getHostContext()).apply {
                            setMessage(LocaleText.getText(StringKey.GUEST_LOGOUT_HINT))
                            setButton(
                                LocaleText.getText(StringKey.BUTTON_INSIST_EXIT_TEXT),
                                AccountSettingsClickHandler(fragment, 4),
                            )
                        }.create(false)
                    // The dialog is kept in cameraHelper so the next guest action can find and
                    // dismiss it.
                    fragment.cameraHelper = hintDialog
                    hintDialog.show()
                } else {
                    val presenter = fragment.getPresenter()
                    presenter.viewRef?.showLoadingDialog(true)
                    // Logout follows the same pattern as deletion, with callback modes 5 and 6.
                    presenter.client.logout().configuration()
                        .`as`(presenter.viewRef!!.bindAutoDispose())
                        .subscribe(
                            EventConsumer(14, AccountSettingsCallback(presenter, 5)),
                            EventConsumer(15, AccountSettingsCallback(presenter, 6)),
                        )
                }
            }
            13 -> {
                if (Business.isGuest) {
                    val cameraHelper = fragment.cameraHelper
                    if (cameraHelper != null && cameraHelper.isShowing()) {
                        val camera2 = fragment.cameraHelper
                        camera2?.dismiss()
                        fragment.cameraHelper = null
                    }
                    val hintDialog =
                        HintDialog.DialogBuilder(fragment.getHostContext()).apply {
                            // Guests get this hint dialog in place of the picture picker.
                            setCloseOnly()
                        }.create(false)
                    fragment.cameraHelper = hintDialog
                    hintDialog.show()
                } else {
                    val builder = PictureSelectDialog.DialogBuilder(fragment.getHostContext())
                    // Both options share one action-3 handler. PictureSourceAction receives option
                    // index 0 or 1, and the payload it passes decides album or camera.
                    val clickHandler = AccountSettingsClickHandler(fragment, 3)
                    val dialog = builder.dialog
                    ViewUtils.setClick(dialog.firstOptionView, PictureSourceAction(builder, clickHandler, 0))
                    ViewUtils.setClick(dialog.secondOptionView, PictureSourceAction(builder, clickHandler, 1))
                    dialog.show()
                }
            }
            14 -> {
                // This is the same guest guard as in action 13.
                if (Business.isGuest) {
                    val cameraHelper = fragment.cameraHelper
                    if (cameraHelper != null && cameraHelper.isShowing()) {
                        val camera2 = fragment.cameraHelper
                        camera2?.dismiss()
                        fragment.cameraHelper = null
                    }
                    val hintDialog =
                        HintDialog.DialogBuilder(fragment.getHostContext()).apply {
                            setCloseOnly()
                        }.create(false)
                    fragment.cameraHelper = hintDialog
                    hintDialog.show()
                } else {
                    val text = LocaleText.getText(StringKey.ACCOUNT_NICKNAME)
                    // The [title] placeholder of the empty-input hint is replaced with the
                    // nickname label and given to the save callback.
                    val formatted = TextReplace.replace(LocaleText.getText(StringKey.HINT_INPUT_NULL), "[title]", text)
                    EditDialog.DialogBuilder(fragment.getHostContext()).run {
                        val editDialog = dialog
                        editDialog.titleText.text = text
                        setHint(LocaleText.getText(StringKey.ACCOUNT_NICKNAME_ENTER))
                        setSingleLine()
                        // The field is pre-filled with the current nickname, or left empty when no
                        // user is loaded.
                        setText(Business.mUser?.nickname ?: "")
                        setButton(
                            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            ButtonCallback(11, formatted, fragment),
                        )
                        editDialog.show()
                    }
                }
            }
            15 -> {
                val bundle = Bundle()
                // bindType 1 goes with the phone account here. The account may be null when no
                // user is loaded.
                bundle.putString("account", Business.mUser?.phone)
                bundle.putInt("bindType", 1)
                val phone = Business.mUser?.phone
                // With no phone, a fresh binding starts, flagged as neither from a temporary
                // address nor a change of account. Otherwise the existing binding info is shown.
                if (phone == null || phone.isEmpty()) {
                    bundle.putBoolean("isFromTemporary", false)
                    bundle.putString("tmpSign", "")
                    bundle.putBoolean("isChangeBindAccount", false)
                    fragment.startFragment(BindFragment().apply { arguments = bundle })
                } else {
                    fragment.startFragment(BindInfoFragment().apply { arguments = bundle })
                }
            }
            else -> {
                val bundle: Bundle
                val user = Business.mUser
                // This branch uses bindType 2 with the email account.
                if (StringUtils.isEmpty(user?.email)) {
                    val tmpEmail = Business.mUser?.tmpEmail
                    // A pending temporary email opens its own screen with an empty bundle.
                    if (StringUtils.isEmpty(tmpEmail)) {
                        bundle = Bundle()
                        bundle.putBoolean("isFromTemporary", false)
                        bundle.putString("account", Business.mUser?.email)
                        bundle.putInt("bindType", 2)
                        bundle.putString("tmpSign", "")
                        bundle.putBoolean("isChangeBindAccount", false)
                        fragment.startFragment(BindFragment().apply { arguments = bundle })
                    } else {
                        bundle = Bundle()
                        fragment.startFragment(TemporaryEmailAddressFragment().apply { arguments = bundle })
                    }
                } else {
                    // A bound email opens its binding info.
                    bundle = Bundle()
                    bundle.putString("account", Business.mUser?.email)
                    bundle.putInt("bindType", 2)
                    fragment.startFragment(BindInfoFragment().apply { arguments = bundle })
                }
            }
        }
    }
}
