package data

import app.util2.CommandCode
import app.util2.DpCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The device byte codec the live state rests on: frames and status items decode and encode back. */
class DpCodecTest {

    @Test
    fun flaggedFrameSplitsIntoFlagCommandAndPayload() {
        val payload = byteArrayOf(1, 2, 3)
        val parts = DpCodec.parseFrame(DpCodec.buildFrame(payload, CommandCode.CODE_DELETE, true))!!
        assertArrayEquals(byteArrayOf(1), parts[0])
        assertArrayEquals(byteArrayOf(CommandCode.CODE_DELETE.code), parts[1])
        assertArrayEquals(payload, parts[2])
        // A declared length past the bytes received is no frame.
        assertNull(DpCodec.parseFrame(byteArrayOf(CommandCode.CODE_DELETE.code, 5, 1)))
    }

    @Test
    fun statusItemsDecodeByTheirHeaderAndEncodeBack() {
        // 0x35: one-byte item of type 3; 0x85: type 1 + 8 with two value bytes after the header.
        val bytes = byteArrayOf(0x35, 0x85.toByte(), 0x01, 0xFF.toByte())
        val statuses = DpCodec.parseStatuses(bytes, false)
        assertEquals(listOf(3, 9), statuses.map { it.typeCode })
        assertEquals("358501FF", DpCodec.encodeStatuses(statuses, false))
    }

    @Test
    fun aDpIdOf0x80OrMoreReadsUnsignedAndEncodesBack() {
        // dp id 0x90, then a one-byte item of type 3.
        val statuses = DpCodec.parseStatuses(byteArrayOf(0x90.toByte(), 0x35), true)
        assertEquals(144, statuses.single().dpId)
        assertEquals("9035", DpCodec.encodeStatuses(statuses, true))
    }
}
