/*
 * Value key over four nullable channels: two keys are equal when each position matches, and null
 * positions count as equal to each other.
 */
package speech.annotation

class QuadKey(
    val first: Channel?,
    val second: Channel?,
    val third: Channel?,
    val fourth: Channel?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuadKey) return false
        if (first != other.first) return false
        if (second != other.second) return false
        if (third != other.third) return false
        if (fourth != other.fourth) return false
        return true
    }

    override fun hashCode(): Int {
        // Nulls hash to 0; for example, a first channel hashing to 1 with the rest null gives
        // 1·31³ = 29791.
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        result = 31 * result + (third?.hashCode() ?: 0)
        result = 31 * result + (fourth?.hashCode() ?: 0)
        return result
    }
}
