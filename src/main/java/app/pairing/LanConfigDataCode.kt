/*
 * Builds the LAN configuration packet from the local IP, port, BSSID, SSID and password, using the
 * converter bytes directly without 7-bit encoding. The layout is three header bytes, then the IP,
 * port and BSSID at their natural widths, then the length-prefixed SSID and password, and finally
 * a checksum byte.
 */
package app.pairing

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business

class LanConfigDataCode(
    localIP: String,
    port: Int,
    bSsid: String,
    ssid: String,
    password: String
) {
    val packet: ByteArray
    val localIpBytes: ByteArray
    val portBytes: ByteArray
    val bSsidBytes: ByteArray
    val ssidBytes: ByteArray
    val passwordBytes: ByteArray

    init {
        localIpBytes = AppUtils.ipToBytes(localIP)
        portBytes = AppUtils.charToBytes(port.toChar())
        bSsidBytes = AppUtils.macToBytes(bSsid)
        ssidBytes = AppUtils.stringToUtf8Bytes(ssid)
        passwordBytes = AppUtils.stringToUtf8Bytes(password)


        // The constant 5 covers the three header bytes plus a two-byte port, so the checksum lands
        // on the last index only when charToBytes returns two bytes.
        packet = ByteArray(localIpBytes.size + 5 +
                bSsidBytes.size + 1 + ssidBytes.size + 1 + passwordBytes.size + 1)

        packet[0] = 81.toByte()
        // Byte 1 counts every byte after the first two; for example, a 4-byte IP, a 6-byte BSSID,
        // SSID "home" and an 8-byte password give size 30 and the value 28.
        packet[1] = (packet.size - 1 - 1).toByte()
        packet[2] = if (Business.loginIso == "CN") 0.toByte() else 3.toByte()

        for (i in localIpBytes.indices) {
            packet[i + 3] = localIpBytes[i]
        }

        val length = localIpBytes.size + 3
        for (i2 in portBytes.indices) packet[i2 + length] = portBytes[i2]

        val length2 = length + portBytes.size
        for (i3 in bSsidBytes.indices) packet[i3 + length2] = bSsidBytes[i3]

        val length3 = length2 + bSsidBytes.size
        packet[length3] = ssidBytes.size.toByte()
        for (i4 in ssidBytes.indices) packet[i4 + 1 + length3] = ssidBytes[i4]

        val length4 = length3 + 1 + ssidBytes.size
        packet[length4] = passwordBytes.size.toByte()
        for (i5 in passwordBytes.indices) packet[i5 + 1 + length4] = passwordBytes[i5]

        val length5 = length4 + 1 + passwordBytes.size
        // Checksum: low byte of the sum of all preceding bytes (the last slot is still 0)
        var sum = 0
        for (element in packet) sum += element
        packet[length5] = sum.toByte()
    }
}
