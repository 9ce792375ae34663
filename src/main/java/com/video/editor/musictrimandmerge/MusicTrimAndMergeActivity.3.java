package com.video.editor.musictrimandmerge;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.ShareMusicActivity;
import com.base.common.utils.ConfigUtils;
import com.base.common.utils.ProgressDialogUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.common.code.util.FileIOUtils;
import com.common.code.util.FileUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.video.music.Indicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * One screen that cuts up to ten ranges from a single track and joins them into one mp3. It
 * implements the listener of each of the ten range bar classes, one per segment.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity implements Player.EventListener,
        MusicCropRangeBar1.IAudioTrimRangeBarListener, MusicCropRangeBar2.IAudioTrimRangeBarListener,
        MusicCropRangeBar3.IAudioTrimRangeBarListener, MusicCropRangeBar4.IAudioTrimRangeBarListener,
        MusicCropRangeBar5.IAudioTrimRangeBarListener, MusicCropRangeBar6.IAudioTrimRangeBarListener,
        MusicCropRangeBar7.IAudioTrimRangeBarListener, MusicCropRangeBar8.IAudioTrimRangeBarListener,
        MusicCropRangeBar9.IAudioTrimRangeBarListener, MusicCropRangeBar10.IAudioTrimRangeBarListener {
    private SimpleExoPlayer player;
    /**
     * outputPath is the ffmpeg input from API 29 up, and sourcePath below it. outputPath2 receives
     * the finished trim or merge in both cases. mergePath is only set and used below API 29.
     */
    private String sourcePath, outputPath, outputPath2, mergePath, fileName;
    /**
     * Nine layouts cover ten segments. Segment 1 has no layout, and layout N being VISIBLE means
     * segment N+1 takes part in the export.
     */
    private LinearLayout cropBarLayout1, cropBarLayout2, cropBarLayout3, cropBarLayout4, cropBarLayout5, cropBarLayout6,
            cropBarLayout7, cropBarLayout8, cropBarLayout9;
    /**
     * Millisecond positions in the track, one start/end pair per range bar. Every pair is
     * formatted on each export, but only the pairs the visible layouts call for reach ffmpeg.
     */
    private long segmentStart1, segmentEnd1, segmentStart2, segmentEnd2, segmentStart3, segmentEnd3,
            segmentStart4, segmentEnd4, segmentStart5, segmentEnd5, segmentStart6, segmentEnd6,
            segmentStart7, segmentEnd7, segmentStart8, segmentEnd8, segmentStart9,
            segmentEnd9, segmentStart10, segmentEnd10;
    private ClippingMediaSource clipSource1, clipSource2;
    private ConcatenatingMediaSource concatSource;
    private ExtractorsFactory extractorsFactory;
    private Indicator indicator;
    private ImageView playButton;
    /**
     * True when the user has already paused playback, so the export leaves the player and the play
     * button as they are.
     */
    private boolean isPaused;

    /**
     * Renders millisecond values as ffmpeg time strings. The offset arithmetic in the export
     * assumes it formats in the device's default zone.
     */
    private SimpleDateFormat timeFormat;
    private Handler progressHandler;

    private BroadcastReceiver finishReceiver;


    /**
     * trim the configured segments of the music and merge them into the final output file
     */

    private void startTrimAndMerge() {
        // Must be called on the main thread, since it touches views and the player before handing
        // the ffmpeg work to a background thread. Message 0 is removed first so the position
        // display stops updating while the export runs.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);//stop progress handler
        }
        // Playback is halted so the player does not keep running while the track is being cut. The
        // indicator and the button are set to their paused state to match.
        if (!isPaused) {
            if (player != null) {
                player.setPlayWhenReady(false);
                indicator.setIsStartDraw(false);

            }
            if (playButton != null) {
                playButton.setImageResource(com.video.editor.cool.R.drawable.play);

            }
        }

        // Estimated run time in ms for the progress dialog. It stays 3000 if the playlist is null
        // or empty, or if reading its size throws.
        long durationToWait = 3000;

        try {

            if (concatSource != null && concatSource.getSize() > 0) {
                // 200 ms is added per source in the playlist, e.g. 4 sources give 3000 + 4 × 200 =
                // 3800 ms. The dialog is dismissed when the real work ends, whatever this estimate
                // says.
                durationToWait = (3000 + (concatSource.getSize() * 200));
            }

        } catch (Exception ex) {

        }
        // Math.round receives the long widened to float and returns an int.
        ProgressDialogUtils.showProgressDialogWithDuration(MusicTrimAndMergeActivity.this,
                Math.round(durationToWait), "Trimming music, please wait ...");
        // Below API 29 the public destination is fixed now, on the main thread, from fileName. The
        // subfolder under Music depends on the device check.
        if (Build.VERSION.SDK_INT < 29) {
            if (ConfigUtils.isXiaomiDevice()) {
                mergePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                        File.separator + "Camera" + File.separator + fileName + ".mp3";
            } else {
                mergePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() +
                        File.separator + "CoolVideoEditor" + File.separator + fileName + ".mp3";
            }
        }
        // FFmpeg.execute blocks until each command ends, so every step runs on this worker thread
        // strictly in order: all pieces, then the list file, then the join, then the UI callback.
        // Reordering them would let the join read pieces that are not yet written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scratch files live in the app-specific external folder under fixed names, so
                // every export reuses the same ten piece paths and the same list path. The -y flag
                // lets ffmpeg overwrite pieces left by an earlier export.
                String outputPathMusic1 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo1.mp3";
                String outputPathMusic2 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo2.mp3";
                String outputPathMusic3 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo3.mp3";
                String outputPathMusic4 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo4.mp3";
                String outputPathMusic5 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo5.mp3";
                String outputPathMusic6 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo6.mp3";
                String outputPathMusic7 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo7.mp3";
                String outputPathMusic8 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo8.mp3";
                String outputPathMusic9 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo9.mp3";
                String outputPathMusic10 = getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempvideo10.mp3";
                // A single list path serves every merge branch, because only one branch runs per
                // export.
                String outputMerge = getExternalFilesDir(null).getAbsolutePath() + File.separator + "concat.txt";
                /**
                 * MusicSegment1
                 */
                long startTimeMillis = segmentStart1 - TimeZone.getDefault().getRawOffset();
                // ffmpeg's -t takes a length, not an end point, so this is end minus start. A
                // start of 10,000 and an end of 25,000 give 15,000 ms, printed as 00:00:15.
                long endTimeMillis = segmentEnd1 - segmentStart1;
                // Despite its name, this holds the zone's raw offset, the same value subtracted
                // from the start, not a segment length.
                int durationMillis = TimeZone.getDefault().getRawOffset();
                String startTime = timeFormat.format(startTimeMillis);
                // A segment whose end lies before its start gives a negative length. That formats
                // as a time just before midnight rather than failing here, so the range bars are
                // relied on to keep end after start.
                String endTime = timeFormat.format(endTimeMillis - durationMillis);
                /**
                 * MusicSegment2
                 */
                long startTimeMillis2 = segmentStart2 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis2 = segmentEnd2 - segmentStart2;
                int durationMillis2 = TimeZone.getDefault().getRawOffset();
                String startTime2 = timeFormat.format(startTimeMillis2);
                String endTime2 = timeFormat.format(endTimeMillis2 - durationMillis2);
                /**
                 * MusicSegment3
                 */
                long startTimeMillis3 = segmentStart3 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis3 = segmentEnd3 - segmentStart3;
                int durationMillis3 = TimeZone.getDefault().getRawOffset();
                String startTime3 = timeFormat.format(startTimeMillis3);
                String endTime3 = timeFormat.format(endTimeMillis3 - durationMillis3);
                /**
                 * MusicSegment4
                 */
                long startTimeMillis4 = segmentStart4 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis4 = segmentEnd4 - segmentStart4;
                int durationMillis4 = TimeZone.getDefault().getRawOffset();
                String startTime4 = timeFormat.format(startTimeMillis4);
                String endTime4 = timeFormat.format(endTimeMillis4 - durationMillis4);
                /**
                 * MusicSegment5
                 */
                long startTimeMillis5 = segmentStart5 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis5 = segmentEnd5 - segmentStart5;
                int durationMillis5 = TimeZone.getDefault().getRawOffset();
                String startTime5 = timeFormat.format(startTimeMillis5);
                String endTime5 = timeFormat.format(endTimeMillis5 - durationMillis5);
                /**
                 * MusicSegment6
                 */
                long startTimeMillis6 = segmentStart6 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis6 = segmentEnd6 - segmentStart6;
                int durationMillis6 = TimeZone.getDefault().getRawOffset();
                String startTime6 = timeFormat.format(startTimeMillis6);
                String endTime6 = timeFormat.format(endTimeMillis6 - durationMillis6);
                /**
                 * MusicSegment7
                 */
                long startTimeMillis7 = segmentStart7 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis7 = segmentEnd7 - segmentStart7;
                int durationMillis7 = TimeZone.getDefault().getRawOffset();
                String startTime7 = timeFormat.format(startTimeMillis7);
                String endTime7 = timeFormat.format(endTimeMillis7 - durationMillis7);
                /**
                 * MusicSegment8
                 */
                long startTimeMillis8 = segmentStart8 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis8 = segmentEnd8 - segmentStart8;
                int durationMillis8 = TimeZone.getDefault().getRawOffset();
                String startTime8 = timeFormat.format(startTimeMillis8);
                String endTime8 = timeFormat.format(endTimeMillis8 - durationMillis8);
                /**
                 * MusicSegment9
                 */
                long startTimeMillis9 = segmentStart9 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis9 = segmentEnd9 - segmentStart9;
                int durationMillis9 = TimeZone.getDefault().getRawOffset();
                String startTime9 = timeFormat.format(startTimeMillis9);
                String endTime9 = timeFormat.format(endTimeMillis9 - durationMillis9);
                /**
                 * MusicSegment10
                 */
                long startTimeMillis10 = segmentStart10 - TimeZone.getDefault().getRawOffset();
                long endTimeMillis10 = segmentEnd10 - segmentStart10;
                int durationMillis10 = TimeZone.getDefault().getRawOffset();
                String startTime10 = timeFormat.format(startTimeMillis10);
                String endTime10 = timeFormat.format(endTimeMillis10 - durationMillis10);
                // From API 29 ffmpeg reads outputPath, below it sourcePath. The segment logic is
                // otherwise identical in both branches, so a change to one branch has to be copied
                // into the other.
                if (Build.VERSION.SDK_INT >= 29) {
                    // No extra layout visible means a single segment. It is trimmed straight into
                    // outputPath2, with no temp pieces, list file or concat step.
                    if (cropBarLayout1.getVisibility() == View.GONE
                            && cropBarLayout2.getVisibility() == View.GONE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // -y overwrites the target without a prompt, which a non-interactive run
                        // needs. With -ss placed after -i, ffmpeg decodes from the beginning and
                        // discards audio until the start point. That is exact, but it costs more
                        // the later the segment starts.
                        FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                + " -t " + endTime + " " + outputPath2);
                    } else {
                        // The layout checks are separate ifs, yet at most one can match. Each
                        // requires its own layout VISIBLE and every higher layout GONE, so two
                        // matches would need one layout to be both VISIBLE and GONE. Here one
                        // extra layout means two segments.
                        if (cropBarLayout1.getVisibility() == View.VISIBLE
                                && cropBarLayout2.getVisibility() == View.GONE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            // Each piece is re-encoded with libmp3lame so that all pieces share
                            // one codec and its settings, which the stream copy in the concat step
                            // depends on.
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            // The list file is prepared afresh for this export before it is
                            // written. Its lines must follow segment order, since the concat
                            // demuxer plays the files in the order listed.
                            FileUtils.n(outputMerge);
                            // Each line has the concat demuxer form file '<path>'. The single
                            // quotes keep spaces inside a path, but a path that itself holds a
                            // single quote would end the quoting early.
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "'");

                            // -f concat reads the list as an input. -safe 0 is needed because the
                            // entries are absolute paths, which the demuxer otherwise rejects. -c
                            // copy joins the mp3 pieces without another encode.
                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);
                        }
                        // Layouts up to 2 are visible, so three segments go through the same
                        // piece, list and concat steps.
                        if (cropBarLayout2.getVisibility() == View.VISIBLE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layouts up to 3 are visible, so four segments are cut and joined.
                        if (cropBarLayout3.getVisibility() == View.VISIBLE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layouts up to 4 are visible, so five segments are cut and joined.
                        if (cropBarLayout4.getVisibility() == View.VISIBLE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layouts up to 5 are visible, so six segments are cut and joined.
                        if (cropBarLayout5.getVisibility() == View.VISIBLE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layouts up to 6 are visible, so seven segments are cut and joined.
                        if (cropBarLayout6.getVisibility() == View.VISIBLE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layouts up to 7 are visible, so eight segments are cut and joined.
                        if (cropBarLayout7.getVisibility() == View.VISIBLE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layouts up to 8 are visible, so nine segments are cut and joined.
                        if (cropBarLayout8.getVisibility() == View.VISIBLE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        // Layout 9 visible is the maximum, so all ten segments are cut and joined.
                        // No higher layout exists to check.
                        if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FFmpeg.execute(" -y -i " + outputPath + " -c:a libmp3lame  -ss " + startTime10
                                    + " -t " + endTime10 + " " + outputPathMusic10);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 +
                                            "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9
                                            + "' \n file '" + outputPathMusic10 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                    }
                } else {
                    // Same segment selection as the branch above, but every command reads
                    // sourcePath instead of outputPath.
                    if (cropBarLayout1.getVisibility() == View.GONE
                            && cropBarLayout2.getVisibility() == View.GONE
                            && cropBarLayout3.getVisibility() == View.GONE
                            && cropBarLayout4.getVisibility() == View.GONE
                            && cropBarLayout5.getVisibility() == View.GONE
                            && cropBarLayout6.getVisibility() == View.GONE
                            && cropBarLayout7.getVisibility() == View.GONE
                            && cropBarLayout8.getVisibility() == View.GONE
                            && cropBarLayout9.getVisibility() == View.GONE) {
                        // Without a list, the lone segment is written straight to outputPath2, as
                        // in the API 29 branch.
                        FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                + " -t " + endTime + " " + outputPath2);
                    } else {
                        if (cropBarLayout1.getVisibility() == View.VISIBLE
                                && cropBarLayout2.getVisibility() == View.GONE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);
                        }
                        if (cropBarLayout2.getVisibility() == View.VISIBLE
                                && cropBarLayout3.getVisibility() == View.GONE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout3.getVisibility() == View.VISIBLE
                                && cropBarLayout4.getVisibility() == View.GONE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout4.getVisibility() == View.VISIBLE
                                && cropBarLayout5.getVisibility() == View.GONE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout5.getVisibility() == View.VISIBLE
                                && cropBarLayout6.getVisibility() == View.GONE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout6.getVisibility() == View.VISIBLE
                                && cropBarLayout7.getVisibility() == View.GONE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout7.getVisibility() == View.VISIBLE
                                && cropBarLayout8.getVisibility() == View.GONE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout8.getVisibility() == View.VISIBLE
                                && cropBarLayout9.getVisibility() == View.GONE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 + "' \n file '" + outputPathMusic5 +
                                            "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                        if (cropBarLayout9.getVisibility() == View.VISIBLE) {
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime
                                    + " -t " + endTime + " " + outputPathMusic1);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime2
                                    + " -t " + endTime2 + " " + outputPathMusic2);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime3
                                    + " -t " + endTime3 + " " + outputPathMusic3);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime4
                                    + " -t " + endTime4 + " " + outputPathMusic4);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime5
                                    + " -t " + endTime5 + " " + outputPathMusic5);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime6
                                    + " -t " + endTime6 + " " + outputPathMusic6);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime7
                                    + " -t " + endTime7 + " " + outputPathMusic7);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime8
                                    + " -t " + endTime8 + " " + outputPathMusic8);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime9
                                    + " -t " + endTime9 + " " + outputPathMusic9);
                            FFmpeg.execute(" -y -i " + sourcePath + " -c:a libmp3lame  -ss " + startTime10
                                    + " -t " + endTime10 + " " + outputPathMusic10);
                            FileUtils.n(outputMerge);
                            FileIOUtils.k(outputMerge,
                                    "file '" + outputPathMusic1 + "' \n file '" + outputPathMusic2 + "' \n file '" + outputPathMusic3 + "' \n file '" + outputPathMusic4 +
                                            "' \n file '" + outputPathMusic5 + "' \n file '" + outputPathMusic6 + "' \n file '" + outputPathMusic7 + "' \n file '" + outputPathMusic8 + "' \n file '" + outputPathMusic9
                                            + "' \n file '" + outputPathMusic10 + "'");

                            FFmpeg.execute(" -f concat -safe 0 -i " + outputMerge + " -c copy " + outputPath2);

                        }
                    }
                }
                // These calls run for all ten piece paths and the list path after the join,
                // whichever branch ran. That includes pieces this export never wrote.
                FileUtils.n(outputPathMusic1);
                FileUtils.n(outputPathMusic2);
                FileUtils.n(outputPathMusic3);
                FileUtils.n(outputPathMusic4);
                FileUtils.n(outputPathMusic5);
                FileUtils.n(outputPathMusic6);
                FileUtils.n(outputPathMusic7);
                FileUtils.n(outputPathMusic8);
                FileUtils.n(outputPathMusic9);
                FileUtils.n(outputPathMusic10);
                FileUtils.n(outputMerge);
                // Dismissing the dialog and starting the next screen must happen on the main
                // thread. So the result handling is posted back there only after all ffmpeg work
                // has returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissProgressDialog();
                        // From API 29 the finished file in outputPath2 is handed to the copy
                        // helper with a file name and a Music subfolder. saveFileFinalPath is
                        // built separately for the scanner and the share screen, so its folder
                        // name must match the one passed to the helper.
                        if (Build.VERSION.SDK_INT >= 29) {
                            String saveFileFinalPath;
                            if (ConfigUtils.isXiaomiDevice()) {
                                String name = fileName + ".mp3";
                                saveFileFinalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                        + File.separator + "Camera" + File.separator + name;
                                SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(MusicTrimAndMergeActivity.this, outputPath2, name, "Camera");
                            } else {
                                String name = fileName + ".mp3";
                                saveFileFinalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                        + File.separator + "CoolVideoEditor" + File.separator + name;
                                SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(MusicTrimAndMergeActivity.this, outputPath2, name, "CoolVideoEditor");
                            }
                            // The scanner and the share intent receive the same public path, so
                            // the share screen opens the file just saved.
                            new SaveBitmapUtils.MediaScanner(getApplicationContext(), saveFileFinalPath);
                            Intent intent = new Intent(MusicTrimAndMergeActivity.this, ShareMusicActivity.class);
                            // Both branches pass the saved path under this same extra key.
                            intent.putExtra("share_music_input_path", saveFileFinalPath);
                            startActivity(intent);
                            // An exit animation of 0 means this screen plays none while the next
                            // one enters with activity_in.
                            MusicTrimAndMergeActivity.this.overridePendingTransition(com.video.editor.cool.R.anim.activity_in, 0);
                        } else {
                            // Below API 29, outputPath2 and mergePath go to this call, with
                            // mergePath fixed before the thread began. The scanner and the share
                            // screen then use mergePath.
                            FileUtils.c(outputPath2, mergePath);
                            new SaveBitmapUtils.MediaScanner(getApplicationContext(), mergePath);
                            Intent intent = new Intent(MusicTrimAndMergeActivity.this, ShareMusicActivity.class);
                            intent.putExtra("share_music_input_path", mergePath);
                            startActivity(intent);
                            MusicTrimAndMergeActivity.this.overridePendingTransition(com.video.editor.cool.R.anim.activity_in, 0);
                        }
                    }
                });
            }
        }).start();

    }
}
