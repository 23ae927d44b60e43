/*
 * Builds a Wi-Fi packet carrying an index, an optional BSSID, the SSID, the password and the host
 * string Business.HOST_NAME:HOST_PORT. After four fixed header bytes, of which byte 2 depends on
 * Business.loginIso, the index fills two bytes and each remaining field is written as a one-byte
 * length plus its bytes, ending with a checksum.
 */
package app.pairing

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business

class WifiDataCode(index: Int, bSsid: String, ssid: String, password: String) {
    val packet: ByteArray
    val indexBytes: ByteArray = AppUtils.charToBytes(index.toChar())
    /**
     * An empty BSSID yields a zero-length field, so only its length byte 0 is written.
     */
    val bSsidBytes: ByteArray = if (bSsid.length > 0) AppUtils.macToBytes(bSsid) else ByteArray(
        0
    )
    val ssidBytes: ByteArray = AppUtils.stringToUtf8Bytes(ssid)
    val passwordBytes: ByteArray = AppUtils.stringToUtf8Bytes(password)
    val hostBytes: ByteArray =
        AppUtils.stringToUtf8Bytes(Business.HOST_NAME + ":" + Business.HOST_PORT)

    init {
        // The 8 covers the four header bytes, two index bytes, the BSSID length byte and the
        // checksum.
        packet = ByteArray(
            8 + bSsidBytes.size +
                    ssidBytes.size + 1 + passwordBytes.size + 1 + hostBytes.size + 1
        )
        packet[0] = -120
        packet[1] = 1
        packet[2] = if (Business.loginIso == "CN") 0.toByte() else 3.toByte()
        packet[3] = 2

        // mindex
        for (i in 0..1) {
            packet[i + 4] = indexBytes[i]
        }
        packet[indexBytes.size + 4] = bSsidBytes.size.toByte()
        // mMacAddr
        for (i2 in bSsidBytes.indices) {
            packet[i2 + 5 + indexBytes.size] = bSsidBytes[i2]
        }
        val length = indexBytes.size + 5 + bSsidBytes.size
        packet[length] = ssidBytes.size.toByte()

        // mSsid
        for (i3 in ssidBytes.indices) {
            packet[i3 + length + 1] = ssidBytes[i3]
        }
        val length2 = length + 1 + ssidBytes.size
        packet[length2] = passwordBytes.size.toByte()

        // mPassword
        for (i4 in passwordBytes.indices) {
            packet[i4 + length2 + 1] = passwordBytes[i4]
        }
        val length3 = length2 + 1 + passwordBytes.size
        packet[length3] = hostBytes.size.toByte()

        // mServer
        for (i5 in hostBytes.indices) {
            packet[i5 + length3 + 1] = hostBytes[i5]
        }
        val length4 = length3 + 1 + hostBytes.size
        // Checksum: low byte of the sum of all preceding bytes (the last slot is still 0)
        var sum = 0
        for (element in packet) {
            sum += element
        }
        packet[length4] = sum.toByte()
    }
}
