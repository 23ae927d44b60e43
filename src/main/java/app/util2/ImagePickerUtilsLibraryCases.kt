package app.util2

import androidx.activity.result.ActivityResultLauncher
import activityresult.PickMediaRequest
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
import mediacontract.InitialMediaType
import mediacontract.SelectedMediaType
import mediacontract.SelectionMode
import sdkcompat.SdkExtensionCompat
import java.io.File

/**
 * The photo-picker request as the newer androidx.activity builds it (SDK-extension max-items probe,
 * media type, selection mode), inlined into ImagePickerUtils by R8; the served androidx.activity
 * builds its request itself.
 */
object ImagePickerUtilsLibraryCases {
    fun launchImagePicker(launch: ActivityResultLauncher<Any>) {
        val maxItems: Int
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 33) {
            maxItems = MediaStore.getPickImagesMaxLimit()
        } else if (sdkInt >= 30) {
            val extVersion = SdkExtensionCompat.getExtensionVersion()
            if (extVersion >= 2) {
                maxItems = MediaStore.getPickImagesMaxLimit()
            } else {
                maxItems = Int.MAX_VALUE
            }
        } else {
            maxItems = Int.MAX_VALUE
        }
        val sdkInt2 = Build.VERSION.SDK_INT
        if (sdkInt2 >= 33) {
            MediaStore.getPickImagesMaxLimit()
        } else if (sdkInt2 >= 30) {
            val extVersion2 = SdkExtensionCompat.getExtensionVersion()
            if (extVersion2 >= 2) {
                MediaStore.getPickImagesMaxLimit()
            }
        }
        val request = PickMediaRequest()
        request.mediaType = InitialMediaType
        if (sdkInt2 >= 33) {
            MediaStore.getPickImagesMaxLimit()
        } else if (sdkInt2 >= 30) {
            val extVersion3 = SdkExtensionCompat.getExtensionVersion()
            if (extVersion3 >= 2) {
                MediaStore.getPickImagesMaxLimit()
            }
        }
        request.mediaType = SelectedMediaType
        request.maxItems = maxItems // max selection count
        request.selectionMode = SelectionMode
        launch.launch(request)
    }
}
