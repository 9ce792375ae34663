/*
 * Stopping playback also sets the inherited stop flag and drops queued UI work; the view also
 * holds an optional position callback.
 */
package com.video.editor.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

class GlPlayerView(context: Context, attrs: AttributeSet) : MPlayerView(context, attrs) {
    private var listener: ((position: Long) -> Unit)? = null
    /**
     * Handler() binds to the looper of the thread that constructs the view.
     */
    var uiHandler = Handler()

    override fun stopPlayback() {
        super.stopPlayback()
        stop = true
        // A null token removes every pending callback and message, so no queued task runs after
        // stopping.
        uiHandler.removeCallbacksAndMessages(null)
    }

    fun setPause(boolean: Boolean) {
    }

    fun getListener(): ((position: Long) -> Unit)? {
        return this.listener
    }

    fun setListener(value: ((position: Long) -> Unit)?) {
        this.listener = value
    }
}
