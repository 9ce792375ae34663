/*
 * Plain holder for an installed app's package name, icon and label; the share screen reads only
 * the package name to decide which share buttons work.
 */
package com.base.common;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String packageName;
    public Drawable icon;
    public String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
