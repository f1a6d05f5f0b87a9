package com.jalvivik.acore.utils;

public class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }

    /**
     * Boxes each element; null gives null.
     */
    public static Long[] transformLongArray(long[] source) {
        if (source == null) {
            return null;
        }
        Long[] destination = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }

    /**
     * Boxes each element; null gives null.
     */
    public static Integer[] transformIntArray(int[] source) {
        if (source == null) {
            return null;
        }
        Integer[] destination = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }

    /**
     * A new object of the named class through its public no-argument constructor, or null when
     * the class cannot be found or made.
     */
    public static Object instanceObject(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
