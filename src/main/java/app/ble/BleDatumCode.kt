package app.ble

import com.lorrotor.ralnolix.api.Business
import app.util2.AppUtils

/**
 * Represents a BLE (Bluetooth Low Energy) provisioning packet.
 * This data class is used to construct the byte array for a BLE provisioning command,
 * which is sent to a device to configure its Wi-Fi network details.
 *
 * @property apPassword The password for the Wi-Fi Access Point (AP) the device will connect to.
 * @property apSsid The SSID (name) of the Wi-Fi network.
 * @property apBssid The BSSID (MAC address) of the Wi-Fi AP.
 * @property localIp The local IP address written into the packet.
 * @property port The port number written into the packet.
 */
data class BleDatumCode(
    val apPassword: String,
    val apSsid: String,
    val apBssid: String,
    val localIp: String,
    val port: Int,
) {
    /** The byte array representation of the IP address. */
    val localIpBytes: ByteArray = AppUtils.ipToBytes(localIp)
    /** The byte array representation of the port number. */
    val portBytes: ByteArray = AppUtils.charToBytes(port.toChar())
    /** The byte array representation of the Wi-Fi AP's BSSID. */
    val apBssidBytes: ByteArray = AppUtils.macToBytes(apBssid)
    /** The byte array representation of the Wi-Fi SSID. */
    val apSsidBytes: ByteArray = AppUtils.stringToUtf8Bytes(apSsid)
    /** The byte array representation of the Wi-Fi password. */
    val apPasswordBytes: ByteArray = AppUtils.stringToUtf8Bytes(apPassword)

    /**
     * The final constructed BLE packet as a byte array, ready to be sent to the device.
     * The packet structure is as follows:
     * 1. Byte 0: Command start byte (0x51)
     * 2. Byte 1: Length of the remaining payload (excluding the checksum)
     * 3. Byte 2: A marker, which is 0 if the login region is CN and 3 otherwise
     * 4. Bytes 3 to N: The local IP address bytes.
     * 5. Following bytes: Port, AP BSSID, AP SSID length, AP SSID, AP Password length, AP Password.
     * 6. Last byte: A checksum calculated from the sum of all bytes in the packet up to this point.
     */
    val packet: ByteArray = run {
        // The 5 is the three header bytes plus a two-byte port, and the two 1s are the SSID and
        // password length bytes. Example: a 4-byte IP, 6-byte BSSID, SSID "ab" and password "1234"
        // give 4+5+6+1+2+1+4 = 23.
        val totalPayloadLength = localIpBytes.size + 5 + apBssidBytes.size + 1 + apSsidBytes.size + 1 + apPasswordBytes.size

        // One extra byte holds the checksum, so the example array is 24 bytes with the checksum at
        // index 23. Byte 1 and both length bytes keep only the low 8 bits of their values.
        ByteArray(totalPayloadLength + 1).apply {
            set(0, 0x51)
            set(1, (totalPayloadLength - 1).toByte())
            set(2, if (Business.loginIso == "CN") 0 else 3)

            // Fields are written back to back from here. This order is the wire layout, and the
            // checksum lands on the last byte only if portBytes is two bytes.
            var currentOffset = 3
            localIpBytes.forEachIndexed { i, byte -> set(i + currentOffset, byte) }
            currentOffset += localIpBytes.size

            portBytes.forEachIndexed { i, byte -> set(i + currentOffset, byte) }
            currentOffset += portBytes.size

            apBssidBytes.forEachIndexed { i, byte -> set(i + currentOffset, byte) }
            currentOffset += apBssidBytes.size

            set(currentOffset++, apSsidBytes.size.toByte())
            // The post-increment above leaves the length byte just before the SSID bytes.
            apSsidBytes.forEachIndexed { i, byte -> set(i + currentOffset, byte) }
            currentOffset += apSsidBytes.size

            set(currentOffset++, apPasswordBytes.size.toByte())
            apPasswordBytes.forEachIndexed { i, byte -> set(i + currentOffset, byte) }
            currentOffset += apPasswordBytes.size

            // Checksum
            var checksum = 0
            // The bytes are summed as signed values, but toByte keeps the low 8 bits, so the
            // result equals the unsigned sum mod 256.
            indices
                .filter { it < currentOffset }
                .forEach { index ->
                    checksum += this[index]
                }
            set(currentOffset, checksum.toByte())
        }
    }
}
