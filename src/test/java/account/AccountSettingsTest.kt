package account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.net.Uri
import android.os.Environment
import com.lorrotor.ralnolix.ui.widget.dialog.PictureSelectDialog
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindInfoFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.account.ChangeBindFragment
import com.lorrotor.ralnolix.ui.fragment.account.ChangePasswordFragment
import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountFragment
import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountHintFragment
import com.lorrotor.ralnolix.ui.fragment.account.TemporaryEmailAddressFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.view.UCropView
import stubserver.ApiError
import stubserver.OssEndpoints
import stubserver.StartLauncher
import java.io.File
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openAccountSettingsPage
import testkit.openMeTab
import testkit.startPage
import testkit.submitSignInForm
import testkit.tap

/** Signs ann in (one home), starts the app from the launcher and opens Me > account settings. */
fun openAccountSettings(stub: StubServerRule): MainActivity {
    val uid = stub.server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
    stub.server.addHome(uid, "Lakeside", "Europe/Berlin")
    stub.signIn("ann@example.com", "secret12")
    val main = StartLauncher.runFromLauncher(3000) as MainActivity
    openAccountSettingsPage(main) { stub.server.requests() }
    return main
}

/**
 * Me > account settings. A changed password ends the session, so the next request is answered
 * 1001 and the app asks for a new sign-in; a deleted account goes back to sign-in; a too short password
 * for deletion gets the app's own error without asking the server; the bound e-mail changes after the
 * password and the code sent to the new address; logging out ends the session.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    /** Opens the change-password page from account settings and submits the two passwords. */
    private fun submitPasswordChange(oldPassword: String, newPassword: String): MainActivity {
        val main = openAccountSettings(stub)
        tap(awaitFragment<AccountSettingsFragment>(main, requests).rlChangePassword)
        val change = awaitFragment<ChangePasswordFragment>(main, requests)
        change.etOldPassword.setText(oldPassword)
        change.etNewPassword.setText(newPassword)
        tap(change.btnConfirm)
        return main
    }

    @Test
    fun changedPasswordEndsTheSessionAndTheAppAsksForANewSignIn() {
        val main = submitPasswordChange("secret12", "newpass34")
        awaitTrue(requests) { server.passwordOf("ann@example.com") == AppUtils.encodePassword("newpass34") }

        main.onBackPressed()
        tap(awaitFragment<AccountSettingsFragment>(main, requests).btnLogout)
        awaitTrue(requests) { (ShadowDialog.getLatestDialog() as? InfoDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as InfoDialog).confirmButton.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main, 2000)?.component?.className)
    }

    @Test
    fun wrongOldPasswordGetsTheServersError() {
        submitPasswordChange("wrong123", "newpass34")

        awaitTrue(requests) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(LocaleText.getErrorCodeText(ApiError.PASSWORD_WRONG), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletedAccountGoesBackToSignIn() {
        val main = openAccountSettings(stub)
        tap(awaitFragment<AccountSettingsFragment>(main, requests).rlDeleteAccount)
        tap(awaitFragment<DeleteAccountHintFragment>(main, requests).btnNext)
        val delete = awaitFragment<DeleteAccountFragment>(main, requests)
        delete.etPassword.setText("secret12")
        tap(delete.btnConfirm)

        assertEquals(LoginActivity::class.java.name, nextStarted(main, 5000)?.component?.className)
        assertNull(server.passwordOf("ann@example.com"))
    }

    @Test
    fun tooShortPasswordForDeletionGetsTheAppsOwnError() {
        val main = openAccountSettings(stub)
        tap(awaitFragment<AccountSettingsFragment>(main, requests).rlDeleteAccount)
        tap(awaitFragment<DeleteAccountHintFragment>(main, requests).btnNext)
        val delete = awaitFragment<DeleteAccountFragment>(main, requests)
        delete.etPassword.setText("abc")
        tap(delete.btnConfirm)
        ShadowLooper.idleMainLooper()

        assertEquals(LocaleText.getText(StringKey.DELETE_ACCOUNT_PWD_ERROR), ShadowToast.getTextOfLatestToast())
        assertFalse(server.requests().contains("POST /app/member/user/delete"))
    }

    @Test
    fun boundEmailChangesAfterThePasswordAndTheNewAddressesCode() {
        val main = openAccountSettings(stub)
        tap(awaitFragment<AccountSettingsFragment>(main, requests).rlAccountMail)
        tap(awaitFragment<BindInfoFragment>(main, requests).requireView().findViewById(R.id.btn_change_email))
        val password = awaitFragment<ChangeBindFragment>(main, requests)
        password.etPassword.setText("secret12")
        tap(password.btnNextCode)
        val bind = awaitFragment<BindFragment>(main, requests)
        bind.accountInput.setText("ann@new.example")
        tap(bind.sendCodeButton)
        val code = awaitFragment<BindVerifyCodeFragment>(main, requests)
        code.codeView.editText.setText(server.lastVerificationCode("ann@new.example"))

        awaitTrue(requests) { Business.mUser?.email == "ann@new.example" }
        assertEquals(AppUtils.encodePassword("secret12"), server.passwordOf("ann@new.example"))
        assertNull(server.passwordOf("ann@example.com"))
    }

    @Test
    fun emailIsUnboundWhileAPhoneStaysBound() {
        val uid = stub.server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.setContacts(uid, "86", "13800138000", "")
        stub.server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        tap(openAccountSettingsPage(main, requests).rlAccountMail)
        tap(awaitFragment<BindInfoFragment>(main, requests).requireView().findViewById(R.id.txt_unbind))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm))

        val settings = awaitFragment<AccountSettingsFragment>(main, requests)
        awaitTrue(requests) { settings.isResumed && settings.tvMailBoundState.text == LocaleText.getText(StringKey.COMMON_UNBOUND) }
        assertEquals("", server.user(uid)["email"].asString)
        assertEquals("13800138000", server.user(uid)["phone"].asString)
    }

    @Test
    fun temporaryEmailAddressIsKept() {
        val uid = server.addPhoneAccount("1", "5550100", AppUtils.encodePassword("secret12"))
        server.setContacts(uid, "1", "5550100", "old@tmp.example")
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("5550100", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        tap(openAccountSettingsPage(main, requests).rlAccountMail)
        val page = awaitFragment<TemporaryEmailAddressFragment>(main, requests)
        page.etEmailAddress.setText("new@tmp.example")
        tap(page.btnSave)

        awaitTrue(requests) { server.user(uid)["tmpEmail"].asString == "new@tmp.example" }
        stub.signIn("5550100", "secret12")
        assertEquals("new@tmp.example", Business.mUser?.tmpEmail)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: uCrop crops the picture's own pixels
    fun albumPictureIsCroppedUploadedAndShownAsTheAvatar() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = openAccountSettings(stub)
        tap(awaitFragment<AccountSettingsFragment>(main, requests).rlProfilePic)
        tap((ShadowDialog.getLatestDialog() as PictureSelectDialog).firstOptionView)
        val green = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0, 160, 0)) }
        val picked = File(main.cacheDir, "garden.jpg").apply { outputStream().use { green.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val cropIntent = shadowOf(main).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get()
        awaitTrue({ StartLauncher.describe(crop) }) { crop.findViewById<UCropView>(com.yalantis.ucrop.R.id.ucrop).cropImageView.drawable != null }
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        awaitTrue({ StartLauncher.describe(crop) }) { crop.isFinishing }
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val oss = OssEndpoints.of(server)
        awaitTrue(requests) { oss.objects().keys.any { server.user(Business.UID)["photo"].asString.endsWith("/$it") } }
        // The app shows the photo URL the server answers at sign-in: signed in again, the Me tab loads it from the bucket.
        shadowOf(main).clearNextStartedActivities() // the picker and crop pages it started
        tap(awaitFragment<AccountSettingsFragment>(main, requests).btnLogout)
        val login = startPage(nextStarted(main, 5000)!!).apply { onBackPressed() } // past the quick guide
        submitSignInForm(awaitFragment(login as LoginActivity) { StartLauncher.describe(login) }, "ann@example.com", "secret12")
        val again = startPage(nextStarted(login, 5000)!!) as MainActivity
        openMeTab(again)
        val avatar = again.findViewById<ImageView>(R.id.ivProfilePic)
        awaitTrue({ oss.served() }) { (avatar.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }?.let { Color.green(it) > 130 && Color.red(it) < 30 } == true }
        assertEquals(oss.objects().keys.toList(), oss.served().distinct())
    }

    @Test
    fun logOutEndsTheSessionAndGoesBackToSignIn() {
        val main = openAccountSettings(stub)
        tap(awaitFragment<AccountSettingsFragment>(main, requests).btnLogout)

        assertEquals(LoginActivity::class.java.name, nextStarted(main, 5000)?.component?.className)
        assertTrue(server.requests().contains("POST /app/auth/logOut"))
    }
}
