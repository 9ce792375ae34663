package com.video.editor.fragment

import androidx.fragment.app.Fragment

// Not in the build yet: the member the editor's controls call (see README).
class RemoveBgFragment : Fragment() {
    fun seekProgress(total_play_index: Int, seek: Boolean, false_auto_true_user: Boolean) {
    }
}
