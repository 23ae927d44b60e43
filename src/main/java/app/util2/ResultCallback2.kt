/*
 * Lets OssUploader pass typed lambdas into Rx subscribe slots that expect (Any?) -> Unit. Any mode
 * that is not 1 or 3, including 5, takes the throwable branch. A mode that does not match its slot
 * fails with ClassCastException instead of reaching the callback.
 */
package app.util2

import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean

// mode 1、3 取出Optional中的结果回调，其余按异常回调
class ResultCallback2(val mode: Int, val callback: (Any?) -> Any?) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val e = p1 as Throwable
                callback(e)
            }
            1 -> {
                val bean = (p1 as Optional<*>).get() as AliTokenBean?
                callback(bean)
            }
            2 -> {
                val e = p1 as Throwable
                callback(e)
            }
            3 -> {
                val bean = (p1 as Optional<*>).get() as AliossFileNameBean?
                callback(bean)
            }
            4 -> {
                val e = p1 as Throwable
                callback(e)
            }
            else -> {
                val e = p1 as Throwable
                callback(e)
            }
        }
    }
}
