/*
 * Source for an RxJava Observable that emits the one Optional given at construction and then
 * completes. Both values of kind take the same steps. An exception thrown by onNext or onComplete
 * is passed to onError instead of leaving subscribe.
 */
package app.response

import com.lorrotor.ralnolix.api.http.response.base.Optional
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class OptionalEmitter(private val optional: Optional<*>, private val kind: Int) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            0 -> {
                val value0 = this.optional
                try {
                    emitter.onNext(value0)
                    emitter.onComplete()
                } catch (err: Exception) {
                    emitter.onError(err)
                }
            }
            else -> {
                val value1 = this.optional
                try {
                    emitter.onNext(value1)
                    emitter.onComplete()
                } catch (err: Exception) {
                    emitter.onError(err)
                }
            }
        }
    }
}
