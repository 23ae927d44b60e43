/*
 * Holds a name with an optional description as a value: equals and hashCode compare both fields,
 * toString shows only the name, and UNKNOWN is a shared label with a null description.
 */
package app.model

class Label(
        val name: String,
        val description: String?
) {

    companion object {
        val UNKNOWN = Label("UNKNOWN", null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Label) return false

        if (name != other.name) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return name
    }
}
