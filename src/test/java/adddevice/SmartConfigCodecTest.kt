package adddevice

import app.pairing.BroadcastDataCode
import app.pairing.BroadcastDatumCode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules of the smart-config burst: 7-bit packing, and every packet byte sent as one frame's length after its group marker. */
@RunWith(RobolectricTestRunner::class)
class SmartConfigCodecTest {
    @Test
    fun frameLengthsCarryThePacketInGroupsOfEight() {
        assertArrayEquals(byteArrayOf(127, 64), BroadcastDatumCode.encode7Bit(byteArrayOf(-1)))

        val datum = BroadcastDatumCode("tulips123", "Garden", "aa:bb:cc:dd:ee:01", "192.168.1.20", 18267)
        val lengths = BroadcastDataCode(datum).frames.map { it!!.size }

        assertEquals(datum.packet.size, datum.packet[0].toInt())
        assertEquals(1280, lengths[0])
        val decoded = ArrayList<Byte>()
        var group = 0
        for (length in lengths.drop(1)) {
            if (length >= 1280) {
                assertEquals(1280 + ++group, length)
                continue
            }
            assertEquals(decoded.size % 8 + 2, length shr 7)
            assertEquals(group, decoded.size / 8)
            decoded.add((length and 127).toByte())
        }
        assertArrayEquals(datum.packet, decoded.take(datum.packet.size).toByteArray())
    }
}
