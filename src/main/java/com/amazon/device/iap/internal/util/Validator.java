/*
 * Holds static argument checks: checkNotNull throws IllegalArgumentException naming the argument,
 * and isNullOrEmpty treats a string of only whitespace, such as "  ", as empty.
 */
package com.amazon.device.iap.internal.util;

public final class Validator {
    public static void checkNotNull(final Object object, final String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static boolean isNullOrEmpty(final String string) {
        return string == null || string.trim().length() == 0;
    }

    private Validator() {
    }
}
