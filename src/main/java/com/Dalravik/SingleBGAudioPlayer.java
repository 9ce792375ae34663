/*
 * Plays one local audio source through a MediaPlayer, treating a long timeline as repeated copies
 * ("sections") of the clip. loadDataSource must run first, because it prepares the player and
 * records the clip length that seekTo divides by. seekTo turns a timeline position into a section
 * index and an offset within the clip, and seeks only to the offset. The remaining methods pass
 * straight through to the same MediaPlayer.
 */
package com.Dalravik;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.IOException;

public class SingleBGAudioPlayer {
    private Context context;
    /**
     * Index of the clip repeat that the last seekTo landed in; it is logged but not otherwise
     * read.
     */
    private int currentSection;
    /**
     * Position inside the clip from the last seekTo, always in the range 0 to duration minus one
     * for a non-negative input.
     */
    private long sectionOffset;
    /**
     * Clip length in milliseconds, as MediaPlayer.getDuration reports it; it stays 0 if loading
     * failed, which disables seekTo.
     */
    private long duration;
    private String tag = getClass().getName();
    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private LoadControl loadControl = new DefaultLoadControl();
    private AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
    private RenderersFactory renderersFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    private DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
    private MediaPlayer mediaPlayer = new MediaPlayer();


    public void loadDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready, so getDuration on the next line returns
            // a real length.
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void seekTo(long second) {
        // Guards the division below against a zero duration and against a failed or unknown
        // length.
        if (duration > 0) {
            // Example: with duration 30000 and a position of 75000, integer division gives section
            // 2 and the offset below is 75000 minus 60000, so 15000.
            currentSection = (int) (second / duration);
            Log.d(tag, "seekTo: currentAudioSection = " + currentSection);
            sectionOffset = second - currentSection * duration;
            if (mediaPlayer != null) {

                // The long-position seek with SEEK_CLOSEST exists only from API 26; older devices
                // take the int overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(sectionOffset, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mediaPlayer.seekTo((int) sectionOffset);

                }
            }
        }
    }
    public void setLooping(boolean flag){
        mediaPlayer.setLooping(flag);
    }
    public void setVolume(float v1,float v2){
        mediaPlayer.setVolume(v1,v2);
    }
    public void start() {
        mediaPlayer.start();

    }
    public void pause() {

            mediaPlayer.pause();

    }

    public void reset() {

            mediaPlayer.reset();

    }

}
