/*
 * Handles a newly fetched AliTokenBean by storing it in the shared tokenHolder and serializing it
 * with Gson into the string preference cache. It then turns the token into an OSS client and uses
 * that client at once to upload the file named by fileNameBean and fileKey. Both kind branches run
 * exactly these steps and return Unit.
 */
package app.util2

import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class OssTokenCallback(
    val tokenHolder: Ref.ObjectRef<AliTokenBean>,
    val gson: Gson,
    val uploader: OssUploader,
    val fileNameBean: AliossFileNameBean,
    val fileKey: String?,
    val onSuccess: (Any?) -> Any?,
    val onFailure: (Any?) -> Any?,
    val cache: Preference<String>,
    val kind: Int,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val aliTokenBeanResult = p1 as AliTokenBean
                tokenHolder.element = aliTokenBeanResult
                val serializedToken = gson.toJson(aliTokenBeanResult)
                // Assigning the delegated local writes the JSON into the Preference behind cache.
                var tokenCache by cache
                tokenCache = serializedToken
                val client = uploader.createOssClient(aliTokenBeanResult)
                // fileKey must be non-null, or !! throws NullPointerException before the upload.
                // The callback casts are unchecked for function types, so a callback of another
                // shape fails only when putObject calls it.
                uploader.putObject(client, fileNameBean, fileKey!!, onSuccess as (String) -> Unit, onFailure as (Throwable) -> Unit)
            }
            else -> {
                val aliTokenBeanResult = p1 as AliTokenBean
                tokenHolder.element = aliTokenBeanResult
                val serializedToken = gson.toJson(aliTokenBeanResult)
                var tokenCache by cache
                tokenCache = serializedToken
                val client = uploader.createOssClient(aliTokenBeanResult)
                uploader.putObject(client, fileNameBean, fileKey!!, onSuccess as (String) -> Unit, onFailure as (Throwable) -> Unit)
            }
        }
        return Unit
    }
}
