/*
 * Holds process-wide static settings and state flags shared across the app, and lists installed
 * user apps. getInstalledUserApps asks the PackageManager for installed applications, keeps those
 * isUserApp accepts, and wraps each in an AppInfo with its label and package name.
 */
package com.video.editor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hw.photomovie.R;
import com.video.editor.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {
    public static String outputPath = "";
    /**
     * packageNames, appNames and iconResIds are parallel arrays where one index describes one
     * promoted app, so entries must be added or removed together; selectedIndex picks into them.
     */
    public static String[] packageNames = new String[]{"com.camera.x","com.camera.s9.camera"};
    public static String[] appNames = new String[]{"Camera X","S9 Camera"};
    public static int[] iconResIds = new int[]{R.drawable.product_icon_camera_x, R.drawable.product_icon_s9_camera};
    public static int selectedIndex=0;

    public static ArrayList<AppInfo> installedApps=new ArrayList<>();

    public static boolean hasShownIntro;
    public static boolean hasShownRate;
    public static boolean isPremium;
    public static boolean isAdShown = false;
    public static boolean isSplashShown = false;
    public static boolean isPermissionGranted = false;
    public static boolean isPurchased = false;
    public static boolean isHdEnabled = false;
    public static boolean isSoundEnabled = false;
    public static boolean isWatermarkEnabled = false;
    public static boolean isDebugMode = false;
    public static boolean isFirstLaunch = false;
    public static boolean isNetworkAvailable=false;

    public static int exportWidth;
    public static int exportHeight;
    public static int exportBitrate;

    /**
     * 判断是否是用户APP
     */
    public static boolean isUserApp(ApplicationInfo info) {
        // An updated system app counts as a user app, a non-updated system app does not, and
        // anything without the system flag is a user app; for example flags holding only
        // FLAG_SYSTEM return false.
        boolean isUpdatedSysApp = (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;//是否是更新过的系统App
        if (isUpdatedSysApp) {
            return true;
        } else {
            //未更新过的系统App不算用户App
            boolean isSysApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;//是否是系统App
            if (isSysApp) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 通过包名管理器，获取手机所有用户应用
     */
    public static ArrayList<AppInfo> getInstalledUserApps(Context context) {
        ArrayList<AppInfo> packages = new ArrayList<AppInfo>();
        PackageManager packageManager = context.getPackageManager();
        //获取手机上的应用
        packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> packageInfos2 = packageManager.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);
        for (ApplicationInfo packageInfo : packageInfos2) {
            // Each app is handled in its own try, so a failure loading one label skips only that
            // app instead of aborting the scan.
            try {
                if (isUserApp(packageInfo)) {//是否是用户app，不想获取系统app
                    AppInfo packageDetail = new AppInfo();
                    packageDetail.setLabel(packageInfo.loadLabel(packageManager).toString());
                    packageDetail.setPackageName(packageInfo.packageName);
                    packages.add(packageDetail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Returns a new list on every call; the static installedApps field is not updated here.
        return packages;
    }
}
