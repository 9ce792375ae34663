/*
 * Converts a byte count into a short string with a byte, KB, MB or GB suffix.
 */
package com.camera.function.main.sendmsg;

public class TextFormater {

    /**
     * KB and MB shift away the remainder before formatting, so 2048 gives "2.00KB" and 5242880
     * gives "5MB". Above 1 << 30 the size is divided as a double, so 1610612736 gives "1.50GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "byte";
        } else if (size < 1 << 20) {
            return new java.text.DecimalFormat("####.00")
                    .format((float) (size >> 10)) + "KB";
        } else if (size > (1 << 30)) {
            return new java.text.DecimalFormat("####.00")
                    .format((double) size / 1024.0 / 1024.0 / 1024.0) + "GB";
        } else {
            return new java.text.DecimalFormat("####")
                    .format((float) (size >> 20)) + "MB";
        }
    }
}
