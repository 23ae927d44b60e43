package app.devices

import app.util2.DeviceModelCache
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * The model and local-data loads the presenters run off the main thread, picked by kind; target is
 * what the caller hands over. Kind 28: target is the device-model JSON the server sent; it becomes
 * the model cache file and the write's result is emitted. Kinds are written here as their logic comes
 * into the build; a kind without it ends the stream with an error.
 */
class ModelSyncHandler(private val target: Any?, private val kind: Int) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            28 -> {
                emitter.onNext(DeviceModelCache.saveModelCache(target as String))
                emitter.onComplete()
            }
            else -> emitter.onError(UnsupportedOperationException("model sync kind $kind is not written yet"))
        }
    }
}
