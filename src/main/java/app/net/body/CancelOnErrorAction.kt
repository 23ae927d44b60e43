/*
 * Cancels the held OkHttp call when invoked; the throwable passed in, even null, is never read.
 */
package app.net.body

import okhttp3.Call

class CancelOnErrorAction(
    private val call: Call,
    private val mode: Int
) : Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        if ((this.mode == 0)) {
            this.call.cancel()
        } else {
            this.call.cancel()
        }
    }
}
