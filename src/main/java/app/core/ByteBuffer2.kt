package app.core

/**
 * A value and an index handed on to a callback, e.g. the season page and the month its percent
 * dialog edits.
 */
class ByteBuffer2 {
    @JvmField var values: Any? = null
    @JvmField var len: Int = 0

    constructor()

    constructor(values: Any?) {
        this.values = values
    }
    constructor(values: Any?, len: Int) {
        this.values = values
        this.len = len
    }
}
