package app.util2

import app.collections.BaseCollection
import app.collections.BaseMap

// R8 leftover of library internals moved out of ActionDispatcher (kinds 10 and 9: the Kotlin
// collections' toString of an entry and of an element): nothing in the app constructs these kinds.
// Kept verbatim; not built.
class ActionDispatcherLibraryCases(val target: Any?, val kind: Int) {
    fun invoke(p1: Any?): Any {
        val result: Any
        when (kind) {
            10 -> {
                val map = target as BaseMap
                val entry = p1 as Map.Entry<*, *>
                val builder = StringBuilder()
                val key = entry.key
                // A key or value that is the map itself prints as "(this Map)" rather than
                // recursing into its own toString. Example: entry k to 3 gives "k=3"; a null key
                // gives "null=3".
                val keyBuilder = builder.append(if (key === map) "(this Map)" else key.toString())
                    .append('=')
                val value = entry.value
                result = keyBuilder.append(if (value !== map) value.toString() else "(this Map)").toString()
            }
            9 -> {
                // A collection element that is the collection itself prints as "(this Collection)"
                // to avoid endless recursion.
                result = if (p1 === (target as BaseCollection)) "(this Collection)" else p1.toString()
            }
            else -> result = Unit
        }
        return result
    }
}
