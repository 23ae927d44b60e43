package testkit

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher

/** Steps the main looper for a while (replies arrive on other threads and are posted to it). */
fun idle(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** A user's tap: the app drops clicks that follow the previous one within 500 ms; what it posts runs a while after. */
fun tap(view: View) {
    idle(510)
    view.performClick()
    idle(300)
}

/** Steps the main looper until the condition holds; fails with what (e.g. the requests so far) after 8 s. */
fun awaitTrue(what: () -> Any?, condition: () -> Boolean) = awaitTrue(what, 8000, condition)

/** The same, failing after the given time. */
fun awaitTrue(what: () -> Any?, limitMillis: Long, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + limitMillis
    while (!condition()) {
        assertTrue("timed out; " + what(), System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
        Thread.sleep(50)
    }
}

/** The newest fragment of type T in the activity, once it is there. */
inline fun <reified T : Fragment> awaitFragment(activity: FragmentActivity, noinline what: () -> Any?): T {
    var found: T? = null
    awaitTrue(what) { found = activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull(); found != null }
    return found!!
}

/** Runs the steps and returns the status the app passed to System.exit there (stopped, the test VM goes on); null when it did not exit. */
fun exitStatusOf(steps: () -> Unit): Int? {
    var status: Int? = null
    val previous = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        override fun checkExit(code: Int) {
            status = code
            throw SecurityException("exit $code")
        }
    })
    try {
        steps()
    } catch (e: SecurityException) {
        // the app's System.exit, stopped here
    } finally {
        System.setSecurityManager(previous)
    }
    return status
}

/** Taps each view of the page in turn, once the page shows it (e.g. its settings button, then a row there). */
fun tapEachWhenShown(page: Activity, vararg ids: Int) {
    for (id in ids) {
        awaitTrue({ StartLauncher.describe(page) }) { page.findViewById<View>(id) != null }
        tap(page.findViewById(id))
    }
}
