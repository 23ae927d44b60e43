package app.dispatch7

import android.content.Context
import async.Configurable
import app.task.TaskConfig
import app.support.AppUtils
import ui.ViewStateProvider
import support.SupportItem
import app.util2.FileUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.facebook.react.modules.debug.DevSettingsModule
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.nio.charset.Charset
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import lifecycle.Lifecycle
import com.horcrux.svg.d_2

/**
 * Shared callback implementation; [kind] selects the behaviour each method performs.
 */
class TaskDispatcher(val kind: Int) :
    Configurable,
    M8.o_2,
    ViewStateProvider,
    l2.p_2,
    i8.a_2,
    HttpLoggingInterceptor.Logger,
    LibraryVersionComponent.VersionExtractor<Any>,
    Lifecycle,
    d_2,
    d.b_2<Any>,
    io.reactivex.ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
        }
    }


    override fun log(message: String) {
        when (kind) {
            else -> HttpLoggingInterceptor.Logger.a(message)
        }
    }


    /**
     * This constructor sets kind 0, which matches no case, so every method takes its default
     * branch.
     */
    constructor(arg: RecorderSession) : this(0)

    /**
     * Kind 23 matches no case, so every method takes its default branch.
     */
    constructor(vm: DevSettingsModule, viewmodel: String) : this(23)

    /**
     * Throws ClassCastException unless t is a SupportItem; otherwise it always accepts.
     */
    override fun apply(t: Any): Boolean {
        t as SupportItem
        return true
    }

    override fun onConfigure(config: TaskConfig) {}

    /**
     * Only M8.a_2 segments are rewrapped as M8.c_2 with the same a; every other segment passes
     * through unchanged.
     */
    override fun c(segment: M8.d_2): M8.d_2 {
        val mf = MaskableFrameLayout.f
        if (segment !is M8.a_2) return segment
        return M8.c_2(segment.a)
    }

    /**
     * Kinds 18 to 21 each pick one delegate call; any other kind falls back to delegate.d().
     */
    override fun d(delegate: l2.o_2, item: l2.q_2) {
        when (kind) {
            18 -> delegate.e(item)
            19 -> delegate.c(item)
            20 -> delegate.f(item)
            21 -> delegate.b()
            else -> delegate.d()
        }
    }

    /**
     * input must be a Context or the cast throws. Kinds 6, 7 and 8 choose c, b and d; any other
     * kind uses a.
     */
    override fun extract(input: Any): String {
        val ctx = input as Context
        return when (kind) {
            6 -> FirebaseCommonRegistrar.c(ctx)
            7 -> FirebaseCommonRegistrar.b(ctx)
            8 -> FirebaseCommonRegistrar.d(ctx)
            else -> FirebaseCommonRegistrar.a(ctx)
        }
    }

    /**
     * Kind 10 uses d; every other kind uses c.
     */
    override fun h(task: i8.h): Any {
        return when (kind) {
            10 -> FcmBroadcastProcessor.d(task)
            else -> FcmBroadcastProcessor.c(task)
        }
    }

    override fun onActivityResult(token: Any) {
        val result = token as d.a_2
        val tag = AddAutoWifiFragment.Companion
    }
}
