package app.util

/** Byte helpers of the BLE parameter strings. */
object ByteUtils {
    /** Two upper-case hex digits a byte, e.g. [0x50, -1] gives "50FF". */
    @JvmStatic
    fun fromBytes(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02X", it.toInt() and 0xff) }
}
