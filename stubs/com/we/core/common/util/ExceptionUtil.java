// Stand-in for the maker's com.we.core.common.util.ExceptionUtil (not served by any registry).
package com.we.core.common.util;

public class ExceptionUtil {

    /** A parameter error, for {@code throw}. */
    public static RuntimeException pEx(String message) {
        return new IllegalArgumentException(message);
    }

    /** A business error, for {@code throw}. */
    public static RuntimeException bEx(String message) {
        return new IllegalStateException(message);
    }
}
