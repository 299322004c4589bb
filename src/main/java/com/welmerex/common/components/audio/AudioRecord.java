/*
 * Drives one MediaRecorder per press. touchDown opens the recorder and starts a tick on the main
 * thread; touchUp or touchCancel stops it and releases it. While recording, the tick polls the
 * peak amplitude every 200 ms and passes the listener a level and the elapsed seconds. touchDown
 * must come first, but a later touchUp or touchCancel does no harm when no recorder is open.
 */
package com.welmerex.common.components.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/** Records the microphone to a file; reports volume (level 0 to 6) and seconds while recording. */
public class AudioRecord {

    public interface AudioListener {
        void voice_change(int volume, float recordTime);

        void onFinished(float recordTime, String audioPath);
    }

    private final String filePath;
    private final AudioListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private long start;

    private final Runnable tick = new Runnable() {
        public void run() {
            // getMaxAmplitude gives the peak since its previous call, converted to decibels and
            // divided by 15. Amplitude 1000 gives 20*3/15 = 4, and the 16-bit maximum 32767 gives
            // about 90.3/15 = 6. Taking the max with 1 keeps log10 away from zero, which would
            // give negative infinity.
            int level = (int) (20 * Math.log10(Math.max(1, recorder.getMaxAmplitude())) / 15);
            listener.voice_change(level, seconds());
            handler.postDelayed(this, 200);
        }
    };

    public AudioRecord(String filePath, AudioListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    private float seconds() {
        return (SystemClock.elapsedRealtime() - start) / 1000f;
    }

    public void touchDown() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            return;
        }
        start = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    /** Stops recording; false when nothing was recorded. */
    private boolean stop() {
        if (recorder == null) return false;
        handler.removeCallbacks(tick);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) { // stop() right after start(): no data
            recorded = false;
        }
        recorder.release();
        recorder = null;
        return recorded;
    }

    public void touchUp() {
        // The time is read before stop so that the reported duration ends at the release, not
        // after the recorder has been torn down.
        float time = seconds();
        if (stop()) listener.onFinished(time, filePath);
    }

    public void touchCancel() {
        stop();
        new File(filePath).delete();
    }
}
