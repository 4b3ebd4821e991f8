package galmelio.mylib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Small working replacement for the maker's SoundPool wrapper (not in this repository). The
 * subclass loads its sounds into sp and keeps each loaded sound id in hm under its own key.
 */
public abstract class SFX {
    protected SoundPool sp;
    protected HashMap<Integer, Integer> hm = new HashMap<>();

    public SFX() {
        sp = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
    }

    public abstract void load(Context context);

    /** Plays the sound loaded under key; returns its stream id, or 0 when nothing plays. */
    public int play(int key, float volume, int loop, float rate) {
        Integer soundId = hm.get(key);
        if (soundId == null) {
            return 0;
        }
        return sp.play(soundId, volume, volume, 1, loop, rate);
    }

    public void stop(int streamId) {
        sp.stop(streamId);
    }

    public void shutDown() {
        sp.release();
        hm.clear();
    }
}
