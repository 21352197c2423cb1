package com.ellalin.plugin;

public class StringUtils {
    private StringUtils() {
    }

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
