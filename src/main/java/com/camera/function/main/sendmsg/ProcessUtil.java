/*
 * Reports device memory: available RAM from ActivityManager and total RAM parsed from
 * /proc/meminfo, each also offered as a string formatted by TextFormater.formatSize.
 */
package com.camera.function.main.sendmsg;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtil {

    public static String formatAvailMemory(Context context) {
        return TextFormater.formatSize(getAvailMemory(context));
    }

    /**
     * availMem is already in bytes, which is the unit formatSize expects.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Only the first line of /proc/meminfo (MemTotal) is read and split on whitespace, and its
     * second token is taken as kB. For example, "MemTotal: 3891000 kB" gives 3891000 * 1024L =
     * 3984384000 bytes; the long multiplier keeps the product from overflowing int. An IOException
     * returns 0.
     */
    public static long getTotalMemory() {
        long totalMemorySize = 0;

        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            String[] arrayOfStrings = memoryLine.split("\\s+");
            for (String num : arrayOfStrings) {
            }
            totalMemorySize = Integer.valueOf(arrayOfStrings[1])
                    .intValue() * 1024L;
            br.close();
        } catch (IOException e) {

        }

        return totalMemorySize;
    }

    public static String formatTotalMemory() {
        return TextFormater.formatSize(getTotalMemory());
    }

}
