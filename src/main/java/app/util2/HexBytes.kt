package app.util2

/** The bytes as lower-case hex, two digits each, as a device parameter string. */
fun ByteArray.bytesToHex(): String = AppUtils.bytesToHex(this)
