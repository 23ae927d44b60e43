package util

/** Values read from the devices' hex params, which store numbers little-endian. */
object NumberConverter {
    /**
     * Reverses the byte order of a value read as big-endian hex, over the bytes it occupies:
     * "E8030000" read as 0xE8030000 gives 1000, a one-byte "01" stays 1.
     */
    @JvmStatic
    fun convertLong(value: Long): Long {
        var rest = value
        var result = 0L
        while (rest != 0L) {
            result = (result shl 8) or (rest and 0xff)
            rest = rest ushr 8
        }
        return result
    }
}
