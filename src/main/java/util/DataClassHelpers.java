package util;

/**
 * The hashCode and toString steps of a generated value class: one field folded into the running
 * hash, and the text of the first fields.
 */
public final class DataClassHelpers {
    private DataClassHelpers() {
    }

    /** Adds the field's hash (0 for null) to hash and multiplies the sum by multiplier. */
    public static int hashCombine(int hash, int multiplier, Object field) {
        return (hash + (field == null ? 0 : field.hashCode())) * multiplier;
    }

    /** prefix, the first value, the separator, the second value and the next label, in order. */
    public static StringBuilder buildToString(String prefix, int first, String separator, Object second, String next) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first).append(separator).append(second).append(next);
        return builder;
    }
}
