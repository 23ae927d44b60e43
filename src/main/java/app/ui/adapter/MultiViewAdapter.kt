package app.ui.adapter

/** The list adapter the screens import under this name; [LanguageAdapter] holds every view type they pick. */
typealias MultiViewAdapter = LanguageAdapter
