package app.collections

/**
 * Map storage made of two arrays: sorted hashes and an array that contains keys and values
 * adjacently (the key for hash `hashes[n]` is at `keyValues[n*2]`, and its value is at
 * `keyValues[n*2+1]`).
 *
 * ```
 * hashes = [<hash>...] // sorted in ascending order
 * keyValues = [<key>,<value> ... ] // key-value pairs
 * ```
 *
 * @constructor Creates a new [ArrayHashMap].
 */
class ArrayHashMap() {

    /**
     * Must stay sorted ascending, because indexOf binary-searches it. Equal hashes sit in adjacent
     * slots.
     */
    lateinit var hashes: IntArray
    lateinit var keyValues: Array<Any?>
    var size: Int = 0

    // Returns the index of the key, or the complement of an insertion index when it is absent.
    fun indexOf(searchHash: Int, key: Any?): Int {
        var lo = 0
        var hi = size - 1
        // An empty map returns -1, which is the complement of insertion index 0.
        if (size == 0) return -1
        var mid: Int
        val h = hashes
        while (true) { // binary search for the hash
            if (lo > hi) {
                // Absent hash: lo.inv() encodes the insertion point as a negative number. For
                // example, lo = 3 gives -4, and (-4).inv() gives 3 back.
                mid = lo.inv()
                break
            }
            // ushr keeps the midpoint non-negative even if lo + hi overflows Int.
            mid = (lo + hi) ushr 1
            val midVal = h[mid]
            when {
                midVal < searchHash -> lo = mid + 1
                midVal > searchHash -> hi = mid - 1
                else -> {
                    break
                }
            }
        }
        // The search can land on any slot of a run of equal hashes, so colliding keys on both
        // sides are checked below.
        if (mid < 0 || key == keyValues[mid shl 1]) return mid // first elem
        // brute force search for object among elements with this hash
        var end = mid + 1
        // When the key is absent, end is just past the run, so a new key would go after the
        // existing entries with this hash.
        while (end < size && hashes[end] == searchHash) {
            if (key == keyValues[end shl 1]) return end
            end++
        }
        for (i in mid - 1 downTo 0) {
            if (hashes[i] != searchHash) break
            if (key == keyValues[i shl 1]) return i
        }
        // not found, return encoded index
        return end.inv()
    }

    // Same as indexOf for a null key, whose hash is 0.
    fun indexOfNullKey(): Int {
        var lo = 0
        var hi = size - 1
        if (size == 0) return -1
        var mid: Int
        val h = hashes
        while (true) { // binary search for the hash
            if (lo > hi) {
                mid = lo.inv()
                break
            }
            mid = (lo + hi) ushr 1
            val midVal = h[mid]
            when {
                midVal < 0 -> lo = mid + 1
                midVal > 0 -> hi = mid - 1
                else -> {
                    break
                }
            }
        }
        if (mid < 0 || keyValues[mid shl 1] == null) return mid // first elem
        // brute force search for object among elements with this hash
        var end = mid + 1
        while (end < size && hashes[end] == 0) {
            if (keyValues[end shl 1] == null) return end
            end++
        }
        for (i in mid - 1 downTo 0) {
            if (hashes[i] != 0) break
            if (keyValues[i shl 1] == null) return i
        }
        // not found, return encoded index
        return end.inv()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // NullPointerException or ClassCastException from comparing entries or querying the other
        // map counts as not equal.
        try {
            if (other is ArrayHashMap) {
                if (size != other.size) return false
                for (i in 0 until size) {
                    val key = keyValues[i shl 1]
                    val value = keyValues[(i shl 1) + 1]
                    // A null key has no hashCode call here, so it is found through the hash-0
                    // lookup.
                    val oi = if (key == null) other.indexOfNullKey() else other.indexOf(key.hashCode(), key)
                    val otherValue = if (oi >= 0) other.keyValues[(oi shl 1) + 1] else null
                    if (value == null) {
                        // otherValue is also null when the key is missing, so a null value matches
                        // only if the key is present.
                        if (otherValue != null || oi < 0) return false
                    } else {
                        if (value != otherValue) return false
                    }
                }
                return true
            } else if (other is Map<*, *>) {
                if (size != other.size) return false
                for (i in 0 until size) {
                    val key = keyValues[i shl 1]
                    val value = keyValues[(i shl 1) + 1]
                    val otherValue = other[key]
                    if (value == null) {
                        if (otherValue != null || !other.containsKey(key)) return false
                    } else {
                        if (value != otherValue) return false
                    }
                }
                return true
            }
        } catch (ex: NullPointerException) {
            return false
        } catch (ex: ClassCastException) {
            return false
        }
        return false
    }

    override fun hashCode(): Int {
        val keyArray = hashes
        val valueArray = keyValues
        var result = 0
        var i = 0
        var j = 1
        val s = size
        while (i < s) {
            // keyArray holds the hashes. A null value adds 0 through Kotlin's nullable hashCode.
            // Summing makes the result independent of entry order.
            result += valueArray[j].hashCode() xor keyArray[i].hashCode()
            i++
            j += 2
        }
        return result
    }

    override fun toString(): String {
        if (size <= 0)
            return "{}"
        // 28 characters per entry is only an initial capacity and does not limit the output.
        val buffer = StringBuilder(size * 28)
        buffer.append('{')
        for (i in 0 until size) {
            if (i > 0)
                buffer.append(", ")
            var element = keyValues[i shl 1]
            // A map holding itself prints "(this Map)" instead of recursing without end.
            if (element !== this)
                buffer.append(element)
            else
                buffer.append("(this Map)")
            buffer.append('=')
            element = keyValues[(i shl 1) + 1]
            if (element !== this)
                buffer.append(element)
            else
                buffer.append("(this Map)")
        }
        buffer.append('}')
        return buffer.toString()
    }

}
