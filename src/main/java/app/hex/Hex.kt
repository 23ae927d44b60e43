package app.hex

import app.util2.AppUtils

/** The bytes as lower-case hex, two digits each, e.g. {0x0A, 0xFF} gives "0aff". */
fun ByteArray.toHex(): String = AppUtils.bytesToHex(this)
