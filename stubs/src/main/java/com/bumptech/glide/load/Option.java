// Stand-in for Glide 4.x (not usable as served): a named option value held by RequestOptions.
package com.bumptech.glide.load;

/**
 * Two Options with equal keys are not equal here, unlike in the library.
 */
public final class Option<T> {
    private final String key;
    private final T defaultValue;

    private Option(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key, defaultValue);
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "'}";
    }
}
