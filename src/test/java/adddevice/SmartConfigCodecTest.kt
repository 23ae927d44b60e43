package adddevice

import app.pairing.ApResultDataCode
import app.pairing.BroadcastDataCode
import app.pairing.BroadcastDatumCode
import app.pairing.WifiDataCode
import com.lorrotor.ralnolix.api.Business
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.ViewUtils

/**
 * Rules of the smart-config burst: 7-bit packing, and every packet byte sent as one frame's length after its group marker.
 * Rules of the device-AP packets: header, reply port, then each field after its length, and the checksum.
 */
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

    @Test
    fun apPacketsCarryEachFieldAfterItsLengthAndEndOnTheirSum() {
        System.setProperty(Business.BASE_URL_PROPERTY, "http://127.0.0.1:8080/")
        Business.loginIso = "US"
        val wifi = WifiDataCode(6550, "aa:bb:cc:dd:ee:01", "Garden", "tulips123").packet
        val head = byteArrayOf(-120, 1, 3, 2, 0x19, 0x96.toByte(), 6, 0xaa.toByte(), 0xbb.toByte(), 0xcc.toByte(), 0xdd.toByte(), 0xee.toByte(), 1)
        assertArrayEquals(head, wifi.copyOf(head.size))
        assertEquals(listOf("Garden", "tulips123", "127.0.0.1:8080"), fields(wifi, head.size))
        val result = ApResultDataCode("10002", "Shed hub", "127.0.0.1:8080").packet
        assertArrayEquals(byteArrayOf(-103, 1, 0), result.copyOf(3))
        assertEquals(listOf("10002", "Shed hub", "127.0.0.1:8080"), fields(result, 3))
        for (p in listOf(wifi, result)) assertEquals(p.dropLast(1).sum().toByte(), p.last())
    }

    @Test
    fun deviceInfoPacketsCutShortOrWithoutModelAreRejected() {
        // Marker 17, name, an unused field, second name and model (each after its length), MAC, sum.
        fun packet(vararg texts: String): ByteArray {
            val body = byteArrayOf(17) + texts.flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() } + byteArrayOf(10, 27, 44, 61, 78, 95)
            return body + body.sum().toByte()
        }
        val info = ViewUtils.parseDeviceInfo(packet("Timer", "x", "Shed", "T1"))!!
        assertEquals(listOf("Timer", "Shed", "T1", "0a:1b:2c:3d:4e:5f"), listOf(info.name, info.secondName, info.model, info.macAddress))
        assertNull(ViewUtils.parseDeviceInfo(byteArrayOf(17)))
        assertNull(ViewUtils.parseDeviceInfo(byteArrayOf(17, 3) + "abc".toByteArray()))
        assertNull(ViewUtils.parseDeviceInfo(packet("Timer", "x", "Shed", "")))
    }

    /** The length-prefixed texts from at up to the last byte. */
    private fun fields(p: ByteArray, from: Int): List<String> {
        val texts = ArrayList<String>()
        var at = from
        while (at < p.size - 1) {
            texts.add(String(p, at + 1, p[at].toInt(), Charsets.UTF_8))
            at += 1 + p[at]
        }
        assertEquals(p.size - 1, at)
        return texts
    }
}
