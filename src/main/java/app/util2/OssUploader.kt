/*
 * Uploads files to OSS after two backend requests: one supplies the bucket and object key, the
 * other short-lived STS credentials, from which createOssClient builds an OSSClient. uploadImage
 * chains these in order, nesting the token request inside the file-name success callback so the
 * key is still in hand once the client exists. Log uploads arrive with a client and key already
 * made, and appendObject either starts a new appendable object or continues one from the offset
 * held in Business.
 */
package app.util2

import com.uber.autodispose.AutoDisposeConverter
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.AppendObjectRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.google.gson.Gson
import app.ble2.LogUploadCallback
import app.mvp.ViewRef
import app.oss.AppendCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import kotlin.reflect.KProperty

object OssUploader {
    val TAG = OssUploader::class.java.simpleName

    /**
     * The delegated-property slots callers hand to a Preference (index 2: the cached OSS token).
     * Preference keeps each value under its own name; the slot only fills the delegate's signature.
     */
    @JvmField
    val properties: Array<KProperty<*>> = java.util.Collections.nCopies<KProperty<*>>(3, OssUploader::TAG).toTypedArray()

    //获取OSS上传的文件名信息
    @Suppress("UNCHECKED_CAST")
    fun requestOssFileName(
        view: AutoDisposeConverter<Any>,
        fileType: String,
        subPath: String,
        onSuccess: (AliossFileNameBean) -> Any?,
        onError: (Throwable) -> Any?,
    ) {
        // The request is bound to the caller's AutoDispose converter, and an empty subPath is sent
        // as null. ResultCallback2 mode 3 unwraps the Optional and mode 4 forwards the throwable;
        // the lambda casts are unchecked and work only because function types are erased at
        // runtime.
        ServiceGenerator.createRalnolixService(Business.mToken).aliyunOssFileName(
                fileType,
                if (subPath.isEmpty()) null else subPath
            ).configuration()
            .`as`(view as AutoDisposeConverter<Optional<AliossFileNameBean>>)
            .subscribe(
                ResultCallback2(3, onSuccess as (Any?) -> Unit),
                ResultCallback2(4, onError as (Any?) -> Unit)
            )
    }

    //获取OSS的Token
    @Suppress("UNCHECKED_CAST")
    fun requestAliTokens(
        view: AutoDisposeConverter<Any>,
        onSuccess: (AliTokenBean) -> Any?,
        onError: (Throwable) -> Any?,
    ) {
        // Same pattern with modes 1 and 2: success gets the AliTokenBean from the Optional,
        // failure gets the throwable.
        ServiceGenerator.createRalnolixService(
                Business.mToken
            ).aliyunTokens().configuration()
            .`as`(view as AutoDisposeConverter<Optional<AliTokenBean>>)
            .subscribe(
                ResultCallback2(1, onSuccess as (Any?) -> Unit),
                ResultCallback2(2, onError as (Any?) -> Unit)
            )
    }

    //使用获取到的STS token创建OSSClient
    fun createOssClient(configuration: AliTokenBean): OSSClient {
        val stsTokenCredentialProvider =
            OSSStsTokenCredentialProvider(
                configuration.accessKeyId,
                configuration.accessKeySecret,
                configuration.securityToken
            )
        val conf = ClientConfiguration()
        val endpoint = when {
            configuration.endPoint.startsWith("http://") -> {
                configuration.endPoint.replace("http://", "https://")
            }
            configuration.endPoint.startsWith("https://") -> {
                configuration.endPoint
            }
            else -> "https://${configuration.endPoint}"
        }
        // The client uses the application context and a default ClientConfiguration, so timeouts
        // and retries are the SDK defaults.
        return OSSClient(
            RalnolixApp.getContext(),
            endpoint,
            stsTokenCredentialProvider,
            conf
        )
    }

    //上传图片到OSS
    @Suppress("UNCHECKED_CAST")
    fun uploadImage(
        mView: ViewRef,
        fileName: String,
        filePath: String,
        function: (String) -> Unit,
        function1: (Throwable) -> Unit,
    ) {
        val gson = Gson()
        // The order is file name, then token, then upload. The file-name bean is held in bean1 so
        // the nested token callback can hand it to putObject, and function receives the object
        // key. A file-name failure reaches function1 through ResultCallback2 mode 5, which takes
        // the throwable branch.
        requestOssFileName(mView.bindAutoDispose(), "jpg", fileName, {
            val bean1 = it
            requestAliTokens(mView.bindAutoDispose(), {
                putObject(createOssClient(it), bean1, filePath, function, function1)
            }, {
                function1(it)
            })
        }, ResultCallback2(5, function1 as (Any?) -> Unit))
    }

    fun putObject(
        client: OSSClient,
        bean1: AliossFileNameBean,
        filePath: String,
        function: (String) -> Any?,
        function1: (Throwable) -> Any?,
    ) {
        val put = PutObjectRequest(bean1.bucketName, bean1.objectKey, filePath)
        // The upload runs asynchronously, so function or function1 fires after putObject has
        // returned. Success reports the object key, not a URL.
        client.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            //上传成功
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                function(bean1.objectKey)
            }

            //上传失败
            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?,
            ) {
                // 请求异常
                (clientException ?: serviceException)?.let { function1(it) }
            }

        })
    }

    /** appendObject under the name the language-log upload calls it by. */
    fun uploadImage(
        client: OSSClient,
        bean: AliossFileNameBean,
        path: String,
        fileName: String,
        flag: Boolean,
        success: LogUploadCallback,
        failure: LogUploadCallback,
    ) = appendObject(client, bean, path, fileName, flag, success, failure)

    /**
     * A fileName equal to Business.fileName continues the current log: only the bytes after
     * Business.nextPosition are sent, at that offset, and OSS accepts the append only if that
     * offset equals the object's current length. Any other name sends the whole file at position
     * 0, which creates the object.
     */
    fun appendObject(
        client: OSSClient,
        bean: AliossFileNameBean,
        path: String,
        fileName: String,
        flag: Boolean,
        success: LogUploadCallback,
        failure: LogUploadCallback,
    ): Unit {
        // 创建AppendObjectRequest对象
        val append = if (fileName == Business.fileName) { //append
            //取最后一次upload位置之后的剩余数据
            val file = File(path)
            // The tail is buffered in memory through 4096-byte reads; a 10,000-byte file with
            // nextPosition 6,000 yields a 4,000-byte request.
            val fileInputStream = FileInputStream(file)
            val outputStream = ByteArrayOutputStream(4096)
            val buffer = ByteArray(4096)
            var bytesRead: Int
            try {
                fileInputStream.skip(Business.nextPosition)
                while (fileInputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            } finally {
                // Closing in finally releases the file even when a read throws; the exception then
                // escapes before any request is sent.
                fileInputStream.close()
            }
            outputStream.close()
            val byteArray = outputStream.toByteArray()
            AppendObjectRequest(bean.bucketName, bean.objectKey, byteArray).apply {
                metadata = ObjectMetadata().apply { contentType = "text/plain" }
                position = Business.nextPosition
            }
        } else { //create
            AppendObjectRequest(bean.bucketName, bean.objectKey, path).apply {
                metadata = ObjectMetadata().apply { contentType = "text/plain" }
                position = 0
            }
        }

        // AppendCallback carries flag, fileName, bean and both LogUploadCallbacks, so the
        // asynchronous result can be routed without these locals.
        client.asyncAppendObject(append, AppendCallback().apply {
            this.flag = flag
            this.fileName = fileName
            this.bean = bean
            this.success = success
            this.failure = failure
        })
    }
}
