package com.video.editor.fragment

import androidx.fragment.app.Fragment

// Not in the build yet: the member the editor's controls call (see README).
class BlendEditFragment : Fragment() {
    fun scrollToPositionSafely(newPosition: Int, forward: Boolean, immediately: Boolean) {
    }
}
