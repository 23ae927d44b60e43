package app.callbacks

/**
 * Carries the object a callback reports to; the device list adapter keeps one as its payload and
 * casts target to the fragment it was built with.
 */
class FragmentCallbacks(val target: Any?)
