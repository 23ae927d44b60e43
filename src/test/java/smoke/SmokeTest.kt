package smoke

// Build check, until the start test can run (delete with src/main/res/layout/smoke_layout.xml): an
// AppCompat activity with a theme from the appcompat AAR, a layout from src/main/res (aapt, R), and a
// @Parcelize class. It runs on a plain Application while RalnolixApp is still out of the build.

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorrotor.ralnolix.R
import kotlinx.parcelize.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Parcelize
data class SmokeItem(val name: String, val count: Int) : Parcelable

class SmokeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.smoke_layout)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmokeTest {
    @Test
    fun appCompatActivityInflatesAppLayout() {
        Robolectric.buildActivity(SmokeActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val text = activity.findViewById<TextView>(R.id.smoke_text)!!
            assertEquals("Ralnolix", text.text.toString())
            assertNotNull(activity.supportActionBar)
        }
    }

    @Test
    fun parcelizeRoundTrip() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(SmokeItem("valve", 2), 0)
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        val back = parcel.readParcelable<SmokeItem>(SmokeItem::class.java.classLoader)
        assertEquals(SmokeItem("valve", 2), back)
        parcel.recycle()
    }
}
