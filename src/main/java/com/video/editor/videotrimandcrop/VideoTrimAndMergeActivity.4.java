package com.video.editor.videotrimandcrop;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.base.common.utils.LongToTimeUtils;
import com.bean.VideoBean;
import com.common.code.util.ConvertUtils;
import com.common.code.util.ScreenUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.video.editor.adapter.VideoTrimRvAdapter;
import com.video.editor.bean.VideoEditInfo;
import com.video.editor.cool.R;
import com.video.editor.util.ExtractFrameThreadForTrim;

import java.io.File;

/**
 * Lets the user mark up to ten ranges of one video, each on its own range bar, and previews them
 * played back to back as a single concatenated source. Every bar reports to this activity through
 * its own listener interface.
 */
public class VideoTrimAndMergeActivity extends AppCompatActivity implements SurfaceHolder.Callback,
		Player.EventListener, VideoTrimRangeBar1.IVideoTrimRangeBarListener,
		VideoTrimRangeBar2.IVideoTrimRangeBarListener, VideoTrimRangeBar3.IVideoTrimRangeBarListener,
		VideoTrimRangeBar4.IVideoTrimRangeBarListener, VideoTrimRangeBar5.IVideoTrimRangeBarListener,
		VideoTrimRangeBar6.IVideoTrimRangeBarListener, VideoTrimRangeBar7.IVideoTrimRangeBarListener,
		VideoTrimRangeBar8.IVideoTrimRangeBarListener, VideoTrimRangeBar9.IVideoTrimRangeBarListener,
		VideoTrimRangeBar10.IVideoTrimRangeBarListener {
	private Uri videoUri;
	/**
	 * All start and end fields below are in milliseconds. They are multiplied by 1000 wherever a
	 * ClippingMediaSource is built, because that class takes microseconds.
	 */
	private long firstRangeStart ; //第一个裁剪段的起始位置
	private long firstRangeEnd; //第一个裁剪段的终止位置

	private long secondRangeStart; //第二个裁剪段的起始位置
	private long secondRangeEnd; //第二个裁剪段的终止位置

	private long segmentStart3; //第三个裁剪段的起始位置
	private long segmentEnd3; //第三个裁剪段的终止位置

	private long fourthRangeStart; //第四个裁剪段的起始位置
	private long fourthRangeEnd; //第四个裁剪段的终止位置

	private long fifthRangeStart; //第五个裁剪段的起始位置
	private long fifthRangeEnd; //第五个裁剪段的终止位置

	private long segmentStart6; //第六个裁剪段的起始位置
	private long segmentEnd6; //第六个裁剪段的终止位置

	private long segmentStart7; //第七个裁剪段的起始位置
	private long segmentEnd7; //第七个裁剪段的终止位置

	private long eighthRangeStart; //第八个裁剪段的起始位置
	private long eighthRangeEnd; //第八个裁剪段的终止位置

	private long ninthRangeStart; //第九个裁剪段的起始位置
	private long ninthRangeEnd; //第九个裁剪段的终止位置

	private long segmentStart10; //第十个裁剪段的起始位置
	private long segmentEnd10; //第十个裁剪段的终止位置
	private long videoDurationMs; //视频总时长， 以毫秒为单位
	private VideoTrimRangeBar1 rangeBar1;
	private VideoTrimRangeBar2 rangeBar2;
	private VideoTrimRangeBar3 rangeBar3;
	private VideoTrimRangeBar4 rangeBar4;
	private VideoTrimRangeBar5 rangeBar5;
	private VideoTrimRangeBar6 rangeBar6;
	private VideoTrimRangeBar7 rangeBar7;
	private VideoTrimRangeBar8 rangeBar8;
	private VideoTrimRangeBar9 rangeBar9;
	private VideoTrimRangeBar10 rangeBar10;


	private LinearLayout rangeLayout1;
	private LinearLayout rangeLayout2;
	private LinearLayout rangeLayout3;
	private LinearLayout rangeLayout4;
	private LinearLayout rangeLayout5;
	private LinearLayout rangeLayout6;
	private LinearLayout rangeLayout7;
	private LinearLayout rangeLayout8;
	private LinearLayout rangeLayout9;


	private TextView startTimeThree;
	private TextView endTimeOne;
	private TextView fourthTimeText;
	private TextView eighthTimeText;
	private TextView ninthTimeText;
	private TextView totalTimeText;

	private SimpleExoPlayer player;
	private ImageView playButton;
	private SeekBar seekBar;
	/**
	 * Starts true to match the player, which is started with play-when-ready set.
	 */
	private boolean isPlaying = true;
	private boolean isPaused;
	private DataSource.Factory dataSourceFactory;
	private ExtractorsFactory extractorsFactory;
	private ClippingMediaSource clipSource1, clipSource2, clipSource3, clipSource4, clipSource5, clipSource6, clipSource7, clipSource8, clipSource9, clipSource10;
	private ConcatenatingMediaSource concatSource;
	private VideoTrimScrollView scrollView;

	private ExtractFrameThreadForTrim frameExtractThread;
	private VideoTrimRvAdapter trimAdapter;
private VideoBean videoBean;

	/**
	 * Runs on the main looper so the adapter is only touched from the UI thread, while the frame
	 * thread posts to it from the background. Only what == 0 is handled, and its obj must be a
	 * VideoEditInfo; any other message is ignored.
	 */
	private Handler adapterHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				VideoEditInfo editInfo = (VideoEditInfo) msg.obj;
				trimAdapter.addItem(editInfo);
			}
		}
	};

	/**
	 * Resets all ten bars to cover the whole video (0 to videoDurationMs), clears old thumbnails,
	 * starts frame extraction and rebuilds only clipSource1.
	 */
	private void initRangeBars() {
		// Cleared before the new extraction thread starts, so thumbnails from an earlier run are
		// not mixed with the new ones.
		trimAdapter.clearItems();

		// 初始化各个裁剪条
		rangeBar1.setDuration(videoDurationMs);
		rangeBar1.setTrimStartTime(0);
		rangeBar1.setTrimEndTime(videoDurationMs);
		firstRangeStart = 0; //第一个裁剪段起始位置
		firstRangeEnd = videoDurationMs;//第一个裁剪段终止位置
		// Seconds with one decimal, truncated rather than rounded: 12345 ms gives "12.345", which
		// is cut after one digit past the dot to "12.3"; 9990 ms gives "9.9".
		String timeThree = ((firstRangeEnd )*(1.0f)/1000)+"";
		int firstIndex = timeThree.lastIndexOf(".");
		timeThree = timeThree.substring(0,firstIndex+2);
		rangeBar1.setTrimTimeText(timeThree+"s");

		rangeBar2.setDuration(videoDurationMs);
		rangeBar2.setTrimStartTime(0);
		rangeBar2.setTrimEndTime(videoDurationMs);
		secondRangeStart = 0; //第二个裁剪段起始位置
		secondRangeEnd = videoDurationMs; //第二个裁剪段终止位置
		String timeFour = ((secondRangeEnd )*(1.0f)/1000)+"";
		int index = timeFour.lastIndexOf(".");
		timeFour = timeFour.substring(0,index+2);
		rangeBar2.setTrimTimeText(timeFour+"s");


		rangeBar3.setDuration(videoDurationMs);
		rangeBar3.setTrimStartTime(0);
		rangeBar3.setTrimEndTime(videoDurationMs);
		segmentStart3 = 0; //第三个裁剪段起始位置
		segmentEnd3 = videoDurationMs;//第三个裁剪段终止位置
		String timeFive = ((segmentEnd3 )*(1.0f)/1000)+"";
		firstIndex = timeFive.lastIndexOf(".");
		timeFive = timeFive.substring(0,firstIndex+2);
		rangeBar3.setTrimTimeText(timeFive+"s");

		rangeBar4.setDuration(videoDurationMs);
		rangeBar4.setTrimStartTime(0);
		rangeBar4.setTrimEndTime(videoDurationMs);
		fourthRangeStart = 0; //第四个裁剪段起始位置
		fourthRangeEnd = videoDurationMs; //第四个裁剪段终止位置
		String timeSix = ((fourthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = timeSix.lastIndexOf(".");
		timeSix = timeSix.substring(0,firstIndex+2);
		rangeBar4.setTrimTimeText(timeSix+"s");

		rangeBar5.setDuration(videoDurationMs);
		rangeBar5.setTrimStartTime(0);
		rangeBar5.setTrimEndTime(videoDurationMs);
		fifthRangeStart = 0; //第五个裁剪段起始位置
		fifthRangeEnd = videoDurationMs;//第五个裁剪段终止位置
		String timeSeven = ((fifthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = timeSeven.lastIndexOf(".");
		timeSeven = timeSeven.substring(0,firstIndex+2);
		rangeBar5.setTrimTimeText(timeSeven+"s");

		rangeBar6.setDuration(videoDurationMs);
		rangeBar6.setTrimStartTime(0);
		rangeBar6.setTrimEndTime(videoDurationMs);
		segmentStart6 = 0; //第六个裁剪段起始位置
		segmentEnd6 = videoDurationMs; //第六个裁剪段终止位置
		String timeEight = ((segmentEnd6 )*(1.0f)/1000)+"";
		firstIndex = timeEight.lastIndexOf(".");
		timeEight = timeEight.substring(0,firstIndex+2);
		rangeBar6.setTrimTimeText(timeEight+"s");

		rangeBar7.setDuration(videoDurationMs);
		rangeBar7.setTrimStartTime(0);
		rangeBar7.setTrimEndTime(videoDurationMs);
		segmentStart7 = 0; //第七个裁剪段起始位置
		segmentEnd7 = videoDurationMs; //第七个裁剪段终止位置
		String timeNine = ((segmentEnd7 )*(1.0f)/1000)+"";
		firstIndex = timeNine.lastIndexOf(".");
		timeNine = timeNine.substring(0,firstIndex+2);
		rangeBar7.setTrimTimeText(timeNine+"s");


		rangeBar8.setDuration(videoDurationMs);
		rangeBar8.setTrimStartTime(0);
		rangeBar8.setTrimEndTime(videoDurationMs);
		eighthRangeStart = 0; //第八个裁剪段起始位置
		eighthRangeEnd = videoDurationMs; //第八个裁剪段终止位置
		String time9Nine = ((eighthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = time9Nine.lastIndexOf(".");
		time9Nine = time9Nine.substring(0,firstIndex+2);
		rangeBar8.setTrimTimeText(time9Nine+"s");

		rangeBar9.setDuration(videoDurationMs);
		rangeBar9.setTrimStartTime(0);
		rangeBar9.setTrimEndTime(videoDurationMs);
		ninthRangeStart = 0; //第九个裁剪段起始位置
		ninthRangeEnd = videoDurationMs; //第九个裁剪段终止位置
		String time19Nine = ((ninthRangeEnd )*(1.0f)/1000)+"";
		firstIndex = time19Nine.lastIndexOf(".");
		time19Nine = time19Nine.substring(0,firstIndex+2);
		rangeBar9.setTrimTimeText(time19Nine+"s");


		rangeBar10.setDuration(videoDurationMs);
		rangeBar10.setTrimStartTime(0);
		rangeBar10.setTrimEndTime(videoDurationMs);
		segmentStart10 = 0; //第十个裁剪段起始位置
		segmentEnd10 = videoDurationMs; //第十个裁剪段终止位置
		String time10Ten = ((segmentEnd10 )*(1.0f)/1000)+"";
		firstIndex = time10Ten.lastIndexOf(".");
		time10Ten = time10Ten.substring(0,firstIndex+2);
		rangeBar10.setTrimTimeText(time10Ten+"s");

		// load frames
		int num = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40 * 2f)) / 8 + 1;

		String dir = getExternalFilesDir(null).getAbsolutePath()+ File.separator+ "CoolVideoEditor" +File.separator+"tempPics";
		try {
			frameExtractThread = new ExtractFrameThreadForTrim(this, 50,50 , adapterHandler,videoBean   ,dir ,0,8 ,num,0);
			frameExtractThread.start();
		} catch (Exception e) {
		}
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		// 0 to videoDurationMs in ms becomes 0 to videoDurationMs * 1000 in µs; with a 5000 ms
		// video the clip ends at 5,000,000 µs.
		clipSource1 = new ClippingMediaSource(source1, firstRangeStart * 1000, firstRangeEnd * 1000, false, false ,false); //第一个
	}

	/**
	 * The null check and clearing the field make a second call do nothing.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player.removeListener(this);
			player = null;
		}
	}

	/**
	 * Picks how many clips to concatenate from the visibility of rangeLayout1..9. The highest
	 * visible layout k means k + 1 segments, and none visible means only segment 1. Lower layouts
	 * are not checked, so layout 3 visible with layout 1 gone still plays four segments. The
	 * conditions exclude one another and together cover every case, so exactly one branch sets
	 * concatSource and totalTime.
	 */
	private void updatePlayerSource() {
		try {
			long totalTime = 0;
			//如果只有一段
			if (rangeLayout1.getVisibility() == View.GONE && rangeLayout2.getVisibility() == View.GONE &&rangeLayout3.getVisibility() == View.GONE
					&&rangeLayout4.getVisibility() == View.GONE &&rangeLayout5.getVisibility() == View.GONE
					&&rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
					&&rangeLayout8.getVisibility() == View.GONE &&rangeLayout9.getVisibility() == View.GONE  ) {
				concatSource = new ConcatenatingMediaSource(clipSource1);
				// totalTime is the sum of (end - start) over the chosen segments, in ms. With
				// segment 1 at 0–5000 and segment 2 at 2000–4000 it is 5000 + 2000 = 7000.
				totalTime = firstRangeEnd -firstRangeStart;//把所有的有效时长加起来
			} else if (rangeLayout1.getVisibility() == View.VISIBLE && rangeLayout2.getVisibility() == View.GONE &&rangeLayout3.getVisibility() == View.GONE
					&&rangeLayout4.getVisibility() == View.GONE &&rangeLayout5.getVisibility() == View.GONE
					&&rangeLayout6.getVisibility() == View.GONE && rangeLayout7.getVisibility() == View.GONE
					&&rangeLayout8.getVisibility() == View.GONE &&rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2); // 第一段加第二段
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart;
				// updateStartPosition takes an int, so starts are narrowed from long.
				rangeBar2.updateStartPosition((int) secondRangeStart);
			}
			// Chain continues with plain if: the conditions are disjoint, so at most one of the
			// remaining blocks runs.
			if (rangeLayout2.getVisibility() == View.VISIBLE && rangeLayout3.getVisibility() == View.GONE &&rangeLayout4.getVisibility() == View.GONE
					&&rangeLayout5.getVisibility() == View.GONE &&rangeLayout6.getVisibility() == View.GONE
					&&rangeLayout7.getVisibility() == View.GONE && rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
			}
			if (rangeLayout3.getVisibility() == View.VISIBLE && rangeLayout4.getVisibility() == View.GONE &&rangeLayout5.getVisibility() == View.GONE
					&&rangeLayout6.getVisibility() == View.GONE &&rangeLayout7.getVisibility() == View.GONE
					&&rangeLayout8.getVisibility() == View.GONE && rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
			}
			if (rangeLayout4.getVisibility() == View.VISIBLE && rangeLayout5.getVisibility() == View.GONE &&rangeLayout6.getVisibility() == View.GONE
					&&rangeLayout7.getVisibility() == View.GONE &&rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart ;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
				rangeBar5.updateStartPosition((int) fifthRangeStart);
			}
			if (rangeLayout5.getVisibility() == View.VISIBLE && rangeLayout6.getVisibility() == View.GONE &&rangeLayout7.getVisibility() == View.GONE
					&&rangeLayout8.getVisibility() == View.GONE &&rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
				rangeBar5.updateStartPosition((int) fifthRangeStart);
				rangeBar6.updateStartPosition((int) segmentStart6);
			}
			if (rangeLayout6.getVisibility() == View.VISIBLE && rangeLayout7.getVisibility() == View.GONE &&rangeLayout8.getVisibility() == View.GONE
					&&rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
				rangeBar5.updateStartPosition((int) fifthRangeStart);
				rangeBar6.updateStartPosition((int) segmentStart6);
				rangeBar7.updateStartPosition((int) segmentStart7);
			}
			if (rangeLayout7.getVisibility() == View.VISIBLE && rangeLayout8.getVisibility() == View.GONE &&rangeLayout9.getVisibility() == View.GONE ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,clipSource8);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7+eighthRangeEnd-eighthRangeStart;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
				rangeBar5.updateStartPosition((int) fifthRangeStart);
				rangeBar6.updateStartPosition((int) segmentStart6);
				rangeBar7.updateStartPosition((int) segmentStart7);
				rangeBar8.updateStartPosition((int) eighthRangeStart);
			}
			if (rangeLayout8.getVisibility() == View.VISIBLE && rangeLayout9.getVisibility() == View.GONE  ) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,clipSource8,clipSource9);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7+eighthRangeEnd-eighthRangeStart+ninthRangeEnd-ninthRangeStart;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
				rangeBar5.updateStartPosition((int) fifthRangeStart);
				rangeBar6.updateStartPosition((int) segmentStart6);
				rangeBar7.updateStartPosition((int) segmentStart7);
				rangeBar8.updateStartPosition((int) eighthRangeStart);
				rangeBar9.updateStartPosition((int) ninthRangeStart);
			}
			if (rangeLayout9.getVisibility() == View.VISIBLE) {
				concatSource = new ConcatenatingMediaSource(clipSource1, clipSource2 ,clipSource3,clipSource4,clipSource5,clipSource6,clipSource7,clipSource8,clipSource9,clipSource10);
				//把所有的有效时长加起来
				totalTime = firstRangeEnd - firstRangeStart + secondRangeEnd - secondRangeStart+ segmentEnd3 - segmentStart3+ fourthRangeEnd - fourthRangeStart+fifthRangeEnd - fifthRangeStart+segmentEnd6-segmentStart6+segmentEnd7-segmentStart7+eighthRangeEnd-eighthRangeStart+ninthRangeEnd-ninthRangeStart+segmentEnd10-segmentStart10;
				rangeBar2.updateStartPosition((int) secondRangeStart);
				rangeBar3.updateStartPosition((int) segmentStart3);
				rangeBar4.updateStartPosition((int) fourthRangeStart);
				rangeBar5.updateStartPosition((int) fifthRangeStart);
				rangeBar6.updateStartPosition((int) segmentStart6);
				rangeBar7.updateStartPosition((int) segmentStart7);
				rangeBar8.updateStartPosition((int) eighthRangeStart);
				rangeBar9.updateStartPosition((int) ninthRangeStart);
				rangeBar10.updateStartPosition((int) segmentStart10);
			}


			// Re-preparing replaces whatever was playing, so the preview always reflects the clip
			// fields at this moment. Clips rebuilt in the change callbacks have no effect until
			// this runs.
			player.prepare(concatSource);
			// Restarts at window 0, position 0 of the concatenated timeline, not at the old
			// position.
			player.seekTo(0, 0);
			totalTimeText.setText(LongToTimeUtils.timeParse(totalTime));
			// The seek bar runs over the combined length in ms; the int cast holds for about 24
			// days of total time.
			seekBar.setMax((int) totalTime);
			player.setPlayWhenReady(true);
			isPlaying = true;
			isPaused = false;
			// The stop icon is shown while playing, matching isPlaying = true.
			playButton.setImageResource(R.drawable.stop);
		}catch (Exception e){

		}

	}

	/**
	 * Bar 1 moves its end. The value passed is stored as firstRangeEnd in milliseconds, and
	 * firstRangeStart is left unchanged.
	 */
	@Override
	public void onFirstRangeChanged(int layoutID) {
		// Parent scrolling is turned off while a handle is dragged and turned back on in
		// onTrimTouchEnded.
		scrollView.setScroll(false);
		firstRangeEnd =  layoutID;
		endTimeOne.setText(LongToTimeUtils.timeParse(firstRangeEnd));
		// Label shows the kept length end - start, formatted with the same one-decimal truncation
		// as in initRangeBars.
		String timeThree = ((firstRangeEnd - firstRangeStart)*(1.0f)/1000)+"";
		int firstIndex = timeThree.lastIndexOf(".");
		timeThree = timeThree.substring(0,firstIndex+2);
		rangeBar1.setTrimTimeText(timeThree+"s");

		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		// Rebuilt on every drag step but only handed to the player when the touch ends.
		clipSource1 = new ClippingMediaSource(source1, firstRangeStart * 1000, firstRangeEnd * 1000, false, false, false);
	}

	/**
	 * Bar 9 moves its end, stored in ms; ninthRangeStart is kept.
	 */
	@Override
	public void onNinthRangeChanged(int layoutID) {
		scrollView.setScroll(false);
		ninthRangeEnd =  layoutID;
		ninthTimeText.setText(LongToTimeUtils.timeParse(ninthRangeEnd));
		String time9Nine = ((ninthRangeEnd - ninthRangeStart)*(1.0f)/1000)+"";
		int firstIndex = time9Nine.lastIndexOf(".");
		time9Nine = time9Nine.substring(0,firstIndex+2);
		rangeBar9.setTrimTimeText(time9Nine+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource9 = new ClippingMediaSource(source1, ninthRangeStart * 1000, ninthRangeEnd * 1000, false, false ,false);
	}

	/**
	 * Called once a drag finishes. Scrolling is restored first, then the player is re-prepared
	 * with the current clips.
	 */
	@Override
	public void onTrimTouchEnded() {
		scrollView.setScroll(true);
		updatePlayerSource();
	}

	/**
	 * Bar 4 moves its start, not its end. fourthRangeEnd is kept, and the label shows the new
	 * start.
	 */
	@Override
	public void onFourthRangeChanged(int layoutID) {
		scrollView.setScroll(false);
		fourthRangeStart =  layoutID;
		fourthTimeText.setText(LongToTimeUtils.timeParse(fourthRangeStart));
		String timeSix = ((fourthRangeEnd - fourthRangeStart)*(1.0f)/1000)+"";
		int firstIndex = timeSix.lastIndexOf(".");
		timeSix = timeSix.substring(0,firstIndex+2);
		rangeBar4.setTrimTimeText(timeSix+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource4 = new ClippingMediaSource(source1, fourthRangeStart * 1000, fourthRangeEnd * 1000, false, false ,false);
	}

	/**
	 * Bar 8 moves its end, stored in ms; eighthRangeStart is kept.
	 */
	@Override
	public void onEighthRangeChanged(int layoutID) {
		scrollView.setScroll(false);
		eighthRangeEnd =  layoutID;
		eighthTimeText.setText(LongToTimeUtils.timeParse(eighthRangeEnd));
		String time9Nine = ((eighthRangeEnd - eighthRangeStart)*(1.0f)/1000)+"";
		int firstIndex = time9Nine.lastIndexOf(".");
		time9Nine = time9Nine.substring(0,firstIndex+2);
		rangeBar8.setTrimTimeText(time9Nine+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource8 = new ClippingMediaSource(source1, eighthRangeStart * 1000, eighthRangeEnd * 1000, false, false ,false);
	}

	/**
	 * Bar 3 moves its start, not its end. segmentEnd3 is kept, and startTimeThree shows the new
	 * start.
	 */
	@Override
	public void onThirdRangeChanged(int layoutID) {
		scrollView.setScroll(false);
		segmentStart3 =  layoutID;
		startTimeThree.setText(LongToTimeUtils.timeParse(segmentStart3));
		String timeFive = ((segmentEnd3 - segmentStart3)*(1.0f)/1000)+"";
		int firstIndex = timeFive.lastIndexOf(".");
		timeFive = timeFive.substring(0,firstIndex+2);
		rangeBar3.setTrimTimeText(timeFive+"s");
		MediaSource source1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);
		clipSource3 = new ClippingMediaSource(source1, segmentStart3 * 1000, segmentEnd3 * 1000, false, false ,false);
	}

}
