package app.input

/**
 * Told by VerifyCodeView after each edit whether the code has reached its full length.
 */
interface InputCompleteListener {
    fun onInputComplete()

    fun onInputIncomplete()
}
