/*
 * Callback that receives a context and the paths chosen for editing.
 */
package com.image.singleselector;

import android.content.Context;

import java.util.ArrayList;

public interface OpenEditListener {
    void onEditVideosSelected(Context context, ArrayList<String> paths);
}
