package com.lorrotor.ralnolix.ui.widget

import carousel.snap.RecyclerState

/**
 * Scroll-extent overrides of MaxHeightLayoutManager that only repeat LinearLayoutManager's own
 * (R8 copies under obfuscated names); the served LinearLayoutManager does this itself.
 */
abstract class MaxHeightLayoutManagerLibraryCases {
    override fun n(state: RecyclerState): Int {
        return K0(state)
    }

    override fun o(state: RecyclerState): Int {
        return L0(state)
    }

    override fun p(state: RecyclerState): Int {
        return M0(state)
    }

}
