/*
 * Builds one ExoPlayer in onCreate, attaches it to the PlayerView, and loads the path's MediaStore
 * Uri, or a file Uri when the file is not indexed. Playback starts as soon as preparation
 * finishes. onPause only stops playback, and onDestroy releases the player, so the player is used
 * for the whole life of the activity.
 */
package com.base.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.utils.SaveBitmapUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays the saved file given as extra saved_media_file, looping, with the player's own controls.
 */
public class VideoActivity extends AppCompatActivity {
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        player = ExoPlayerFactory.newSimpleInstance(this);
        ((PlayerView) findViewById(R.id.video_player_view)).setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(SaveBitmapUtils.getVideoContentUri(this, getIntent().getStringExtra("saved_media_file"))));
        // Repeating all items with a single item replays the same video when it ends.
        player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ALL);
        player.prepare();
        player.setPlayWhenReady(true);
        findViewById(R.id.video_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing sets this back on return, so playback stays paused until it is started again.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
