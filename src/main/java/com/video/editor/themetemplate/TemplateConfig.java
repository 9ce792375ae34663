/*
 * Holds four integers, an offset (transX, transY) and a size (width, height), and carries them
 * between Android components as a Parcelable. ThemeTemplateImageAdapter reads width and height
 * together as layout codes 0, 1 and 2 rather than as pixel sizes.
 */
package com.video.editor.themetemplate;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateConfig implements Parcelable {

    private int transX;
    private int transY;
    private int width;
    private int height;

    public TemplateConfig(int transX, int transY, int width, int height) {
        this.transX = transX;
        this.transY = transY;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getTransX() {
        return transX;
    }

    public int getTransY() {
        return transY;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTransX(int transX) {
        this.transX = transX;
    }

    public void setTransY(int transY) {
        this.transY = transY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order transX, transY, width, height, and the Parcel constructor
     * reads them back in that same order; changing one order without the other would swap the
     * values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(transX);
        parcel.writeInt(transY);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    protected TemplateConfig(Parcel in) {
        this.transX = in.readInt();
        this.transY = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * CREATOR is the static factory Android looks up to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<TemplateConfig> CREATOR = new Creator<TemplateConfig>() {
        @Override
        public TemplateConfig createFromParcel(Parcel in) {
            return new TemplateConfig(in);
        }

        @Override
        public TemplateConfig[] newArray(int size) {
            return new TemplateConfig[size];
        }
    };
}
