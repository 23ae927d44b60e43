package app.dispatch9

/** The log tag of the language-text updates (LanguageUpdatePresenter) and of their file writes (TextFileWriter). */
class TextStore {
    val tag: String = "LanguageUpdatePresenter"
}
