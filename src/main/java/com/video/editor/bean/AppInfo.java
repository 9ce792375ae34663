/*
 * Plain data holder pairing an app's display label with its package name, filled in one per user
 * app by getInstalledUserApps.
 */
package com.video.editor.bean;

public class AppInfo {
    /*APP标签名*/
    public String label;
    /*APP包名*/
    public String packageName;


    public AppInfo() {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


}
