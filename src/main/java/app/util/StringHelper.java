package app.util;

import android.content.res.Resources;

/**
 * StringBuilder steps the CSV writers chain together. Each append works in place on the builder
 * it is given and returns the builder's text.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding first followed by second. */
    public static StringBuilder newBuilderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Appends text, then suffix. */
    public static String appendAll(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }

    /** Appends the number as String.valueOf(double) writes it, then suffix. */
    public static String appendNumber(StringBuilder builder, double value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** Appends the string resource id, then suffix. */
    public static String appendResource(Resources resources, int id, StringBuilder builder, String suffix) {
        return builder.append(resources.getString(id)).append(suffix).toString();
    }
}
