package data

import android.os.Parcel
import com.lorrotor.ralnolix.bean.D2Date
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A plan handed between pages in a Bundle survives the parcel round trip. */
@RunWith(RobolectricTestRunner::class)
class ParcelTest {

    @Test
    fun multiZonePlanKeepsItsScheduleThroughAParcel() {
        val plan = MultiZonePlanBean(
            isTakeOn = true, hour = 6, minute = 45, repeatDay = arrayOf(true, false, true, false, false, true, false),
            startDate = D2Date(3, 4, 2026), zones = arrayListOf(1, 3), zoneDuration = arrayListOf(10, 25), openValveTime = 30,
        )
        val parcel = Parcel.obtain()
        parcel.writeParcelable(plan, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<MultiZonePlanBean>(MultiZonePlanBean::class.java.classLoader)!!
        parcel.recycle()

        assertEquals(listOf(true, 6, 45, arrayListOf(1, 3), arrayListOf(10, 25), 30, D2Date(3, 4, 2026)),
            listOf(back.isTakeOn, back.hour, back.minute, back.zones, back.zoneDuration, back.openValveTime, back.startDate))
        assertArrayEquals(plan.repeatDay, back.repeatDay)
    }
}
