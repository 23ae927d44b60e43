/*
 * Shows and edits the current user's account details, which it reads from Business.mUser, on a
 * screen whose views are looked up and styled in initData and given click handlers in initView.
 * onResume sets the localized labels and the bound or unbound state of the phone and e-mail rows
 * each time the screen returns, and it points the presenter back at this fragment. A new profile
 * picture starts in openAlbum or openCamera, which check runtime permissions before starting the
 * result launchers registered in onCreate. A UCrop result then reaches onActivityResult, which
 * shows loading and uploads the cropped file through OssUploader with presenter-bound callbacks.
 * Guests get a reduced layout: the settings list is hidden and a complete button is shown.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bundle.BundleUtils
import com.alibaba.sdk.android.tool.StringUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import com.yalantis.ucrop.UCrop
import compat.PermissionUtils
import contract.PermissionRequestContract
import app.dialog.InfoDialog
import app.view.setOnClick
import com.bumptech.glide.request.RequestOptions
import androidx.activity.result.ActivityResultLauncher
import app.listener.AccountSettingsClickHandler
import app.listener.AccountSettingsResultCallback
import app.base.EmptyMarkerAb
import app.device3.AccountSettingsCallback
import app.device3.AccountSettingsPresenter
import app.support.AppUtils
import app.text2.ViewUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.util2.FileUtils
import app.util2.ImagePickerUtils
import app.util2.LocaleText
import app.util2.OssUploader
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder.getUiConfig as get_ui_config

/**
 * Account settings screen: profile picture, nickname, bound phone number and e-mail,
 * password change, account deletion and logout.
 */
