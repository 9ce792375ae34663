/*
 * Holds one process-wide OpenEditListener in the companion object. startEdit forwards the context
 * and paths to it and does nothing while none is set, so setOpenEditListener must be called first;
 * passing null clears it.
 */
package com.image.singleselector

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList

// Hands the gallery's Edit choice to the screen that listens (MainActivity).
class ShowProductionImageActivity : AppCompatActivity() {
    companion object {
        private var openEditListener: OpenEditListener? = null

        @JvmStatic
        fun setOpenEditListener(listener: OpenEditListener?) {
            openEditListener = listener
        }

        fun startEdit(context: Context, paths: ArrayList<String>?) {
            openEditListener?.onEditVideosSelected(context, paths)
        }
    }
}
