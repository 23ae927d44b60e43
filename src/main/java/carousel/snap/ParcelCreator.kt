/*
 * Rebuilds a DeviceSummary from a Parcel and makes DeviceSummary arrays when kind is 3; every
 * other kind throws IllegalArgumentException. Reads must follow the writer's order exactly: three
 * string-int pairs, four strings, a count, then that many parcelables.
 */
package carousel.snap

import android.os.Parcel
import android.os.Parcelable
import app.device4.DeviceSummary
import com.lorrotor.ralnolix.bean.DevicePanel
import java.util.ArrayList

class ParcelCreator(val kind: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any {
        return when (kind) {
            // Only kind 3 is constructed in the app; the other kinds are in ParcelCreatorLibraryCases.kt.
            3 -> {
                // Any mismatch with the writer's order shifts every later read.
                val firstText = parcel.readString()
                val firstNumber = parcel.readInt()
                val secondText = parcel.readString()
                val secondNumber = parcel.readInt()
                val thirdText = parcel.readString()
                val thirdNumber = parcel.readInt()
                val fourthText = parcel.readString()
                val fifthText = parcel.readString()
                val sixthText = parcel.readString()
                val seventhText = parcel.readString()
                // The count sizes the list; a negative value makes the ArrayList constructor throw
                // IllegalArgumentException.
                val count = parcel.readInt()
                val panels = ArrayList<Any?>(count)
                for (index in 0 until count) {
                    // DeviceSummary's class loader resolves each item's class; an item written as
                    // null stays null in the list.
                    panels.add(parcel.readParcelable<Parcelable>(DeviceSummary::class.java.classLoader))
                }
                @Suppress("UNCHECKED_CAST")
                DeviceSummary(firstText, firstNumber, secondText, secondNumber, thirdText, thirdNumber, fourthText, fifthText, sixthText, seventhText, panels as ArrayList<DevicePanel>)
            }
            else -> throw IllegalArgumentException("kind " + kind)
        }
    }
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        // Returns an array of nulls with the element type DeviceSummary.
        3 -> arrayOfNulls<DeviceSummary>(size)
        else -> throw IllegalArgumentException("kind " + kind)
    } as Array<Any?>
}
