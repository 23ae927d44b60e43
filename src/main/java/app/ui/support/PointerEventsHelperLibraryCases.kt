package app.ui.support

import app.widget.SessionHandler
import app.task.DownloadTask
import app.task.TaskConfig
import app.task.TaskParams
import app.task.ZipEndRecord
import app.io.GifWriter
import app.bus.ObjectFactory
import encode.EncodeOptions
import app.encode.ScrollInterceptor
import memory.ByteArrayPool
import app.resource.ResourceSupplier
import app.gif.GifResource
import app.gif.GifState
import app.session.ReleaseCallback
import app.session.SessionTask
import util.Logger

import android.graphics.RectF
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.facebook.react.uimanager.PointerEvents
import Gb.v
import Gb.w_2

import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level

import app.scrollbar.OrientationHandler


// Members moved verbatim out of PointerEventsHelper (R8 leftover of library internals).
class PointerEventsHelperLibraryCases {
    override fun finishSession(sessionTask: SessionTask) {
        sessionTask.finish()
    }


    override fun create(): Any {
        // Strategy 2 yields a list; every other value yields a ByteArrayPool.
        when (this.strategy) {
            2 -> return ArrayList<Any?>()
            else -> return ByteArrayPool()
        }
    }

    override fun logError(level: Level, message: String?, exception: Throwable) {
        // Every level is printed to standard output; nothing is filtered.
        println("[" + level + "] " + message)
        exception.printStackTrace(System.out)
    }

    override fun logMessage(level: Level, message: String?) {
        println("[" + level + "] " + message)
    }


    override fun getDescription(): String? {
        return null
    }

    override fun onRelease(sessionTask: SessionTask?) {}


    override fun isInterceptEnabled(): Boolean {
        return false
    }


    fun createTask(generationTaskParam: TaskParams): DownloadTask {
        val configuration = TaskConfig(
            generationTaskParam.id,
            generationTaskParam.mode,
            generationTaskParam.name,
            generationTaskParam.viewHelper
        )
        // Each task gets its own single-thread executor.
        val myDownTaskThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
        val delay = generationTaskParam.delay
        // The limits travel in a ZipEndRecord: timeout in offset, maxRetries in length.
        val limitConfig = ZipEndRecord()
        limitConfig.offset = generationTaskParam.timeout
        limitConfig.length = generationTaskParam.maxRetries
        return DownloadTask(
            configuration,
            generationTaskParam.callback,
            limitConfig,
            generationTaskParam.listener,
            generationTaskParam.viewHelper,
            myDownTaskThreadPool
        )
    }

    override fun onValueChanged(
        wheelPicker: WheelPicker?,
        oldValue: String,
        newValue: String
    ) {
    }

    // Clears the pop animation of a fragment back-stack operation
    override fun m(operation: Any?): Boolean {
        // Zero is the value written into the animation field.
        val integer: Int = 0
        val field: Field? = w_2.c(operation, "mCmd", "cmd")
        if (field != null) {
            try {
                field.isAccessible = true
                val intValue = field.get(operation) as Int
                // Command 1 clears the pop exit animation, command 3 the pop enter one; other
                // commands are left alone.
                if (intValue == 1) {
                    val field1: Field? = w_2.c(operation, "mPopExitAnim", "popExitAnim")
                    if (field1 != null) {
                        field1.isAccessible = true
                        field1.set(operation, integer)
                        // The result is false on every path, so callers cannot tell whether a
                        // field was changed.
                        return false
                    }
                } else if (intValue == 3) {
                    val field1: Field? = w_2.c(operation, "mPopEnterAnim", "popEnterAnim")
                    if (field1 != null) {
                        field1.isAccessible = true
                        field1.set(operation, integer)
                    }
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                return false
            }
        }

        return false
    }

    override fun encodeToFile(data: Any?, file: File?, options: EncodeOptions?): Boolean {
        // data must supply a GifResource; a null resource throws, since only IOException is
        // caught.
        val wrapper: GifResource? = (data as ResourceSupplier<GifResource?>).get()
        return try {
            // A read-only duplicate keeps the writer from moving the shared buffer's position.
            GifWriter.write(
                (wrapper!!.state.frameLoader as GifState).state.buffer.asReadOnlyBuffer(),
                file
            )
            true
        } catch (e: IOException) {
            // The warning is logged only when the tag allows it; the call still returns false.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    override fun getEncodeType(options: EncodeOptions?): Int {
        // Always reports type 1, whatever the options.
        return 1
    }


}
