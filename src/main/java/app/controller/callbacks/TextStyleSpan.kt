package app.controller.callbacks

/** A span that styles text from a TextAppearance style resource (the platform's TextAppearanceSpan). */
typealias TextStyleSpan = android.text.style.TextAppearanceSpan
