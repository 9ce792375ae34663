/*
 * Keeps a SimpleExoPlayer inside a start–end window by polling: after start, each check seeks back
 * to start when the position leaves the window, then reposts itself every 16 ms until stop.
 */
package com.util.library.player

import android.os.Handler
import com.google.android.exoplayer2.SimpleExoPlayer

class ExoPlayerTimeClipController(private val player: SimpleExoPlayer) {
    private var handler = Handler()
    private var startMs: Long = 0
    private var endMs: Long = 0
    private var mode: Int = 0

    fun setClip(startMs: Long, endMs: Long, mode: Int) {
        this.startMs = startMs
        this.endMs = endMs
        this.mode = mode
    }

    fun start() {
        handler.postDelayed({ enforceClip() }, 500)
    }

    fun enforceClip() {
        // End 0 or below start means play to duration; setClip(2000, 0, m) gives 2000..duration.
        if (endMs == 0L || endMs < startMs) endMs = player.duration
        if (player.currentPosition > endMs) {
            player.seekTo(startMs)
            player.playWhenReady = true
        } else if (player.currentPosition < startMs) {
            player.seekTo(startMs)
            player.playWhenReady = true
        }
        handler.postDelayed({ enforceClip() }, 16)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }

}
