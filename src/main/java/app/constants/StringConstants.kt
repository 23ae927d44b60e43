package app.constants

/** Fixed strings shared by the file helpers. */
object StringConstants {
    /** The app's picture folder under external storage, before scoped storage (API < 29). */
    const val PIC_DIR = "/Pictures/Ralnolix"
}
