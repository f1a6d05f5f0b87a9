package com.jalvivik.acore.utils;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null and for strings of white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null, for blank strings and for the text "null" (any case), as a missing value
     * written out as JSON or by String.valueOf reads.
     */
    public static boolean IsEmptyOrNullString(String str) {
        return isBlank(str) || "null".equalsIgnoreCase(str.trim());
    }
}
