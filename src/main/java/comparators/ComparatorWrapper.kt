package comparators

/**
 * A Comparator over a two-argument compare function (the dispatchers that pick their comparison
 * by kind): the function's result is the comparison. kind only tells the call sites apart.
 */
class ComparatorWrapper(val function: (Any?, Any?) -> Any?, val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = (function(a, b) as Number).toInt()
}
