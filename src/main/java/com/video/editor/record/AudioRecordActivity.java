/*
 * A background thread reads 16-bit mono PCM from the microphone into a fixed private file, and a
 * main-thread timer turns the byte count into elapsed time. On stop, a second thread waits for the
 * record thread, converts the PCM to mp3 with FFmpeg, and on SDK 29 and above copies the file out
 * of private storage. Back on the UI thread it then opens the share page or shows a failure toast.
 * The volatile recording flag and byte count are the only state the threads share.
 */
package com.video.editor.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.ShareMusicActivity;
import com.base.common.utils.LongToTimeUtils;
import com.base.common.utils.SaveBitmapUtils;
import com.base.common.utils.ToastDialogUtils;
import com.camera.function.main.util.DialogHelper;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.video.editor.cool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Records the microphone while showing the elapsed time; on stop saves an mp3 in Music/CoolVideoEditor and shares it. */
public class AudioRecordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * At this rate with 2-byte mono samples, one second is 88,200 bytes; the timer and the FFmpeg
     * arguments both rely on it.
     */
    private static final int RATE = 44100;

    private TextView timeText;
    private TextView buttonText;
    private ImageView buttonIcon;
    private String pcmPath;
    private Thread recordThread;
    /**
     * It is set on the main thread and read by the record loop, so volatile makes a stop visible
     * to that thread.
     */
    private volatile boolean recording;
    /**
     * Only the record thread writes it; the timer reads it on the main thread.
     */
    private volatile long recordedBytes;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Elapsed ms is bytes × 1000 / 88,200; for example, 441,000 bytes gives 5000 ms. It
            // runs again every second until removeCallbacks.
            timeText.setText(LongToTimeUtils.timeParse(recordedBytes * 1000 / (RATE * 2)));
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        timeText = findViewById(R.id.record_time_text);
        buttonText = findViewById(R.id.btn_text);
        buttonIcon = findViewById(R.id.btn_icon);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.record_btn).setOnClickListener(this);
        // Every recording writes this one path, and FileOutputStream truncates it, so each take
        // replaces the last.
        pcmPath = getExternalFilesDir(null).getAbsolutePath() + "/CoolVideoEditor/audio_record/record.pcm";
    }

    @Override
    public void onClick(View v) {
        // While recording, the record button always stops, even if permission was revoked
        // meanwhile.
        if (v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        } else if (recording) {
            stopRecord();
        } else if (!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
            requestMicPermission();
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        // The directories must exist before the record thread opens the stream, since
        // FileOutputStream does not create them.
        new File(pcmPath).getParentFile().mkdirs();
        // The count is reset before the thread starts so the first timer tick shows zero.
        recordedBytes = 0;
        recording = true;
        recordThread = new Thread(this::record);
        recordThread.start();
        buttonIcon.setImageResource(R.drawable.screen_record_start);
        buttonText.setText("Stop Record");
        // post runs the timer once at once; it then reschedules itself.
        timerHandler.post(timer);
    }

    private void record() {
        // getMinBufferSize returns a negative error code on failure, so the 4096-byte floor also
        // stands in for that case.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        try (OutputStream out = new FileOutputStream(pcmPath)) {
            audioRecord.startRecording();
            while (recording) {
                // read blocks until data arrives; a negative result is an error code and ends the
                // take.
                int n = audioRecord.read(buffer, 0, size);
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                recordedBytes += n;
            }
        } catch (Exception ignored) {
        } finally {
            // The microphone is released even when opening or writing the file throws. Those
            // exceptions are dropped, so the PCM may be shorter than the displayed time.
            audioRecord.release();
        }
    }

    private void stopRecord() {
        // Clearing the flag ends the loop after its current read; the thread is joined later, off
        // the main thread.
        recording = false;
        timerHandler.removeCallbacks(timer);
        buttonIcon.setImageResource(R.drawable.screen_record_stop);
        buttonText.setText("Start Record");
        // The button stays disabled until conversion ends, so a new take cannot truncate
        // record.pcm while FFmpeg reads it.
        findViewById(R.id.record_btn).setEnabled(false);
        new Thread(() -> {
            // The name carries the current time to the second, so takes made a second apart get
            // different files.
            String name = "Cool_Audio_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3";
            String musicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/CoolVideoEditor/" + name;
            // On SDK 29 and above, FFmpeg writes next to the PCM in private storage and the result
            // is copied out afterwards; below that it writes straight to musicPath.
            String output = Build.VERSION.SDK_INT >= 29 ? new File(pcmPath).getParent() + "/" + name : musicPath;
            new File(output).getParentFile().mkdirs();
            int rc = -1;
            try {
                // Joining guarantees the record thread has closed the file, so FFmpeg reads the
                // whole take.
                recordThread.join();
                // Raw PCM has no header, so format, rate and channel count are given before -i; -y
                // overwrites an existing output.
                rc = FFmpeg.execute(new String[]{"-y", "-f", "s16le", "-ar", String.valueOf(RATE), "-ac", "1", "-i", pcmPath, output});
            } catch (InterruptedException ignored) {
            }
            // The private mp3 is copied and deleted only when FFmpeg succeeded.
            if (rc == Config.RETURN_CODE_SUCCESS && Build.VERSION.SDK_INT >= 29) {
                SaveBitmapUtils.copyAudioFromExternalPrivateToDCIM(this, output, name, "CoolVideoEditor");
                FileUtils.delete(output);
            }
            boolean saved = rc == Config.RETURN_CODE_SUCCESS;
            // Views may only be touched on the main thread.
            runOnUiThread(() -> {
                findViewById(R.id.record_btn).setEnabled(true);
                timeText.setText(LongToTimeUtils.timeParse(0));
                if (saved) {
                    // musicPath is used on every SDK, so the scan and the share page get the
                    // public Music path.
                    new SaveBitmapUtils.MediaScanner(this, musicPath);
                    startActivity(new Intent(this, ShareMusicActivity.class).putExtra("share_music_input_path", musicPath));
                    overridePendingTransition(R.anim.activity_in, 0);
                } else {
                    ToastDialogUtils.showToast(this, getWindow().getDecorView(), "Save failed", ToastDialogUtils.Toast_LENGTH);
                }
            });
        }).start();
    }

    /** Asks for the microphone as the screen-record pages do; a refusal for good shows DialogHelper's dialog. */
    private void requestMicPermission() {
        // onGranted does nothing, so after granting the user taps again to start recording.
        PermissionUtils request = PermissionUtils.permission("MICROPHONE");
        // The rationale step always asks again without showing an explanation.
        request.rationale((activity, shouldRequest) -> shouldRequest.again(true));
        request.callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                if (!deniedForever.isEmpty()) {
                    DialogHelper.showPermissionDeniedDialog();
                }
            }
        });
        // The permission request screen is shown full screen.
        request.theme(ScreenUtils::setFullScreen);
        request.request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets a running record thread finish and free the microphone, and
        // removing the timer stops updates after the page is gone; the take is not converted.
        recording = false;
        timerHandler.removeCallbacks(timer);
    }
}
