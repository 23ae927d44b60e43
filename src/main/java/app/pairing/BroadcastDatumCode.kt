/*
 * Builds the broadcast pairing packet from the Wi-Fi password, SSID, BSSID, local IP and port, and
 * BroadcastDataCode turns that packet into frames. Every field except the password is passed
 * through encode7Bit into 7-bit values before being laid out, and the last byte is a 7-bit
 * checksum.
 */
package app.pairing

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business

data class BroadcastDatumCode(
    val apPassword: String,
    val apSsid: String,
    val apBssid: String,
    val localIp: String,
    val port: Int,
) {
    val packet: ByteArray
    val localIpBytes: ByteArray = encode7Bit(AppUtils.ipToBytes(localIp))
    val portBytes: ByteArray = encode7Bit(AppUtils.charToBytes(port.toChar()))
    val apBssidBytes: ByteArray = encode7Bit(AppUtils.macToBytes(apBssid))
    val apSsidBytes: ByteArray = encode7Bit(AppUtils.stringToUtf8Bytes(apSsid))
    val apPasswordBytes: ByteArray = AppUtils.stringToUtf8Bytes(apPassword)

    init {
        // The size is the password length plus the encoded SSID length plus 21: four leading
        // bytes, the SSID length byte, 15 bytes of fixed-width BSSID, IP and port, and the
        // checksum.
        val packet = ByteArray(
            apPasswordBytes.size +
                    apSsidBytes.size + 5 + 16
        )
        this.packet = packet
        // Byte 0 holds the whole packet length, checksum included, and byte 2 is 0 when
        // Business.loginIso is "CN", otherwise 3.
        packet[0] = packet.size.toByte()
        packet[1] = 81.toByte()
        packet[2] = if (Business.loginIso == "CN") 0.toByte() else 3.toByte()
        packet[3] = apPasswordBytes.size.toByte()
        for (i in apPasswordBytes.indices) {
            packet[i + 4] = apPasswordBytes[i]
        }
        packet[apPasswordBytes.size + 4] = apSsidBytes.size.toByte()
        val length = apPasswordBytes.size + 5
        for (i2 in apSsidBytes.indices) {
            packet[i2 + length] = apSsidBytes[i2]
        }
        val bssidOffset = length + apSsidBytes.size
        // The fixed copy counts of 7, 5 and 3 match what encode7Bit yields from 6-, 4- and 2-byte
        // inputs, since 48, 32 and 16 bits round up to that many 7-bit groups.
        for (i in 0 until 7) {
            packet[i + bssidOffset] = apBssidBytes[i]
        }
        val length2 = bssidOffset + 7
        for (i3 in 0 until 5) {
            packet[i3 + length2] = localIpBytes[i3]
        }
        val length3 = length2 + 5
        for (i4 in 0 until 3) {
            packet[i4 + length3] = portBytes[i4]
        }
        val length4 = length3 + 3
        // Checksum: low 7 bits of the sum of all preceding bytes (the last slot is still 0)
        var sum = 0
        for (element in packet) {
            sum += element
        }
        packet[length4] = (sum and 127).toByte()
    }

    companion object {
        // Repacks the bits (MSB first) into 7-bit groups, zero-padding the tail
        @JvmStatic
        fun encode7Bit(bArr: ByteArray): ByteArray {
            // For example, one byte 0xFF gives the bits 11111111, padded to 14 bits as 1111111
            // 1000000, so the result is 127, 64; every output byte is in 0..127, and empty input
            // returns an empty array.
            val sb2 = StringBuilder()
            for (b in bArr) {
                val sb3 = StringBuilder()
                var i = 7
                while (-1 < i) {
                    sb3.append(if ((b.toInt() and (1 shl i)) == (1 shl i)) "1" else "0")
                    i--
                }
                sb2.append(sb3.toString())
            }
            if (sb2.length % 7 != 0) {
                val sb4 = StringBuilder()
                // Pads with 7 - length % 7 zeros so that the bit string splits evenly into 7-bit
                // groups.
                sb4.append((sb2.length / 7 + 1) * 7 - sb2.length)
                val intValue: Int = sb4.toString().toInt()
                if (1 <= intValue) {
                    var i2 = 1
                    while (true) {
                        sb2.append("0")
                        if (i2 == intValue) {
                            break
                        }
                        i2++
                    }
                }
            }
            val sb = sb2.toString()

            return ByteArray(sb.length / 7).apply {
                for (i3 in indices) {
                    var value = 0
                    for (i4 in 0..6) {
                        val index = (i3 * 7) + i4
                        if (("" + sb[index]) == "1") {
                            value += 1 shl (6 - i4)
                        }
                    }
                    this[i3] = value.toByte()
                }
            }
        }
    }
}
