package app.base

/** The account settings page's view, the marker interface AccountSettingsFragment implements. */
typealias AccountSettingsView = EmptyMarkerAb
