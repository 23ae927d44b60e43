package app.util2

/** The theme colours looked up by key; the ordinal picks the theme attribute. */
enum class ColorKey {
    APP_BACKGROUND_COLOR, APP_BACKGROUND_COLOR_DISABLE
}
