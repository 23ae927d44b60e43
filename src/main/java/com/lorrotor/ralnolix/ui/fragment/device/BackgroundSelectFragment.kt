/*
 * Lets the user choose a background image for a sub-device, shown in a grid fed by a remote list
 * requested with the key "SD_BG", with one default entry added at each end. The main device id,
 * address, target and module flag come from the arguments, and the host activity is closed
 * whenever either device can't be found. Album and camera launches are gated on runtime permission
 * checks. A successful UCrop result is turned into a file path and handed to a worker thread. The
 * result launchers are registered in onCreate, the presenter and views are set up in initData, and
 * onResume binds the presenter's view again.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import app.async.TaskRunnable
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.yalantis.ucrop.UCrop
import contract.BackgroundSelectView
import contract.PermissionRequestContract
import app.device.handler.BackgroundSelectAction
import app.device.handler.BackgroundSelectListener
import app.device.hcs.FragmentItemSelectListener
import app.device3.ActionConsumer3
import app.device3.ApiClientHolder
import app.device3.BackgroundSelectCallback
import app.text2.ViewUtils
import app.ui.adapter.BackgroundSelectAdapter
import app.util2.AppUtils
import app.util2.FileUtils
import app.util2.ImagePickerUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder

class BackgroundSelectFragment : BaseMvpFragment<ApiClientHolder>(), BackgroundSelectView {
    /**
     * Filled from the "addr" argument in onCreate, defaulting to 0; used to look up the sub-device
     * under mainDeviceId.
     */
    var deviceAddress: Int = 0
    var targetName: String = ""
    var isModule: Boolean = false
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var gvBackground: GridView
    lateinit var adapter: BackgroundSelectAdapter
    /**
     * Replaced, not merged, by updateBackgroundList, so after either load it holds one default
     * BackgroundBean at each end around the fetched items.
     */
    var backgroundList: ArrayList<BackgroundBean> = ArrayList()
    private lateinit var startCameraLaunch: ActivityResultLauncher<Any>
    private lateinit var startAlbumLaunch: ActivityResultLauncher<Any>
    lateinit var permissionLauncher: ActivityResultLauncher<Any>
    /**
     * Holds the Uri returned by ImagePickerUtils.captureImage when openCamera has every
     * permission.
     */
    var cameraOutputUri: Uri? = null
    val albumPermissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    /**
     * Below API 30 the camera path must also hold both storage permissions; from API 30 on only
     * CAMERA is checked.
     */
    val cameraPermissions: Array<String> = if (Build.VERSION.SDK_INT < 30) {
        arrayOf(
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    } else {
        arrayOf("android.permission.CAMERA")
    }
    var mainDeviceId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_background_select
    }

    override fun initView() {
        ClickUtils.setOnClick(btnBack, BackgroundSelectAction(this, 4))
        ClickUtils.setOnItemClick(gvBackground, FragmentItemSelectListener(this, 18))
    }

    /**
     * Only a RESULT_OK reply to UCrop.REQUEST_CROP is handled; every other request or result code
     * only reaches the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A missing intent or a null UCrop output ends
            // handling silently.
            val resultUri = if (intent != null) UCrop.getOutput(intent) else null
            if (resultUri != null) {
                val tag = FileUtils.TAG
                val path = FileUtils.getPathFromUri(hostContext, resultUri)
                // An empty path means the Uri could not be resolved, so no thread is started.
                if (path.isNotEmpty()) {
                    Thread(TaskRunnable(9, this, path)).start()
                }
            }
        }
    }

    /**
     * requireArguments throws if the fragment was created without arguments; missing keys fall
     * back to "", 0 and false.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mainDeviceId = requireArguments().getString("MID", "")
        deviceAddress = requireArguments().getInt("addr")
        targetName = requireArguments().getString("target", "")
        isModule = requireArguments().getBoolean("is_module")
        // Runs before the launchers are registered, so a missing device finishes the activity as
        // early as possible.
        checkDeviceExists()
        // Launchers must be registered before the fragment is started, which is why this happens
        // in onCreate and not on click.
        startAlbumLaunch =
            registerForActivityResult(PermissionRequestContract(0), BackgroundSelectListener(this, 0))
        startCameraLaunch =
            registerForActivityResult(PermissionRequestContract(3), BackgroundSelectListener(this, 1))
        permissionLauncher =
            registerForActivityResult(PermissionRequestContract(1), BackgroundSelectListener(this, 2))
    }

    /**
     * Checking the devices again here closes the screen if a device went away while the fragment
     * was in the background.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        tvTitle.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_BACKGROUND))
        checkDeviceExists()
    }

    /**
     * initView reads btnBack and gvBackground, which are only assigned here, so it must run after
     * this method or the lateinit access throws.
     */
    override fun initData() {
        presenter = ApiClientHolder()
        presenter.view = this
        btnBack = requireView().findViewById(R.id.iv_title_back)
        tvTitle = requireView().findViewById(R.id.tv_center_title)
        gvBackground = requireView().findViewById(R.id.gridView_background)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        TextStyleUtils.applyColorFilter(btnBack, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
        adapter = BackgroundSelectAdapter(this)
        gvBackground.setAdapter(adapter)
        // Until the remote list arrives, the grid shows just the two default entries.
        addDefaultBackgrounds()
        if (isModule) {
            val list = backgroundList
            adapter.items = list
            adapter.notifyDataSetChanged()
        } else {
            val list = backgroundList
            adapter.items = list
            adapter.notifyDataSetChanged()
        }
        // Load the remote background list
        val backgroundPresenter = presenter
        (backgroundPresenter.view as BaseMvpFragment<*>?)?.showLoading(true)
        // The request is tied to the fragment's lifecycle through bindAutoDispose; success and
        // error each go to a separate callback built on the same presenter.
        backgroundPresenter.client.getBackgroundList("SD_BG").configuration()
            .`as`((backgroundPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                ActionConsumer3(8, BackgroundSelectCallback(backgroundPresenter, 0)),
                ActionConsumer3(9, BackgroundSelectCallback(backgroundPresenter, 1))
            )
    }

    /**
     * Inserts one entry at index 0 and appends one, so 3 fetched items become 5, with the fetched
     * ones at positions 1 to 3. Each call adds two more entries.
     */
    fun addDefaultBackgrounds() {
        backgroundList.add(0, BackgroundBean())
        backgroundList.add(BackgroundBean())
    }

    /**
     * The caller's list itself is padded and becomes the adapter's items, so the caller should not
     * reuse it.
     */
    fun updateBackgroundList(list: ArrayList<BackgroundBean>) {
        backgroundList = list
        addDefaultBackgrounds()
        if (isModule) {
            val currentList = backgroundList
            adapter.items = currentList
            adapter.notifyDataSetChanged()
            return
        }
        val currentList = backgroundList
        adapter.items = currentList
        adapter.notifyDataSetChanged()
    }

    /**
     * Either lookup failing finishes the host activity; if getBaseActivity returns null, nothing
     * happens.
     */
    fun checkDeviceExists() {
        val mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else if (Business.getSubDevice(mainDeviceId, deviceAddress) == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    /**
     * From API 30 on, the picker is launched with no permission check at all.
     */
    fun openAlbum() {
        var granted = true
        if (Build.VERSION.SDK_INT >= 30) {
            val type = ImagePickerUtils.TYPE_PROFILE
            ImagePickerUtils.launchImagePicker(startAlbumLaunch)
            return
        }
        val context = hostContext
        val arr = albumPermissions
        var index = 0
        while (true) {
            if (index >= arr.size) {
                break
            }
            // The loop stops at the first
            // permission that is not granted. An empty array leaves granted true.
            if (ContextCompat.checkSelfPermission(context, arr[index]) == PackageManager.PERMISSION_GRANTED) {
                index++
            } else {
                granted = false
                break
            }
        }
        if (granted) {
            val type = ImagePickerUtils.TYPE_PROFILE
            ImagePickerUtils.launchImagePicker(startAlbumLaunch)
            return
        }
        // The dialog can't be cancelled, so the user can only leave it through the button labelled
        // with the settings text.
        HintDialog.DialogBuilder(hostContext).apply {
            dialog.setCancelable(false)
            setContent(LocaleText.getText(StringKey.ANDROID_GET_ALBUM_PERM_HINT))
            setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT), BackgroundSelectAction(this@BackgroundSelectFragment, 2))
        }.create(false).show()
    }

    /**
     * Unlike openAlbum, the permission check runs on every API level, and on API 30 and above it
     * covers only CAMERA.
     */
    fun openCamera() {
        var granted = true
        val context = hostContext
        val arr = cameraPermissions
        var length = arr.size
        var index = 0
        while (true) {
            if (index >= length) {
                break
            }
            if (ContextCompat.checkSelfPermission(context, arr[index]) == PackageManager.PERMISSION_GRANTED) {
                index++
            } else {
                granted = false
                break
            }
        }
        if (granted) {
            val type = ImagePickerUtils.TYPE_PROFILE
            // captureImage is given the request code 1 and the camera launcher, and the Uri it
            // returns is kept.
            cameraOutputUri = ImagePickerUtils.captureImage(this, 1, startCameraLaunch)
            return
        }
        HintDialog.DialogBuilder(hostContext).apply {
            dialog.setCancelable(false)
            setContent(LocaleText.getText(StringKey.ANDROID_GET_CAMERA_PERM_HINT))
            setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT), BackgroundSelectAction(this@BackgroundSelectFragment, 3))
        }.create(false).show()
    }

    companion object {
        @JvmField
        val INITIAL_VALUE: Int = 0
    }
}
