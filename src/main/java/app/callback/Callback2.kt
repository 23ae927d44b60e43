package app.callback

/**
 * A step to run later, with no argument. What it returns is up to the caller.
 */
fun interface Callback2 {
    fun invoke(): Any?
}