class AccountSettingsFragment : BaseMvpFragment<AccountSettingsPresenter>(),
    EmptyMarkerAb {

    override fun getLayoutId(): Int = R.layout.account_settings2

    /**
     * Every view field is lateinit and assigned only in initData, so reading one before initData
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var tvMailBoundState: TextView
    lateinit var tvPhoneBoundState: TextView
    lateinit var tvAccountMail: TextView
    lateinit var tvAccount: TextView
    lateinit var tvNickname: TextView
    lateinit var tvTitle: TextView
    lateinit var tvProPic: TextView
    lateinit var tvAccountTitle: TextView
    lateinit var tvAccountMailTitle: TextView
    lateinit var tvNicknameTitle: TextView
    lateinit var tvChangePwd: TextView
    lateinit var tvDeleteAccount: TextView
    lateinit var btnBack: ImageButton
    lateinit var ivProfilePic: ImageView
    lateinit var btnLogout: Button
    lateinit var rlProfilePic: RelativeLayout
    lateinit var rlNickname: RelativeLayout
    lateinit var rlChangePassword: RelativeLayout
    lateinit var rlDeleteAccount: RelativeLayout
    lateinit var rlAccountPhone: RelativeLayout
    lateinit var rlAccountMail: RelativeLayout
    lateinit var ivChevron: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron1: ImageView
    lateinit var ivChevronMail: ImageView
    lateinit var ivChangePwsChevron: ImageView
    lateinit var ivDeleteAccountChevron: ImageView
    lateinit var llAccountSettings: LinearLayout
    lateinit var btnComplete: Button

    var cameraHelper: InfoDialog? = null
    /**
     * Holds the Uri returned by captureProfilePicture in openCamera, and stays null until a camera
     * capture has been started.
     */
    var photoUri: Uri? = null
    /**
     * These three launchers are assigned in onCreate; launching one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var startAlbumLaunch: ActivityResultLauncher<Any>
    lateinit var startCameraLaunch: ActivityResultLauncher<Any>
    lateinit var startCropLaunch: ActivityResultLauncher<Any>

    /**
     * Reads the views that initData assigns, so initData must run first; each handler gets this
     * fragment and an integer that selects its action.
     */
    override fun initView() {
        btnBack.setOnClick(AccountSettingsClickHandler(this, 11))
        btnLogout.setOnClick(AccountSettingsClickHandler(this, 12))
        rlProfilePic.setOnClick(AccountSettingsClickHandler(this, 13))
        rlNickname.setOnClick(AccountSettingsClickHandler(this, 14))
        rlAccountPhone.setOnClick(AccountSettingsClickHandler(this, 15))
        rlAccountMail.setOnClick(AccountSettingsClickHandler(this, 16))
        rlChangePassword.setOnClick(AccountSettingsClickHandler(this, 0))
        rlDeleteAccount.setOnClick(AccountSettingsClickHandler(this, 1))
        btnComplete.setOnClick(AccountSettingsClickHandler(this, 2))
    }

    /**
     * Only a successful result whose request code is UCrop.REQUEST_CROP is handled; any other
     * result code or request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> when (requestCode) {
                // If data is null or UCrop returns no output Uri, the chain stops and nothing is
                // uploaded.
                UCrop.REQUEST_CROP -> data?.let { UCrop.getOutput(it) }?.let { resultUri ->
                    val path = FileUtils.getPathFromUri(hostContext, resultUri)
                    val uploadPresenter = presenter
                    (uploadPresenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                    // The presenter's view is force-unwrapped, so a null view throws here. The two
                    // AccountSettingsCallback instances, bound to the same presenter with
                    // selectors 0 and 4, are passed to the uploader together with the resolved
                    // file path.
                    OssUploader.uploadImage(
                        uploadPresenter.view!!,
                        "010",
                        path,
                        AccountSettingsCallback(uploadPresenter, 0),
                        AccountSettingsCallback(uploadPresenter, 4)
                    )
                }
            }
        }
    }

    /**
     * The activity-result launchers are registered here because AndroidX requires
     * registerForActivityResult to be called before the fragment reaches the STARTED state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAlbumLaunch =
            registerForActivityResult(PermissionRequestContract(0), AccountSettingsResultCallback(this, 0))
        startCameraLaunch =
            registerForActivityResult(PermissionRequestContract(3), AccountSettingsResultCallback(this, 1))
        startCropLaunch =
            registerForActivityResult(PermissionRequestContract(1), AccountSettingsResultCallback(this, 2))
    }

    override fun onResume() {
        super.onResume()
        // Reassigned on every resume so that presenter callbacks reach this fragment instance.
        presenter.view = this

        tvTitle.setText(LocaleText.getText(StringKey.ACCOUNT_SETTING_TITLE))
        tvProPic.setText(LocaleText.getText(StringKey.ACCOUNT_PROFILE_PIC))
        tvAccountTitle.setText(LocaleText.getText(StringKey.COMMON_PHONE_NUMBER))
        tvAccountMailTitle.setText(LocaleText.getText(StringKey.COMMON_EMAIL_ADDRESS))
        // Both bound states are first reset to unbound, then overwritten further down from the
        // current user data.
        tvPhoneBoundState.setText(LocaleText.getText(StringKey.COMMON_UNBOUND))
        tvMailBoundState.setText(LocaleText.getText(StringKey.COMMON_UNBOUND))
        tvNicknameTitle.setText(LocaleText.getText(StringKey.ACCOUNT_NICKNAME))
        tvChangePwd.setText(LocaleText.getText(StringKey.ACCOUNT_CHANGE_PASSWORD))
        tvDeleteAccount.setText(LocaleText.getText(StringKey.ACCOUNT_DELETE_ACCOUNT))
        btnLogout.setText(LocaleText.getText(StringKey.ACCOUNT_LOG_OUT))
        btnComplete.setText(LocaleText.getText(StringKey.ACCOUNT_COMPLETE))

        // Guests see only the complete and logout buttons, and logout shows the exit text. Other
        // users see the settings list, and logout keeps the alarm font style.
        if (Business.isGuest) {
            llAccountSettings.visibility = View.GONE
            btnComplete.visibility = View.VISIBLE
            btnLogout.text = LocaleText.getText(StringKey.BUTTON_EXIT_EXP_TEXT)
            TextStyleUtils.applyFontStyle(
                btnComplete, get_ui_config().fontStyle.level_2_title
            )
            TextStyleUtils.applyFontStyle(
                btnLogout, get_ui_config().fontStyle.level_2_title
            )
        } else {
            llAccountSettings.visibility = View.VISIBLE
            btnComplete.visibility = View.GONE
            btnLogout.text = LocaleText.getText(StringKey.ACCOUNT_LOG_OUT)
            TextStyleUtils.applyFontStyle(
                btnLogout, get_ui_config().fontStyle.level_2_content_alarm
            )
        }

        // The phone row is hidden for any last area code other than "86"; this branch never makes
        // it visible again.
        if (Business.lastAreaCode != "86") rlAccountPhone.visibility = View.GONE

        // The bound label and the formatted number are shown only when the user's phone is
        // non-empty.
        if (!StringUtils.isEmpty(Business.mUser?.phone)) {
            tvPhoneBoundState.text = LocaleText.getText(StringKey.COMMON_BOUND)
            // Without an area code, the country's code is looked up by the user's iso code
            val account =
                Business.mUser?.areaCode?.let {
                    // The stored area code is used when it is non-empty. If it is empty, the code
                    // of the country found by the user's isocode replaces it. For example,
                    // areaCode "44" with phone "123" gives "44-123", and an empty areaCode with no
                    // matching country gives "123".
                    var areaCode: String? = it
                    if (it.length == 0) {
                        val isocode = Business.mUser?.isocode ?: ""
                        val country = AppUtils.findCountryByName(isocode)
                        areaCode = country?.code
                    }
                    (if (areaCode.isNullOrEmpty()) "" else "$areaCode-") + Business.mUser?.phone!!
                } ?: run {
                    // A null area code falls back to the same country lookup, so both paths
                    // produce the same "code-phone" format, or just the phone when no code is
                    // found.
                    val isocode = Business.mUser?.isocode ?: ""
                    val country = AppUtils.findCountryByName(isocode)
                    (if (country?.code.isNullOrEmpty()) "" else "${country?.code}-") + Business.mUser?.phone!!
                }
            tvAccount.text = account
            tvAccount.visibility = View.VISIBLE
        } else {
            tvPhoneBoundState.text = LocaleText.getText(StringKey.COMMON_UNBOUND)
            tvAccount.visibility = View.GONE
        }

        // A bound e-mail is shown as is. Otherwise the temporary e-mail line is shown only when
        // tmpEmail is non-empty, although its text is assigned either way.
        if (!StringUtils.isEmpty(Business.mUser?.email)) {
            tvMailBoundState.text = LocaleText.getText(StringKey.COMMON_BOUND)
            tvAccountMail.text = Business.mUser?.email!!
            tvAccountMail.visibility = View.VISIBLE
        } else {
            tvMailBoundState.text = LocaleText.getText(StringKey.COMMON_UNBOUND)
            if (!StringUtils.isEmpty(Business.mUser?.tmpEmail)) tvAccountMail.visibility = View.VISIBLE
            else tvAccountMail.visibility = View.GONE
            tvAccountMail.text = LocaleText.getText(StringKey.COMMON_TEMPORARY_EMAIL) + ": " + Business.mUser?.tmpEmail
        }

    }

    /**
     * Looks up views through requireView(), which throws IllegalStateException if the fragment has
     * no view yet, so initData must run after the view is created.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    override fun initData() {
        // The presenter is created here rather than in the constructor, so it is not available
        // before initData runs.
        presenter = AccountSettingsPresenter()
        tvMailBoundState = findViewById(R.id.tv_mail_bound_state)
        tvPhoneBoundState = findViewById(R.id.tv_phone_bound_state)
        tvAccountMail = findViewById(R.id.tv_account_mail)
        tvAccount = findViewById(R.id.tv_account)
        tvNickname = findViewById(R.id.tv_nickname)
        tvTitle = findViewById(R.id.tv_title)
        tvProPic = findViewById(R.id.tv_pro_pic)
        tvAccountTitle = findViewById(R.id.tv_account_title)
        tvAccountMailTitle = findViewById(R.id.tv_account_mail_title)
        tvNicknameTitle = findViewById(R.id.tv_nickname_title)
        tvChangePwd = findViewById(R.id.tv_change_pwd)
        tvDeleteAccount = findViewById(R.id.tv_delete_account)
        btnBack = findViewById(R.id.btn_back)
        ivProfilePic = findViewById(R.id.iv_profile_pic)
        btnLogout = findViewById(R.id.btn_logout)
        rlProfilePic = findViewById(R.id.rl_profile_pic)
        rlNickname = findViewById(R.id.rl_nickname)
        rlChangePassword = findViewById(R.id.rl_change_password)
        rlDeleteAccount = findViewById(R.id.rl_delete_account)
        rlAccountPhone = findViewById(R.id.rl_account_phone)
        rlAccountMail = findViewById(R.id.rl_account_mail)
        ivChevron = findViewById(R.id.iv_chevron)
        ivChevron2 = findViewById(R.id.iv_chevron2)
        ivChevron1 = findViewById(R.id.iv_chevron1)
        ivChevronMail = findViewById(R.id.iv_chevron_mail)
        ivChangePwsChevron = findViewById(R.id.iv_change_pws_chevron)
        ivDeleteAccountChevron = findViewById(R.id.iv_delete_account_chevron)
        llAccountSettings = findViewById(R.id.layout_account_settings)
        btnComplete = findViewById(R.id.btn_complete)
        // Loads the user's photo with Glide and crops it to a circle. The default avatar is shown
        // while loading and also when the load fails.
        Glide.with(this).checkLoad(Business.mUser?.photo)
            .placeholder(R.drawable.user_default)
            .error(R.drawable.user_default)
            .apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivProfilePic)

        // An empty or null nickname shows the set-nickname prompt. Otherwise guests get the
        // localized guest word and an underscore as a prefix: for nickname "abc", the result is
        // that word followed by "_abc".
        var nickName =
            if (Business.mUser?.nickname.isNullOrEmpty()) LocaleText.getText(
                StringKey.ACCOUNT_NICKNAME_SET
            )
            else {
                val guest = if (Business.isGuest)
                    LocaleText.getText(StringKey.COMMON_GUEST) + "_"
                else ""
                guest + Business.mUser?.nickname
            }
        tvNickname.text = nickName


        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        BundleUtils.applyLabelStyle(tvProPic)
        BundleUtils.applyLabelStyle(tvAccountTitle)
        BundleUtils.applyLabelStyle(tvAccountMailTitle)
        BundleUtils.applyLabelStyle(tvNicknameTitle)
        BundleUtils.applyLabelStyle(tvChangePwd)
        BundleUtils.applyLabelStyle(tvDeleteAccount)
        ViewUtils.applyLevel3TitleFont(tvNickname)
        ViewUtils.applyLevel3TitleFont(tvPhoneBoundState)
        ViewUtils.applyLevel3TitleFont(tvMailBoundState)
        ViewUtils.applyLevel4SubInfoFont(tvAccount)
        ViewUtils.applyLevel4SubInfoFont(tvAccountMail)
        TextStyleUtils.applyFontStyle(btnLogout, get_ui_config().fontStyle.level_2_content_alarm)
        ViewUtils.applyAuxiliaryIcon(ivChevron)
        ViewUtils.applyAuxiliaryIcon(ivChevron2)
        ViewUtils.applyAuxiliaryIcon(ivChevron1)
        ViewUtils.applyAuxiliaryIcon(ivChevronMail)
        ViewUtils.applyAuxiliaryIcon(ivChangePwsChevron)
        ViewUtils.applyAuxiliaryIcon(ivDeleteAccountChevron)
    }

    /**
     * Used only below Android R, where openAlbum checks these storage permissions before opening
     * the picker.
     */
    val albumPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )
    /**
     * Chosen once, when the fragment is constructed. Below Android R the camera flow also needs
     * both storage permissions; from R on, only CAMERA is checked.
     */
    val cameraPermissions: Array<String> =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        else
            arrayOf(
                Manifest.permission.CAMERA
            )

    /**
     * From Android R on, the picker is launched without any permission check. Below R, the first
     * missing storage permission shows a non-cancelable dialog whose settings button uses handler
     * 10, and the method returns without launching.
     */
    fun openAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImagePickerUtils.launchImagePicker(startAlbumLaunch)
        } else {
            val context = hostContext
            // Stops at the first permission that is not granted, so at most one dialog is shown
            // per call.
            for (permission in albumPermissions) {
                if (PermissionUtils.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    val builder = HintDialog.DialogBuilder(hostContext)
                    builder.dialog.setCancelable(false)
                    builder.setMessage(LocaleText.getText(StringKey.ANDROID_GET_ALBUM_PERM_HINT))
                    builder.setConfirmAction(
                        LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                        AccountSettingsClickHandler(this, 10)
                    )
                    builder.build(false).show()
                    return
                }
            }
            ImagePickerUtils.launchImagePicker(startAlbumLaunch)
        }

    }

    /**
     * If any camera permission is missing, shows a non-cancelable dialog whose settings button
     * uses handler 9 and returns before any capture starts. Only when all are granted does it
     * begin the capture.
     */
    fun openCamera() {
        val context = hostContext
        for (permission in cameraPermissions) {
            if (PermissionUtils.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.dialog.setCancelable(false)
                builder.setMessage(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
                builder.setConfirmAction(
                    LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                    AccountSettingsClickHandler(this, 9)
                )
                builder.build(false).show()
                return
            }
        }
        // The Uri returned for the capture is kept on the fragment so it is still available after
        // the launcher call returns.
        photoUri = ImagePickerUtils.captureProfilePicture(this, startCameraLaunch)
    }

    companion object {
        const val INITIAL_MODE: Int = 0
    }
}
