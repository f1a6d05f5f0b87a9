/*
 * Finds the neighbour before or after a given value in an array, with an option to wrap around the
 * ends. The generic getLast and getNext do the work. The three-argument overloads pass null as the
 * fallback. The long and int overloads convert the array through ObjectUtil and delegate, but they
 * reject an empty array rather than return the fallback.
 */
package com.bellevik.taxidriver.utils;

import com.jalvivik.acore.utils.ObjectUtil;

public class ArrayUtil {

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private ArrayUtil(){
        throw new AssertionError();
    }

    public static <V> boolean isEmpty(V[] data){
        return data == null || data.length == 0;
    }

    /**
     * Returns the element before the first match of curr; with {A,B,C}, curr B gives A, and curr A
     * gives C when cycle is true and def otherwise. A missing curr, or a null or empty array,
     * gives def.
     */
    public static <V> V getLast(V[] data, V curr, V def, boolean cycle){
        if (ArrayUtil.isEmpty(data))
            return def;

        int index = -1;
        for (int i=0; i<data.length; i++){
            if (ObjectUtil.isEquals(curr, data[i])){
                index = i;
                break;
            }
        }

        if (index == -1)
            return def;

        if (index == 0)
            return cycle ? data[(data.length-1)] : def;

        return data[(index-1)];
    }

    /**
     * Mirror of getLast: with {A,B,C}, curr C gives A only when cycle is true; a repeated value
     * uses its first position.
     */
    public static <V> V getNext(V[] data, V curr, V def, boolean cycle){
        if (ArrayUtil.isEmpty(data))
            return def;

        int index = -1;
        for (int i=0; i<data.length; i++){
            if (ObjectUtil.isEquals(curr, data[i])){
                index = i;
                break;
            }
        }

        if (index == -1)
            return def;

        if (index == (data.length-1))
            return cycle ? data[0] : def;

        return data[(index+1)];
    }

    public static <V> V getLast(V[] data, V curr, boolean cycle){
        return getLast(data, curr, null, cycle);
    }

    public static <V> V getNext(V[] data, V curr, boolean cycle){
        return getNext(data, curr, null, cycle);
    }

    /**
     * A null array throws NullPointerException here, and an empty one throws
     * IllegalArgumentException, whereas the generic version returns def for both.
     */
    public static long getLast(long[] data, long curr, long def, boolean cycle){
        if (data.length == 0)
            throw new IllegalArgumentException("The length of source array must be greater than 0.");

        return getLast(ObjectUtil.transformLongArray(data), curr, def, cycle);
    }

    public static long getNext(long[] data, long curr, long def, boolean cycle){
        if (data.length == 0)
            throw new IllegalArgumentException("The length of source array must be greater than 0.");

        return getNext(ObjectUtil.transformLongArray(data), curr, def, cycle);
    }

    public static int getLast(int[] data, int curr, int def, boolean cycle){
        if (data.length == 0)
            throw new IllegalArgumentException("The length of source array must be greater than 0.");

        return getLast(ObjectUtil.transformIntArray(data), curr, def, cycle);
    }

    public static int getNext(int[] data, int curr, int def, boolean cycle){
        if (data.length == 0)
            throw new IllegalArgumentException("The length of source array must be greater than 0.");

        return getNext(ObjectUtil.transformIntArray(data), curr, def, cycle);
    }

}
