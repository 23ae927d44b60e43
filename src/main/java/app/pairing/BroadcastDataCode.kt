/*
 * Expands a BroadcastDatumCode packet into frames that carry information only in their array
 * lengths, starting with a 1280-byte marker frame.
 */
package app.pairing

import kotlin.experimental.or

data class BroadcastDataCode(val dataCode: BroadcastDatumCode) {
    val frames: Array<ByteArray?> = arrayOfNulls<ByteArray>((dataCode.packet.size / 8)
            + dataCode.packet.size + 1)

    init {
        for (i in frames.indices) {
            frames[i] = arrayOf(0.toByte()).toByteArray()
        }
        frames[0] = ByteArray(1280)

        // Every byte is sent as a frame length; each group of 8 is preceded by a 1280 + group marker
        for (i in dataCode.packet.indices) {
            val data = dataCode.packet
            val num = i / 8
            if (i != 0 && i % 8 == 0) {
                frames[i + 1 + (num - 1)] = ByteArray(1280 + num)
            }
            val seq = i % 8 + 2
            val packetData = data[i]
            // The length is (position in group + 2) shifted left 7, OR the data byte; for example,
            // byte 5 at index 0 gives 261 in frames[1], and index 8 goes to frames[10] after
            // marker frames[9] of length 1281.
            frames[i + 1 + num] = ByteArray(((seq shl 7).toShort() or packetData.toShort()).toInt())
        }
    }

    override fun toString(): String = "BroadcastDataCode(dataCodeBroadcast=$dataCode)"
}
