package app.callback

/**
 * A callback handed three values at once, e.g. a picked date (year, month, day) or a download
 * (path, context, file name).
 */
interface TriFunction<A, B, C, R> {
    fun handle(p1: A, p2: B, p3: C): R

    operator fun invoke(p1: A, p2: B, p3: C): R = handle(p1, p2, p3)
}
