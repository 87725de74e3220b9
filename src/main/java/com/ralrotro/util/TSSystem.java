package com.ralrotro.util;

/**
 * System helpers.
 */
public class TSSystem {

    /**
     * Checks a condition the library relies on; unlike the assert statement it is always on.
     *
     * @param condition the condition.
     * @throws AssertionError if the condition is false.
     */
    public static void tsAssert(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Checks a condition the library relies on; unlike the assert statement it is always on.
     *
     * @param condition the condition.
     * @param message the message of the error.
     * @throws AssertionError with the message if the condition is false.
     */
    public static void tsAssert(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
