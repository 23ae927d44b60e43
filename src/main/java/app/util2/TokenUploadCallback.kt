/*
 * When the token arrives, it is published to the shared ref and saved as JSON through the given
 * Preference. An OSS client is then built from it and used to start appendObject with the file
 * name, user, device and both callbacks. The token is stored before the upload begins.
 */
package app.util2

import app.ble2.LogUploadCallback
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class TokenUploadCallback(
    val ref: Ref.ObjectRef<in AliTokenBean>,
    val gson: Gson,
    val uploader: OssUploader,
    val fileNameBean: AliossFileNameBean,
    val uid: String,
    val deviceName: String,
    val includeOld: Boolean,
    val onError:
    LogUploadCallback,
    val onSuccess: LogUploadCallback,
    val property: Preference<String>,
): (AliTokenBean) -> Unit {
    override fun invoke(aliTokenBeanResult: AliTokenBean) {
        // Anything holding the same ObjectRef sees this token after the call.
        ref.element = aliTokenBeanResult
        // 存 token
        property.setValue(null, OssUploader.properties[2], gson.toJson(aliTokenBeanResult))
        val client = uploader.createOssClient(aliTokenBeanResult)
        uploader.appendObject(client, fileNameBean, uid, deviceName, includeOld, onError, onSuccess)
    }
}
