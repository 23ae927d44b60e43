package app.rnbase

/** The React Native screens' activity delegate under the name its users import. */
typealias RnActivityDelegate = app.mvp.ReactActivityDelegate
