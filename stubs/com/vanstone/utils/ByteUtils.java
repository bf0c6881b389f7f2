// Stand-in for the terminal SDK's byte helpers, which no registry serves: only the member QtSysUtils uses.
package com.vanstone.utils;

public class ByteUtils {
    /** Copies all of src to the start of dst. */
    public static void memcpy(byte[] dst, byte[] src) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }
}
