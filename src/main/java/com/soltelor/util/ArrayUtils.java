package com.soltelor.util;

/**
 * Utilities for arrays
 */
public final class ArrayUtils {
    private ArrayUtils() {

    }

    /**
     * Unboxes an array
     *
     * @param pArray array to unbox
     * @return Unboxed array
     */
    public static int[] unbox(Integer[] pArray) {
        int[] ret = new int[pArray.length];
        for (int i = 0; i < ret.length; i++) {
            // Auto-unboxing throws NullPointerException if any element is null.
            ret[i] = pArray[i];
        }
        return ret;
    }
}
