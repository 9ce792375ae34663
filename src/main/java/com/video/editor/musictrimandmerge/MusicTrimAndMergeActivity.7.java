package com.video.editor.musictrimandmerge;

import android.media.audiofx.Visualizer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.base.common.loading.RotateLoading;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.ToastDialogUtils;
import com.common.code.util.ActivityUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.umeng.analytics.MobclickAgent;
import com.video.music.Indicator;
import com.video.musiceffect.VisualizerHelper;
import java.text.SimpleDateFormat;

/**
 * Screen for trimming and merging audio ranges; it listens to player events and to each of the ten
 * range bars through their own listener interfaces.
 */
public class MusicTrimAndMergeActivity extends AppCompatActivity
		implements Player.EventListener, MusicCropRangeBar1.IAudioTrimRangeBarListener,
		MusicCropRangeBar2.IAudioTrimRangeBarListener, MusicCropRangeBar3.IAudioTrimRangeBarListener,
		MusicCropRangeBar4.IAudioTrimRangeBarListener, MusicCropRangeBar5.IAudioTrimRangeBarListener,
		MusicCropRangeBar6.IAudioTrimRangeBarListener, MusicCropRangeBar7.IAudioTrimRangeBarListener,
		MusicCropRangeBar8.IAudioTrimRangeBarListener, MusicCropRangeBar9.IAudioTrimRangeBarListener,
		MusicCropRangeBar10.IAudioTrimRangeBarListener {

	private SimpleExoPlayer player;
	private Indicator indicator;
	private SimpleDateFormat timeFormat;
	private DataSource.Factory dataSourceFactory;

	private LinearLayout controlsContainer;
	private ClippingMediaSource clipSource1, clipSource2, clipSource3, clipSource4;
	private ConcatenatingMediaSource concatSource;
	private String sourcePath;
	private boolean isPlaying, isPaused;
	private Visualizer visualizer;
	private RotateLoading loadingView;
	/**
	 * Static, so it is shared by every instance in the process. It starts true and is set false on
	 * the first resume, so the duration lookup in onResume runs only once.
	 */
	private static boolean finishing = true;
	private ImageView playButton;

	private MusicCropRangeBar1 rangeBar1;
	private LinearLayout addButton;
	private long durationMs;
	private long segmentEnd7;
	private TextView timeLabel1, startText1, endTimeText1;
	private WaveformView1 waveform1;
	private TextView timeLabel4, startText2, firstEndLabel;
	private WaveformView2 waveform2;
	private TextView timeLabel7, startText3, secondEndLabel;
	private WaveformView3 waveform3;
	private TextView timeLabel10, startTimeText4, thirdEndLabel;
	private WaveformView4 waveform4;
	private TextView timeLabel13, fourthStartLabel, endText5;
	private WaveformView5 waveform5;
	private TextView timeLabel16, fifthStartLabel, endText6;
	private WaveformView6 waveform6;
	private TextView timeLabel19, sixthStartLabel, endText7;
	private WaveformView7 waveform7;
	private TextView timeLabel22, startText8, endTimeText8;
	private WaveformView8 waveform8;
	private TextView timeLabel25, startText9, endTimeText9;
	private WaveformView9 waveform9;
	private TextView timeLabel28, seventhStartLabel, seventhEndLabel;
	private WaveformView10 waveform10;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Resume playback based on saved state or first-open flag
		if (isPaused) {
			if (player != null) {
				// Returning from a pause restarts playback from the start of the first window
				// rather than from where it stopped.
				player.seekTo(0, 0);
				player.setPlayWhenReady(true);
				// indicator has no null check of its own, so it must be set whenever player is.
				indicator.setIsStartDraw(true);
			}
			isPlaying = true;
			isPaused = false;
			if (playButton != null) {
				playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
			}
		} else {
			// A missing key counts as a first open, so the player stays paused until the user
			// presses play.
			boolean isFirstOpen = PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("music_trim_first_open", true);
			if (isFirstOpen) {
				if (player != null) {
					player.setPlayWhenReady(false);
					indicator.setIsStartDraw(false);
				}
				if (playButton != null) {
					playButton.setImageResource(com.video.editor.cool.R.drawable.play);
				}
			} else {
				if (player != null) {
					player.setPlayWhenReady(true);
					indicator.setIsStartDraw(true);
				}
				if (playButton != null) {
					playButton.setImageResource(com.video.editor.cool.R.drawable.stop);
				}
			}
		}

		// Read the track length and fill the time labels on first resume
		if (finishing) {
			// Cleared before the worker threads start, so a second resume during the lookup does
			// not start another one.
			finishing = false;

			if (android.os.Build.VERSION.SDK_INT >= 29) {
				// Android 10+: wait until the duration has been set elsewhere
				startText1.setVisibility(View.GONE);
				endTimeText1.setVisibility(View.GONE);
				rangeBar1.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.start();

				new Thread(new Runnable() {
					@Override
					public void run() {
						// This worker does not return until durationMs exceeds 1000 ms. The labels
						// are filled only after that.
						while (durationMs <= 1000) {
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Hide loading animation, show UI
									loadingView.stop();
									loadingView.setVisibility(View.GONE);
									startText1.setVisibility(View.VISIBLE);
									endTimeText1.setVisibility(View.VISIBLE);
									rangeBar1.setVisibility(View.VISIBLE);
									addButton.setVisibility(View.VISIBLE);

									// Show the full track length on every range's labels
									timeLabel1.setText(LongToTimeUtils.timeParse(durationMs));
									startText1.setText(LongToTimeUtils.timeParse(0));
									endTimeText1.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel4.setText(LongToTimeUtils.timeParse(durationMs));
									startText2.setText(LongToTimeUtils.timeParse(0));
									firstEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel7.setText(LongToTimeUtils.timeParse(durationMs));
									startText3.setText(LongToTimeUtils.timeParse(0));
									secondEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel10.setText(LongToTimeUtils.timeParse(durationMs));
									startTimeText4.setText(LongToTimeUtils.timeParse(0));
									thirdEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel13.setText(LongToTimeUtils.timeParse(durationMs));
									fourthStartLabel.setText(LongToTimeUtils.timeParse(0));
									endText5.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel16.setText(LongToTimeUtils.timeParse(durationMs));
									fifthStartLabel.setText(LongToTimeUtils.timeParse(0));
									endText6.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel19.setText(LongToTimeUtils.timeParse(durationMs));
									sixthStartLabel.setText(LongToTimeUtils.timeParse(0));
									endText7.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel22.setText(LongToTimeUtils.timeParse(durationMs));
									startText8.setText(LongToTimeUtils.timeParse(0));
									endTimeText8.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel25.setText(LongToTimeUtils.timeParse(durationMs));
									startText9.setText(LongToTimeUtils.timeParse(0));
									endTimeText9.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel28.setText(LongToTimeUtils.timeParse(durationMs));
									seventhStartLabel.setText(LongToTimeUtils.timeParse(0));
									seventhEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									resetRanges();
								} catch (Exception e) {
									try {
										// Any failure while filling the labels ends here. A
										// failure while showing the toast itself, such as having
										// no top activity, is dropped.
										ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
									} catch (Exception e1) {
									}
								}
							}
						});
					}
				}).start();
			} else {
				// Android 9 and below: use FFprobe to get duration
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The probe runs on this worker thread, and its result is handed back
							// to the UI thread through runOnUiThread.
							MediaInformation mediaInfo = FFprobe.getMediaInformation(sourcePath);
							String durationStr = mediaInfo.getDuration();

							if (durationStr != null && durationStr.contains(".")) {
								// A fractional seconds string is converted to milliseconds, for
								// example "12.345" becomes 12345.0, stored as 12345.
								float durationMillis = Float.parseFloat(durationStr) * 1000;
								durationMs = (long) durationMillis;
							} else {
								// A whole-seconds string is scaled the same way, for example "12"
								// becomes 12000. A null duration makes Long.valueOf throw
								// NumberFormatException, which is caught below.
								durationMs = Long.valueOf(mediaInfo.getDuration()) * 1000;
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Show the full track length on every range's labels
									timeLabel1.setText(LongToTimeUtils.timeParse(durationMs));
									startText1.setText(LongToTimeUtils.timeParse(0));
									endTimeText1.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel4.setText(LongToTimeUtils.timeParse(durationMs));
									startText2.setText(LongToTimeUtils.timeParse(0));
									firstEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel7.setText(LongToTimeUtils.timeParse(durationMs));
									startText3.setText(LongToTimeUtils.timeParse(0));
									secondEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel10.setText(LongToTimeUtils.timeParse(durationMs));
									startTimeText4.setText(LongToTimeUtils.timeParse(0));
									thirdEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel13.setText(LongToTimeUtils.timeParse(durationMs));
									fourthStartLabel.setText(LongToTimeUtils.timeParse(0));
									endText5.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel16.setText(LongToTimeUtils.timeParse(durationMs));
									fifthStartLabel.setText(LongToTimeUtils.timeParse(0));
									endText6.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel19.setText(LongToTimeUtils.timeParse(durationMs));
									sixthStartLabel.setText(LongToTimeUtils.timeParse(0));
									endText7.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel22.setText(LongToTimeUtils.timeParse(durationMs));
									startText8.setText(LongToTimeUtils.timeParse(0));
									endTimeText8.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel25.setText(LongToTimeUtils.timeParse(durationMs));
									startText9.setText(LongToTimeUtils.timeParse(0));
									endTimeText9.setText(LongToTimeUtils.timeParse(durationMs));
									timeLabel28.setText(LongToTimeUtils.timeParse(durationMs));
									seventhStartLabel.setText(LongToTimeUtils.timeParse(0));
									seventhEndLabel.setText(LongToTimeUtils.timeParse(durationMs));
									resetRanges();
								}
							});
						} catch (Exception | Error e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										ToastDialogUtils.showToast(MusicTrimAndMergeActivity.this, ActivityUtils.getTopActivity().getWindow().getDecorView(), "Initialization failed", ToastDialogUtils.Toast_LENGTH);
									} catch (Exception e) {
									}
								}
							});
						}
					}
				}).start();
			}
		}

		// Start audio visualizer with a delay to let player initialize
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int sessionId = player.getAudioSessionId();
					visualizer = new Visualizer(sessionId);
					// Index 1 of the range is the largest capture size the device allows.
					int maxCaptureSize = Visualizer.getCaptureSizeRange()[1];
					int maxCaptureRate = Visualizer.getMaxCaptureRate();
					// Multiplying before dividing keeps integer precision. A max rate of 20000 mHz
					// gives 15000, whereas 3 / 4 evaluated first would give 0.
					maxCaptureRate = maxCaptureRate * 3 / 4;

					visualizer.setCaptureSize(maxCaptureSize);
					// The two true flags request both waveform and FFT captures at the reduced
					// rate.
					visualizer.setDataCaptureListener(
							VisualizerHelper.getInstance().getDataCaptureListener(), maxCaptureRate, true, true);
					visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
					visualizer.setEnabled(true);

					// All ten waveform views receive the same capture data through the shared
					// VisualizerHelper instance.
					VisualizerHelper.getInstance().addCallback(waveform1);
					VisualizerHelper.getInstance().addCallback(waveform2);
					VisualizerHelper.getInstance().addCallback(waveform3);
					VisualizerHelper.getInstance().addCallback(waveform4);
					VisualizerHelper.getInstance().addCallback(waveform5);
					VisualizerHelper.getInstance().addCallback(waveform6);
					VisualizerHelper.getInstance().addCallback(waveform7);
					VisualizerHelper.getInstance().addCallback(waveform8);
					VisualizerHelper.getInstance().addCallback(waveform9);
					VisualizerHelper.getInstance().addCallback(waveform10);
				} catch (Exception e) {
				}
			}
		}, 500L);
	}
}
