/*
 * Plays a looping beep sample for a set time and then stops it, using one SoundPool stream.
 * playBeep loads the sample lazily on the shared executor, and playTimed starts the loop and
 * schedules a Timer to stop it. soundId, streamId and timer are shared between the caller, the
 * executor thread and the timer thread.
 */
package com.dorvovan.oaf.apiv3.device.beep;

import android.media.SoundPool;

import com.dorvovan.oaf.apiv3.executor.ExecutorHolder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BeepPlayer {
    private final SoundPool soundPool;
    private int soundId;
    private Timer timer;
    private int streamId;

    public BeepPlayer() {
        // The first argument caps playback at one stream at a time.
        soundPool = new SoundPool(1, Integer.MIN_VALUE, 0);
    }

    private void stopStream(int streamId) {
        soundPool.stop(streamId);
    }

    public void playBeep(final int duration) {
        // A duration of 0 stops a beep in progress instead of playing one: it cancels the pending
        // stop timer and stops the stream.
        if (duration == 0) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (streamId != 0) {
                stopStream(streamId);
                streamId = 0;
            }
            return;
        }

        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The sample is loaded only on first use and played from the load-complete
                // callback. If the file is missing, nothing plays and soundId stays 0, so the next
                // call checks for the file again.
                if (soundId == 0) {
                    if (new File("/system/media/beep.wav").exists()) {
                        soundId = soundPool.load("/system/media/beep.wav",
                                1);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                playTimed(soundId, duration);
                            }
                        });
                    }
                } else {
                    playTimed(soundId, duration);
                }
            }
        });
    }

    private void playTimed(int soundId, int duration) {
        // A loop count of -1 repeats the sample until stopStream runs, so only the timer sets the
        // length; for example, duration 200 stops it after 200 ms.
        streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, -1, 1);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopStream(streamId);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }, duration);
    }
}
