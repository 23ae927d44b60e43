/*
 * Serves as a one-argument callback with two behaviours, fixed by the constructor used. The
 * language constructor sets caseId 0 and ignores the argument. It stores the public or private
 * language version from a config response into a preference, then starts the matching update
 * through the presenter. The upload constructor sets caseId 1 and expects the argument to be an
 * AliossFileNameBean. That file is uploaded through OssUploader with the cached token while it is
 * still valid, or after a new token is requested from the server. The generic fields hold
 * different types in each case and are cast back in invoke.
 */
package app.device3

import app.ble2.LogUploadCallback
import app.controller.settings.DeferredAction
import app.util2.ActionDispatcher
import app.util2.ConsumerAdapter
import app.util2.ErrorCallback
import app.util2.OssUploader
import app.util2.Preference
import app.util2.TokenUploadCallback
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse
import com.lorrotor.ralnolix.api.http.response.base.ResponseTransformer
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.lorrotor.ralnolix.bean.LanguageBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref

class LangSyncAndUploadLambda : (Any?) -> Unit {

    /**
     * Each constructor sets this to 0 for language sync or 1 for upload. invoke treats any value
     * other than 0 as the upload case.
     */
    val caseId: Int
    val flag: Boolean
    val payload1: Any  // Gson, or LangConfigResponse
    val payload2: Any  // String, or LanguageUpdatePresenter
    val payload3: Any  // String, or LanguageBean
    val handler1: Any
    val handler2: Any

    constructor(
        gson: Gson,
        key: String,
        argument: String,
        UPLOAD: Boolean,
        error: LogUploadCallback,
        uploadSuccess: LogUploadCallback
    ) {
        caseId = 1
        this.flag = UPLOAD
        this.payload1 = gson
        this.payload2 = key
        this.payload3 = argument
        this.handler1 = error
        this.handler2 = uploadSuccess
    }

    constructor(
        isPublic: Boolean,
        config: LangConfigResponse,
        presenter: LanguageUpdatePresenter,
        bean: LanguageBean,
        publicVersionPref: Preference<Int>,
        privateVersionPref: Preference<Int>
    ) {
        caseId = 0
        this.flag = isPublic
        this.payload1 = config
        this.payload2 = presenter
        this.payload3 = bean
        this.handler1 = publicVersionPref
        this.handler2 = privateVersionPref
    }

    override fun invoke(p1: Any?) {
        when (caseId) {
            0 -> {
                val config = payload1 as LangConfigResponse
                val presenter = payload2 as LanguageUpdatePresenter
                val bean = payload3 as LanguageBean
                @Suppress("UNCHECKED_CAST")
                val publicVersionPref = handler1 as Preference<Int>
                @Suppress("UNCHECKED_CAST")
                val privateVersionPref = handler2 as Preference<Int>

                // flag selects the public or the private language. Public stores its version and
                // updates at once. Private stores its version and then reports the language to the
                // server.
                if (flag) {
                    val publicVersion = config.publicLang.version
                    // Delegating to the preference turns the assignment below into a preference
                    // write rather than a local store.
                    var publicVer: Int by publicVersionPref
                    publicVer = publicVersion
                    presenter.updateLanguage(bean, config, false)
                } else {
                    val privateLang = config.privateLang
                    // A missing private language stores -1. For example, a null privateLang gives
                    // privateVer = -1 before the deferred action runs.
                    val privateVersion = privateLang?.version ?: -1
                    var privateVer: Int by privateVersionPref
                    privateVer = privateVersion
                    DeferredAction(5, presenter, bean).invoke()
                }
            }
            else -> {
                val gson = payload1 as Gson
                val key = payload2 as String
                val argument = payload3 as String
                val error = handler1 as LogUploadCallback
                val uploadSuccess = handler2 as LogUploadCallback
                val result1 = p1 as AliossFileNameBean

                // This mutable holder starts empty. It is handed to TokenUploadCallback, so a
                // fetched token can be placed in the same holder.
                val token = Ref.ObjectRef<AliTokenBean>()
                val business = Business
                // The cached token JSON sits under SHARE_AREA followed by "_ali_token" and
                // defaults to empty. The length check below skips parsing when nothing is cached.
                val preference = Preference(business.SHARE_AREA + "_ali_token", "")
                val list = OssUploader.properties

                // Reuse the cached token only while it has not expired yet
                if ((preference.getValue(list[2]) as String).length > 0) {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson can build
                    // an AliTokenBean.
                    val type = object : TypeToken<AliTokenBean>() {}.type
                    val savedToken = gson.fromJson<AliTokenBean>(preference.getValue(list[2]) as String, type)
                    val currentTimeMillis = System.currentTimeMillis()
                    // apiTimeDiff is multiplied by 1000, so it is added as seconds to the
                    // millisecond clock. Example: with apiTimeDiff 30 and expiration 20000 ms
                    // after now, now+30000 < now+20000 is false. The holder stays empty and a new
                    // token is requested.
                    if (business.apiTimeDiff * 1000 + currentTimeMillis < savedToken.expiration) {
                        token.element = savedToken
                    }
                }

                val tokenBean = token.element
                val UPLOAD = flag

                // With a valid cached token the upload starts at once and no token request is
                // made.
                if (tokenBean != null) {
                    OssUploader.uploadImage(OssUploader.createOssClient(tokenBean), result1, key, argument, UPLOAD, error, uploadSuccess)
                } else {
                    val tokenMapper = OssUploader
                    // This callback receives the token holder, Gson, the file bean, the upload
                    // arguments, both callbacks and the preference, so the upload can continue
                    // once a token arrives.
                    val success = TokenUploadCallback(
                        token,
                        gson,
                        tokenMapper,
                        result1,
                        key,
                        argument,
                        UPLOAD,
                        error,
                        uploadSuccess,
                        preference
                    )
                    val errorCallback = ErrorCallback(uploadSuccess, 0)
                    // The token request is authorized with Business.mToken. handleResult unwraps
                    // the response into an AliTokenBean.
                    val service = ServiceGenerator.createRalnolixService(business.mToken)

                    val observable = service.aliyunTokens()
                    val transformer = ResponseTransformer
                    val transformed = observable.compose(
                        transformer.handleResult<AliTokenBean>()
                    )

                    // Success passes through ActionDispatcher code 1 and ConsumerAdapter code 3 to
                    // TokenUploadCallback. Errors pass through codes 2 and 4 to the ErrorCallback.
                    val wrappedSuccess = ActionDispatcher(success, 1)
                    val consumerSuccess = ConsumerAdapter(3, wrappedSuccess)

                    val wrappedError = ActionDispatcher(errorCallback, 2)
                    val consumerError = ConsumerAdapter(4, wrappedError)

                    transformed.subscribe(consumerSuccess, consumerError)
                }
            }
        }
    }
}
