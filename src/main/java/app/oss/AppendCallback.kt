package app.oss

import app.ble2.LogUploadCallback
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.AppendObjectRequest
import com.alibaba.sdk.android.oss.model.AppendObjectResult
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AliossFileNameBean

/**
 * Completion of a log append-upload to OSS. On success the file name and the object's next append
 * position are kept in Business, so the next upload of the same file continues there, and [success]
 * gets the object key; on failure [failure] gets the exception.
 */
class AppendCallback : OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> {
    var flag = false
    var fileName = ""
    var bean: AliossFileNameBean? = null
    var success: LogUploadCallback? = null
    var failure: LogUploadCallback? = null

    override fun onSuccess(request: AppendObjectRequest?, result: AppendObjectResult?) {
        Business.fileName = fileName
        if (result != null) Business.nextPosition = result.nextPosition
        success?.invoke(bean?.objectKey ?: "")
    }

    override fun onFailure(request: AppendObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        (clientException ?: serviceException)?.let { failure?.invoke(it) }
    }
}
