/*
 * Drives microphone recording end to end under Robolectric. The home screen's record dialog opens
 * the audio page. Microphone feeds ShadowAudioRecord with a paced tone while the test lets about
 * two seconds pass. A second tap on the record button must then open the share screen with an MP3
 * of matching length. The shadow's source is static, so tearDown clears it and closes the page,
 * leaving no state for later tests.
 */
package com.video.editor.record;

import static com.video.editor.VideoToolSteps.duration;
import static com.video.editor.VideoToolSteps.idle;
import static com.video.editor.screenrecord.ScreenRecordTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.base.common.ShareMusicActivity;
import com.video.editor.MainActivity;
import com.video.editor.cool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AudioRecordActivity> controller;

    @After
    public void tearDown() {
        // The source set in the test stays registered on ShadowAudioRecord across tests until it
        // is cleared here.
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeRecordsTheMicrophoneIntoAnMp3AndSharesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new Microphone());
        // The launch for result also lands in the plain started-activity queue, so the same start
        // is read from both queues before the page is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_screen_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_record).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup();
        AudioRecordActivity page = controller.get();

        page.findViewById(R.id.record_btn).performClick();
        // Each round sleeps 100 ms of wall time and then calls idle(100). Twenty-one rounds come
        // to about 2.1 s, so the clock may read 00:01 or 00:02 and the file is checked against 2.1
        // s with 0.3 s of slack.
        for (int i = 0; i < 21; i++) {
            Thread.sleep(100);
            idle(100);
        }
        String shown = ((TextView) page.findViewById(R.id.record_time_text)).getText().toString();
        assertTrue(shown, shown.equals("00:01") || shown.equals("00:02"));
        page.findViewById(R.id.record_btn).performClick();
        Intent[] share = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds. Checking share[0] first
        // stops a later poll from popping a second, unrelated start.
        waitFor(() -> share[0] != null || (share[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(ShareMusicActivity.class.getName(), share[0].getComponent().getClassName());
        String audio = share[0].getStringExtra("share_music_input_path");
        assertTrue(audio, audio.contains("Music/CoolVideoEditor/Cool_Audio_") && audio.endsWith(".mp3"));
        assertEquals(2.1, duration(audio), 0.3);
    }

    /** The microphone: a 440 Hz tone of 16-bit mono samples at 44.1 kHz, delivered in real time. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Wall-clock time of the first read, in nanoseconds; zero means no read has happened yet.
         */
        private long start;
        /**
         * Count of samples produced so far. It gives both the sine phase and the time by which the
         * next read may return.
         */
        private long samples;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            if (start == 0) {
                start = System.nanoTime();
            }
            // Writes whole 16-bit samples only; i + 1 < size keeps an odd trailing byte untouched.
            // Each sample adds one to samples.
            for (int i = 0; i + 1 < size; i += 2, samples++) {
                // Amplitude 8000 of the signed 16-bit range. For example, sample 25 is at phase
                // 2π·440·25/44100 ≈ 1.57, close to the peak of about 8000.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 44100.0));
                // Little-endian order: the low byte comes first, then the high byte from v >> 8.
                buffer[offset + i] = (byte) v;
                buffer[offset + i + 1] = (byte) (v >> 8);
            }
            // Nanoseconds until the produced audio is due. For example, after 4410 samples the due
            // time is start plus 100 ms minus now, so reads are paced to 44.1 kHz instead of
            // returning at once.
            long due = start + samples * 1_000_000_000L / 44100 - System.nanoTime();
            try {
                // A read that is already late gives a negative due, which is clamped to no sleep.
                Thread.sleep(Math.max(0, due / 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Reports only the bytes of whole samples, so a size of 1025 returns 1024.
            return size & ~1;
        }
    }
}
