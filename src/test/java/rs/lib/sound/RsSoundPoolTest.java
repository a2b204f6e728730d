/*
 * Checks RsSoundPool playing a sound requested before its file has loaded. The sound is written to
 * the cache folder, ShadowSoundPool simulates the load finishing, and the recorded playbacks show
 * the pan and the manager's volume; disposing the manager removes the written file.
 */
package rs.lib.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class RsSoundPoolTest {
    @Test
    public void requestedSoundPlaysOnceLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        RsSoundManager manager = new RsSoundManager(context, "sound");
        RsSoundPool pool = new RsSoundPool(manager);
        // The shadow of the underlying SoundPool lets the test signal a load and read back every
        // playback.
        ShadowSoundPool shadow = shadowOf(pool.myPool);
        // The requested name ends up as a .wav under the manager's folder in the cache directory.
        String file = new File(context.getCacheDir(), "sound/yolib/horse_snort-03.wav").getPath();

        RsSoundPool.Sound sound = pool.requestSound("yolib/horse_snort-03");
        sound.pan = 1;
        sound.start();
        assertTrue(new File(file).length() > 0);
        // Starting before the load completes writes the file but plays nothing yet.
        assertFalse(shadow.wasPathPlayed(file));

        // Reporting the load plays the waiting request; the startSound below then adds a second
        // playback.
        shadow.notifyPathLoaded(file, true);
        manager.setVolume(0.5f);
        pool.startSound("yolib/horse_snort-03");
        List<ShadowSoundPool.Playback> plays = shadow.getPathPlaybacks(file);
        assertEquals(2, plays.size());
        // A pan of 1 sends everything to the right channel.
        assertEquals(0, plays.get(0).leftVolume, 0);
        assertEquals(1, plays.get(0).rightVolume, 0);
        // The second playback follows the volume of 0.5 set on the manager.
        assertEquals(0.5f, plays.get(1).leftVolume, 0);

        manager.dispose();
        assertFalse(new File(file).exists());
    }
}
