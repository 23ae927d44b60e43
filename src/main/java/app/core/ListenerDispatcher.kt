package app.core

/**
 * The listener a deferred result is handed to: k selects the action and t its target. The actions
 * (androidx font-request internals) are in ListenerDispatcherLibraryCases.
 */
class ListenerDispatcher {
    @JvmField val k: Int
    @JvmField var t: Any? = null

    constructor() {
        k = 2
    }

    constructor(t: Any?, k: Int) {
        this.k = k
        this.t = t
    }
}
