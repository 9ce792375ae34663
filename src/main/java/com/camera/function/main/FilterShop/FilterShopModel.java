/*
 * Holds the shop's filter groups; the list reference is final, but its contents can change.
 */
package com.camera.function.main.FilterShop;

import java.util.ArrayList;

public class FilterShopModel {
    public final ArrayList<FilterGroupInfo> groups = new ArrayList<>();
}
