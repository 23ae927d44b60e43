package app.home

/** Where a scrolling warning text is: still, scrolling in, scrolling, or scrolling out. */
enum class MarqueeState {
    NO_MARQUEE, MARQUEE_INTO, MARQUEE, MARQUEE_OUT
}
