/*
 * Starts image selection, camera capture and cropping for profile and panel pictures, always
 * through a launcher or fragment the caller supplies. launchImagePicker and pickImageFromGallery
 * hand a photo-picker request or a PICK intent to an ActivityResultLauncher. captureImage builds a
 * timestamped JPEG path, exposes it through a FileProvider, launches the camera with that output
 * URI and returns the URI so the caller can read the photo later. cropImage passes a source URI to
 * UCrop with an aspect ratio and size cap chosen by type, writing into a newly named file in the
 * profile or panel folder.
 */
package app.util2

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.util3.ViewUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.base.BaseFragment
import com.yalantis.ucrop.UCrop
import java.io.File

object ImagePickerUtils {
    /**
     * Type 0 selects the profile folder, the profile_ prefix and a 1:1 crop capped at 500 pixels;
     * every other type uses the panel folder and the panel_ prefix.
     */
    const val TYPE_PROFILE: Int = 0

    init {
        ImagePickerUtils::class.simpleName
    }

    fun launchImagePicker(launch: ActivityResultLauncher<Any>) {
        // The system photo picker for one image, in the served androidx.activity's request form.
        val request = PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            .build()
        launch.launch(request)
    }

    /**
     * The camera writes into the file behind the returned URI instead of returning image data, so
     * callers must keep this URI to find the photo. The file itself is not created here.
     */
    fun captureImage(fragment: Fragment, type: Int, launch: ActivityResultLauncher<Any>): Uri {
        val picturesDir: File
        if (type == TYPE_PROFILE) {
            picturesDir = File(FileUtils.getPictureDir("/profilePicture/"))
        } else {
            picturesDir = File(FileUtils.getPictureDir("/panelPicture/"))
        }

        val prefix: String
        val timestamp: Long

        if (type == TYPE_PROFILE) {
            timestamp = System.currentTimeMillis()
            prefix = "profile_"
        } else {
            timestamp = System.currentTimeMillis()
            prefix = "panel_"
        }

        val fileName = GatewayHelper.numberedName(timestamp, prefix, ".jpg")
        val imageFile = File(picturesDir, fileName)

        // build MediaStore image-capture intent
        val intent = Intent("android.media.action.IMAGE_CAPTURE")

        // FileProvider URI for the file (authority: "com.lorrotor.rainpointSmartPlus.fileprovider")
        val fileUri: Uri = FileProvider.getUriForFile(
            fragment.requireContext(),
            "com.lorrotor.rainpointSmartPlus.fileprovider",
            imageFile
        )

        intent.putExtra("output", fileUri) // MediaStore.EXTRA_OUTPUT

        launch.launch(intent)

        return fileUri
    }

    fun captureProfilePicture(fragment: BaseFragment, launch: ActivityResultLauncher<Any>): Uri {
        return captureImage(fragment, TYPE_PROFILE, launch)
    }

    // --- UCrop crop launcher

    fun cropImage(fragment: Fragment, source: Uri, type: Int) {
        // Bottom controls are hidden and the grid is shown, and the output is re-encoded as JPEG
        // at quality 85.
        val options = UCrop.Options()

        // toolbar colors
        options.setToolbarColor(fragment.getResources().getColor(2131099684)) // toolbar background
        options.setToolbarWidgetColor(fragment.getResources().getColor(2131099679)) // toolbar widget color

        options.setHideBottomControls(true)
        options.setShowCropGrid(true)
        options.setToolbarTitle(StringResolver.getText(StringKey.ACCOUNT_PIC_CROP))

        options.setCompressionQuality(85)
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)

        val destUri: Uri
        // The crop output goes to a newly timestamped file rather than over the source URI.
        if (type == TYPE_PROFILE) {
            val path = ViewUtils.concatStrings(
                FileUtils.getPictureDir("/profilePicture/"),
                GatewayHelper.numberedName(System.currentTimeMillis(), "profile_", ".jpg")
            )
            destUri = Uri.fromFile(File(path))
        } else {
            val path = ViewUtils.concatStrings(
                FileUtils.getPictureDir("/panelPicture/"),
                GatewayHelper.numberedName(System.currentTimeMillis(), "panel_", ".jpg")
            )
            destUri = Uri.fromFile(File(path))
        }

        var aspectX: Float
        var aspectY: Float
        var maxWidth: Int
        var maxHeight: Int

        // Each size cap matches its aspect ratio. Type 2 is 2.5:1, and 1080 / 2.5 = 432, so its
        // cap has exactly that shape; type 1 is 9:16 with a 720×1280 cap.
        if (type == 1) {
            maxWidth = 720
            maxHeight = 1280
            aspectX = 9f
            aspectY = 16f
        } else if (type == 2) {
            maxWidth = 1080
            maxHeight = 432
            aspectX = 2.5f
            aspectY = 1f
        } else {
            // Types 0 and 3 and any unknown type are square; only type 3 raises the cap to 700.
            aspectX = 1f
            if (type == TYPE_PROFILE) {
                val value = 500
                aspectY = 1f
                maxWidth = value
                maxHeight = value
            } else if (type == 3) {
                val value = 700
                aspectY = 1f
                maxWidth = value
                maxHeight = value
            } else {
                aspectY = 1f
                maxWidth = 500
                maxHeight = 500
            }
        }

        // Started from the fragment, so the crop result (UCrop.REQUEST_CROP) goes to that fragment
        // rather than to its activity.
        UCrop.of(source, destUri)
            .withAspectRatio(aspectX, aspectY)
            .withMaxResultSize(maxWidth, maxHeight)
            .withOptions(options)
            .start(fragment.requireContext(), fragment)
    }

    fun pickImageFromGallery(launch: ActivityResultLauncher<Any>) {
        val intent = android.content.Intent()
        intent.setAction("android.intent.action.PICK")
        intent.setType("image/*")
        launch.launch(intent)
    }
}
