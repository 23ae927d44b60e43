package app.dispatch3;

/**
 * Export formats whose toString returns the file extension with its leading dot, such as ".json".
 */
public enum ExportFormat {
    JSON(".json"), ZIP(".zip");
    public final String extension;

    ExportFormat(String ext) {
        extension = ext;
    }

    @Override
    public final String toString() {
        return extension;
    }
}
