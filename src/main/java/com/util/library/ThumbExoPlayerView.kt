/*
 * A PlayerView built from XML attributes that, once inflated, keeps its video surface as a
 * TextureView and defines a listener logging each player state change.
 */
package com.util.library

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

class ThumbExoPlayerView(
    context: Context,
    attrs: AttributeSet
) : PlayerView(context, attrs) {

    private var textureView: TextureView? = null
    private val timestamps = ArrayList<Long>()
    var bitmapIndex = 0
    private var listener: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.d("ThumbExoPlayerView", "player state " + playbackState)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Throws if the layout's video surface is not a TextureView, so the layout must request a
        // texture surface.
        textureView = videoSurfaceView as TextureView
    }

    companion object
}
