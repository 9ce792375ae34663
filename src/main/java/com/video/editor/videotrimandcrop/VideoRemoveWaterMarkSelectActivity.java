package com.video.editor.videotrimandcrop;

/**
 * A watermark is removed by cropping it away: the same pick, then VideoCropActivity.
 */
public class VideoRemoveWaterMarkSelectActivity extends VideoCropSelectActivity {
}
