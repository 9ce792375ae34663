// Stand-in for the FaceU SDK's native JniEntry (no native library here): it finds no face, leaving
// the result buffer as it is.
package com.lemon.faceu.sdk.utils;

public class JniEntry {
    public static void a(byte[] frame, int width, int height, int rotation, boolean mirror, byte[] result, int resultWidth, int resultHeight) {
    }
}
