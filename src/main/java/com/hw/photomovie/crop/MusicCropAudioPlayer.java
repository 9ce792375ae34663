/*
 * Wraps an ExoPlayer instance for the crop screen. loadSource builds a progressive source from a
 * file path or content Uri and prepares it; setClip swaps in a clipped source. Playback runs
 * through playWhenReady, and positions are in milliseconds. The audio session id is captured from
 * an analytics listener so a Visualizer can attach to it.
 */
package com.hw.photomovie.crop;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.base.common.utils.SaveBitmapUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * 音乐播放器
 */
public class MusicCropAudioPlayer{
    private Context context;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private MediaSource clippedSource;
    private MediaSource loopingSource;
    private String sourcePath;
    private int audioSessionId;

    public MusicCropAudioPlayer(Context context) {
        this.context = context;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // The player is built from SimpleExoPlayer.Builder with its default settings.
        player = new SimpleExoPlayer.Builder(context).build();
    }

    /**
     * Must run before play or getAudioSessionId. On API 24 and above, paths outside this app's
     * package go through a content Uri, and the full-file source is the one prepared.
     */
    public void loadSource(Context context,String source) {
        sourcePath = source;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exo-demo"));
        Uri uri;
        if(Build.VERSION.SDK_INT>=24){
            if(source.contains(context.getPackageName())){
                uri = Uri.parse(source);
            }else{
                uri = SaveBitmapUtils.getUriFromPath(context,source);
            }
        }else{
            uri = Uri.parse(source);
        }
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        clippedSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        loopingSource = new LoopingMediaSource(clippedSource);
        player.prepare(mediaSource);
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
                MusicCropAudioPlayer.this.audioSessionId = audioSessionId;
            }
        });
    }

    public void seekTo(long position){
        if(player!=null){
            try{
                // Seeks within window 0 of the prepared source; position is in milliseconds and
                // exceptions are ignored.
                player.seekTo(0,position);
            }catch (Exception e){

            }
        }
    }

    public void setVolume(float volume){
        player.setVolume(volume);
    }

    public void setClip(long start,long end){
        player.stop();
        // ClippingMediaSource takes microseconds, so 10000 ms becomes 10,000,000. stop comes first
        // so the new source replaces the old one.
        clippedSource = new ClippingMediaSource(mediaSource,start*1000,end*1000,false, false, false);
        player.prepare(clippedSource);
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
                MusicCropAudioPlayer.this.audioSessionId = audioSessionId;
            }
        });
    }


    public void play(){
        // Starts as soon as the source is ready; no separate start call is needed.
        player.setPlayWhenReady(true);
    }

    public void pause(){
        player.setPlayWhenReady(false);
    }

    public void release(){
        player.release();
    }

    public long getPosition(){
        // In milliseconds, counted from the start of the prepared source or clip.
        return player.getCurrentPosition();
    }

    public int getAudioSessionId() {
        // Stays 0 until the listener reports a session id.
        return audioSessionId;
    }

}
