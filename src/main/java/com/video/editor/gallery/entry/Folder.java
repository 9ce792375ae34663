package com.video.editor.gallery.entry;

import java.util.ArrayList;

/**
 * Pairs a display name with a list of works. It keeps the list object it is given, so later
 * changes to that list show through getImages.
 */
public class Folder {
    private final String name;
    private final ArrayList<Image> images;

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
