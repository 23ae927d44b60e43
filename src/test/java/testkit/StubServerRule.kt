package testkit

import android.app.Activity
import android.content.Intent
import com.lorrotor.ralnolix.api.Business
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.HandlerPoster
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import stubserver.StubServer

/** The stand-in server for one test, seeded with what the splash loads; the app's base URL setting points at it. */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        releaseEventBusMainPoster()
        server = StubServer(0).start()
        StartLauncher.seed(server)
        System.setProperty("ralnolix.baseUrl", server.baseUrl())
    }

    override fun after() {
        server.stop()
    }

    /** Signs in as the login screen does it, so the token is stored in the preferences. */
    fun signIn(account: String, password: String) = storeSignIn(account, password)
}

/**
 * Robolectric empties the main looper after each test, also of the process-wide EventBus's hand-off to the main thread
 * if one was queued. Its poster then waits for that hand-off forever, and no event posted off the main thread reaches a
 * MAIN subscriber in a later test of the class. The lost hand-off's events (an earlier test's) are dropped and the wait ends.
 */
private fun releaseEventBusMainPoster() {
    val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
    val queue = HandlerPoster::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(poster)
    val poll = queue.javaClass.getDeclaredMethod("poll").apply { isAccessible = true }
    synchronized(poster) {
        while (poll.invoke(queue) != null) continue
        HandlerPoster::class.java.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
    }
}

/** Signs in as the login screen does it, so the token is stored in the preferences. */
fun storeSignIn(account: String, password: String) {
    var signedIn = false
    var error: Throwable? = null
    Business.login(account, password, { signedIn = true }, { error = it })
    val end = System.currentTimeMillis() + 5000
    while (!signedIn && error == null && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    assertTrue(error?.toString() ?: "no reply", signedIn)
}

/** The next activity the given one starts, stepping the main looper while replies arrive; null after the timeout. */
fun nextStarted(activity: Activity, timeoutMillis: Long): Intent? {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        shadowOf(activity).nextStartedActivity?.let { return it }
        Thread.sleep(50)
    }
    return null
}
