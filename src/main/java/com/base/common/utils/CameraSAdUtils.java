/*
 * Three process-wide counters in static fields, all zero at start.
 */
package com.base.common.utils;

/**
 * How often the camera's effect lists have closed their native ad; the adapters reset each at 3.
 */
public class CameraSAdUtils {
    public static int closeAdCount;
    public static int closeNativeAdCount;
    public static int nativeAdCloseCount;
}
