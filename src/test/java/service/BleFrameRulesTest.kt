package service

import app.ble.BleDatumCode
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The BLE provisioning frame a gateway reads its Wi-Fi from: fields in wire order, a length byte and a sum byte. */
@RunWith(RobolectricTestRunner::class)
class BleFrameRulesTest {
    @Test
    fun provisioningFrameCarriesTheNetworkInWireOrderClosedByItsSum() {
        val frame = BleDatumCode("1234", "ab", "01:02:03:04:05:06", "192.168.1.2", 0x1F90).packet
        // 0x51, bytes after the length byte up to the sum, region marker (3 outside CN), IP, port high byte
        // first, BSSID, SSID and password each after its length.
        val body = byteArrayOf(0x51, 22, 3, 192.toByte(), 168.toByte(), 1, 2, 0x1F, 0x90.toByte(), 1, 2, 3, 4, 5, 6,
            2, 'a'.code.toByte(), 'b'.code.toByte(), 4, '1'.code.toByte(), '2'.code.toByte(), '3'.code.toByte(), '4'.code.toByte())
        assertArrayEquals(body + body.sum().toByte(), frame)
    }
}
