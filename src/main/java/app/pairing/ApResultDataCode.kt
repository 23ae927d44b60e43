/*
 * Serializes a HID, a name and a server address into one byte packet, which is built once in init
 * and exposed as packet. The layout is three fixed header bytes, then each string as a one-byte
 * length followed by its UTF-8 bytes, then a checksum byte.
 */
package app.pairing

import app.util2.AppUtils

data class ApResultDataCode(val hid: String, val name: String, val serverAddress: String) {
    val packet: ByteArray
    val hidBytes: ByteArray = AppUtils.stringToUtf8Bytes(hid)
    val nameBytes: ByteArray = AppUtils.stringToUtf8Bytes(name)
    val serverAddressBytes: ByteArray = AppUtils.stringToUtf8Bytes(serverAddress)

    init {
        // The size is 7 plus the three string lengths; for example, HID "ab", name "n" and server
        // "s:1" give 13 bytes, with the checksum at index 12.
        this.packet = ByteArray(6 + hidBytes.size + nameBytes.size + 1 + serverAddressBytes.size)
        packet[0] = -103
        packet[1] = 1
        packet[2] = 0
        packet[3] = hidBytes.size.toByte()
        for (i in hidBytes.indices) {
            packet[i + 4] = hidBytes[i]
        }
        packet[hidBytes.size + 4] = nameBytes.size.toByte()
        for (i2 in nameBytes.indices) {
            packet[i2 + 5 + hidBytes.size] = nameBytes[i2]
        }
        val length: Int = hidBytes.size + 5 + nameBytes.size
        packet[length] = serverAddressBytes.size.toByte()
        for (i3 in serverAddressBytes.indices) {
            packet[i3 + length + 1] = serverAddressBytes[i3]
        }
        val length2: Int = length + 1 + serverAddressBytes.size
        // Checksum: low byte of the sum of all preceding bytes (the last slot is still 0)
        var sum: Int = 0
        for (element in packet) {
            sum += element
        }
        packet[length2] = sum.toByte()
    }

    override fun toString(): String =
        "ApResultDataCode(result=0, HID=$hid, name=$name, serverAddress=$serverAddress)"
}
