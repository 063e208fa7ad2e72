package me.devilsen.czxing.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Stand-in for czxing's SoundPoolUtil (czxing is native and not served): the scan beep, played
 * with the system's tone generator instead of a bundled sound.
 */
public class SoundPoolUtil {
    private ToneGenerator mToneGenerator;

    public void loadDefault(Context context) {
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        } catch (RuntimeException e) {
            mToneGenerator = null;
        }
    }

    public void play() {
        if (mToneGenerator != null) {
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    public void release() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }
}
