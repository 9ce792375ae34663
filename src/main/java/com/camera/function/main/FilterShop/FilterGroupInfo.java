/*
 * A plain mutable record filled from JSON, in which only downloading changes while the app runs.
 */
package com.camera.function.main.FilterShop;

// One downloadable filter group of the shop.
public class FilterGroupInfo {
    public String categoryName;
    public String groupType;
    public String categoryPath;
    public String size;
    public String groupUrl;
    public boolean downloading;
}
