package app.util2

/** Callers reach the styling extensions of TextStyleUtils.kt as TextStyleUtils.x(view, style). */
typealias TextStyleUtils = UiConfigUtils
