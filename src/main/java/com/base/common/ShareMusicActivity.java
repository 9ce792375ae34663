/*
 * Shows the name of an audio file passed by path, plays and pauses it with one MediaPlayer, shares
 * it through a chooser, and closes itself on either back button. The player is built on the first
 * play press and lives until an error or onDestroy releases it. onPause only pauses it, so a later
 * press resumes from the same spot. The home button also sends RECEIVER_FINISH_ACTIVITY as a local
 * broadcast before finishing, so receivers registered for that action can close as well.
 */
package com.base.common;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;

import java.io.File;

/**
 * The share screen of a saved audio file (extra share_music_input_path): plays it, shares it, or
 * goes back home, closing the screens that made it.
 */
public class ShareMusicActivity extends AppCompatActivity implements View.OnClickListener {
    private String inputPath;
    private ImageView playButton;
    /**
     * Null until the first play press, and null again after releasePlayer; togglePlay builds it
     * lazily.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_music);
        inputPath = getIntent().getStringExtra("share_music_input_path");
        ((TextView) findViewById(R.id.share_music_name)).setText(inputPath == null ? "" : new File(inputPath).getName());
        playButton = findViewById(R.id.share_music_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.back_up).setOnClickListener(this);
        findViewById(R.id.back_to_home).setOnClickListener(this);
        findViewById(R.id.share_music_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_music_play) {
            togglePlay();
        } else if (id == R.id.share_music_share) {
            // The Uri is the MediaStore entry when the path is indexed there, else a file Uri; the
            // read grant lets the chosen app open it.
            Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*")
                    .putExtra(Intent.EXTRA_STREAM, SaveBitmapUtils.getAudioContentUri(this, inputPath))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(send, getString(R.string.share_music_share)));
            } catch (Exception e) {
                showError();
            }
        } else {
            if (id == R.id.back_to_home) {
                // Only the home button broadcasts; both buttons then finish with the same exit
                // animation.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("RECEIVER_FINISH_ACTIVITY"));
            }
            finish();
            // Called after finish so the transition applies to this exit; 0 means no enter
            // animation.
            overridePendingTransition(0, R.anim.activity_out);
        }
    }

    private void togglePlay() {
        try {
            // Prepared synchronously the first time; later presses reuse the same prepared player.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(inputPath);
                // At the end of the track only the icon resets; the player stays prepared, and the
                // next start plays it again from the beginning.
                player.setOnCompletionListener(mp -> playButton.setImageResource(R.drawable.play));
                player.prepare();
            }
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.play);
            } else {
                player.start();
                playButton.setImageResource(R.drawable.stop);
            }
        } catch (Exception e) {
            // Any failure while building, preparing or toggling drops the player, so the next
            // press starts over with a fresh one.
            releasePlayer();
            showError();
        }
    }

    private void showError() {
        // A failure of the toast itself is swallowed, so reporting an error never throws.
        try {
            ToastDialogUtils.showToast(this, getWindow().getDecorView(), getString(R.string.error), ToastDialogUtils.Toast_LENGTH);
        } catch (Exception e) {
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The icon resets even when there was no player to release.
        playButton.setImageResource(R.drawable.play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses but keeps the player, so pressing play on return resumes from
        // the same position.
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
