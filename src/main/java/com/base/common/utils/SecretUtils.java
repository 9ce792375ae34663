/*
 * Two static helpers that each return the string they are given, null included; they keep no state
 * and need no setup.
 */
package com.base.common.utils;

public class SecretUtils {
    // No decoder is written for the hidden strings: both return their input unchanged.

    public static String decrypt(String text) {
        return text;
    }

    public static String decodeUrl(String url) {
        return url;
    }
}
