package errors

/** A failure with an optional numeric code (0 when none is given) and cause. */
open class ErrorResult : RuntimeException {
    var code: Int = 0

    constructor() : super()
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, code: Int) : super(message) {
        this.code = code
    }
    constructor(message: String?, cause: Throwable?, code: Int) : super(message, cause) {
        this.code = code
    }
}
