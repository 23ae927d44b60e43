package carousel.snap

import android.os.Parcel
import android.os.Parcelable
import androidx.versionedparcelable.ParcelImpl
import app.ui.ParcelSettingsState
import app.widget.ParcelFloatState
import app.widget.ParcelValueState
import carousel.item.ParcelConstructedItem
import java.util.Locale

// R8 leftover of library internals moved verbatim out of ParcelCreator: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ParcelCreatorLibraryCases(val kind: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any {
        // Each branch must read fields in exactly the order the matching writer wrote them.
        // Reordering or skipping one read shifts every later field.
        return when (kind) {
            0 -> {
                val item = ParcelArrayItem()
                item.first = parcel.readInt()
                item.second = parcel.readInt()
                // Booleans travel as ints. Only 1 reads as true; any other value reads as false.
                item.flag = parcel.readInt() == 1
                val count = parcel.readInt()
                // The array is sized from the written count because readIntArray fills an array of
                // matching length. A count of zero or less leaves values at its initial value.
                if (count > 0) item.values = IntArray(count).also { parcel.readIntArray(it) }
                item
            }
            1 -> {
                val state = ParcelArrayState()
                state.first = parcel.readInt()
                state.second = parcel.readInt()
                val na = parcel.readInt()
                // countA is stored even when zero, but valuesA is allocated only for a positive
                // count.
                state.countA = na
                if (na > 0) state.valuesA = IntArray(na).also { parcel.readIntArray(it) }
                val nb = parcel.readInt()
                state.countB = nb
                if (nb > 0) state.valuesB = IntArray(nb).also { parcel.readIntArray(it) }
                state.flagA = parcel.readInt() == 1
                state.flagB = parcel.readInt() == 1
                state.flagC = parcel.readInt() == 1
                state.items = parcel.readArrayList(ParcelArrayItem::class.java.classLoader)
                state
            }
            // These types, like kinds 5, 6 and the fallback, read their own fields in their parcel
            // constructor.
            2 -> ParcelConstructedItem(parcel)
            4 -> {
                // Every default set here is overwritten by a read below once the whole record is
                // read.
                val settings = ParcelSettingsState(0)
                settings.alpha = 255
                settings.firstCount = -2
                settings.secondCount = -2
                settings.thirdCount = -2
                settings.visible = true
                settings.id = parcel.readInt()
                // Boxed values go through readSerializable, so an unset value written as null
                // comes back as null.
                settings.firstValue = parcel.readSerializable() as Int?
                settings.secondValue = parcel.readSerializable() as Int?
                settings.thirdValue = parcel.readSerializable() as Int?
                settings.fourthValue = parcel.readSerializable() as Int?
                settings.fifthValue = parcel.readSerializable() as Int?
                settings.sixthValue = parcel.readSerializable() as Int?
                settings.seventhValue = parcel.readSerializable() as Int?
                settings.alpha = parcel.readInt()
                settings.firstText = parcel.readString()
                settings.firstCount = parcel.readInt()
                settings.secondCount = parcel.readInt()
                settings.thirdCount = parcel.readInt()
                settings.secondText = parcel.readString()
                settings.thirdText = parcel.readString()
                settings.extraValue = parcel.readInt()
                settings.eighthValue = parcel.readSerializable() as Int?
                settings.ninthValue = parcel.readSerializable() as Int?
                settings.tenthValue = parcel.readSerializable() as Int?
                settings.eleventhValue = parcel.readSerializable() as Int?
                settings.twelfthValue = parcel.readSerializable() as Int?
                settings.thirteenthValue = parcel.readSerializable() as Int?
                settings.fourteenthValue = parcel.readSerializable() as Int?
                settings.fifteenthValue = parcel.readSerializable() as Int?
                settings.sixteenthValue = parcel.readSerializable() as Int?
                settings.seventeenthValue = parcel.readSerializable() as Int?
                settings.visible = parcel.readSerializable() as Boolean?
                settings.locale = parcel.readSerializable() as Locale?
                settings.extraFlag = parcel.readSerializable() as Boolean?
                settings
            }
            5 -> ParcelImpl(parcel)
            6 -> {
                // The constructor consumes its fields first; the reads below continue right after
                // them.
                val floatState = ParcelFloatState(parcel)
                floatState.label = parcel.readString()
                floatState.value = parcel.readFloat()
                floatState.enabled = parcel.readInt() == 1
                floatState.tag = parcel.readString()
                floatState.minValue = parcel.readInt()
                floatState.maxValue = parcel.readInt()
                floatState
            }
            else -> {
                val valueState = ParcelValueState(parcel)
                // readValue stores its own type tag, so both null and an Int round-trip.
                valueState.value = parcel.readValue(ParcelValueState::class.java.classLoader) as Int?
                valueState
            }
        }
    }
    /**
     * Arrays keep their concrete element type behind the unchecked cast. Storing an object of
     * another type in them throws ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        0 -> arrayOfNulls<ParcelArrayItem>(size)
        1 -> arrayOfNulls<ParcelArrayState>(size)
        2 -> arrayOfNulls<ParcelConstructedItem>(size)
        4 -> arrayOfNulls<ParcelSettingsState>(size)
        5 -> arrayOfNulls<ParcelImpl>(size)
        6 -> arrayOfNulls<ParcelFloatState>(size)
        else -> arrayOfNulls<ParcelValueState>(size)
    } as Array<Any?>
}
