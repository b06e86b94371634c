/*
 * Robolectric tests cover the SoundPlayer that App makes and that AppHelper.playSound uses. Each
 * test starts from a fresh process and reads what shadowed SoundPool calls received. The tests
 * check how the RepeatSound, MultiSound and SoundStat settings change looping, stopping and
 * whether a player exists. The last test checks the settings store's int and long reads and the
 * StringCodec round trip.
 */
package com.bririlix.animalsound;

import static com.bririlix.animalsound.TestSupport.app;
import static com.bririlix.animalsound.TestSupport.setting;
import static com.bririlix.animalsound.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import com.bririlix.animalsound.common.StringCodec;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SoundPlayerTest {

    /**
     * The key under which the first animal's [0][6] resource is loaded and played in every test.
     */
    private static final int KEY = AnimalConfig.animalItems[0][1];

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    /** AppHelper.playSound plays through App's SoundPlayer; RepeatSound 1 loops 9 unless one-time; volume follows the media stream. */
    @Test
    public void repeatLoopsAndMediaVolume() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Media volume 3 sets the expected stream volume to 3 divided by the stream's maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app().initManager(app());
        SoundPlayer player = app().getManager();
        player.loadSound(KEY, AnimalConfig.animalItems[0][6]);
        AppHelper helper = new AppHelper(null, app());

        setting("RepeatSound", "1");
        helper.playSound(KEY, 0);
        // With RepeatSound 1, flag 0 loops 9 times, while flag 1 plays once; RepeatSound 0 then
        // plays once with flag 0.
        helper.playSound(KEY, 1);
        setting("RepeatSound", "0");
        helper.playSound(KEY, 0);

        List<Playback> plays = shadowOf(player.getSoundPool()).getResourcePlaybacks(AnimalConfig.animalItems[0][6]);
        assertEquals(3, plays.size());
        assertEquals(9, plays.get(0).loop);
        assertEquals(0, plays.get(1).loop);
        assertEquals(0, plays.get(2).loop);
        float volume = 3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume, plays.get(0).leftVolume, 1e-6);
        assertEquals(volume, plays.get(0).rightVolume, 1e-6);

        // Key 999 was never loaded, so playSound returns 0 and shows the wait-for-loading toast.
        assertEquals(0, player.playSound(999, 0));
        assertEquals("منتظر بارگذاری صدا باشید.", ShadowToast.getTextOfLatestToast());
    }

    /** MultiSound 0 stops the last stream before a new one, MultiSound 1 lets it sound on. */
    @Test
    public void multiSoundDecidesStop() {
        final int[] stops = {0};
        // The subclass counts stopSound calls but still runs the real stop, so playback behaves as
        // usual.
        SoundPlayer player = new SoundPlayer(app()) {
            @Override
            public void stopSound() {
                stops[0]++;
                super.stopSound();
            }
        };
        player.loadSound(KEY, AnimalConfig.animalItems[0][6]);
        player.playSound(KEY, 0);
        // With MultiSound unset the first play already calls stopSound once; after MultiSound "1"
        // the count stays at 1.
        assertEquals(1, stops[0]);
        setting("MultiSound", "1");
        player.playSound(KEY, 0);
        assertEquals(1, stops[0]);
    }

    /** SoundStat 0 (plain key) keeps sound off - no SoundPlayer is made. */
    @Test
    public void soundStatZeroMakesNoManager() {
        // SoundStat is written under its plain key as an int, not through setting.
        store().putInt("SoundStat", 0);
        new AppHelper(null, app()).playSound(KEY, 0);
        assertNull(app().getManager());
    }

    /** Settings store rules: putInt is read back by getLong (ShowPolicy); Persian text survives encode/decode. */
    @Test
    public void storeKeepsNumbersAndPersianText() {
        store().putInt("ShowPolicy", 1);
        // A value saved with putInt must come back through getLong as the same number.
        assertEquals(1L, store().getLong("ShowPolicy", 0));
        String fa = "صدای حیوانات";
        assertEquals(fa, StringCodec.decode(StringCodec.encode(fa)));
    }
}
