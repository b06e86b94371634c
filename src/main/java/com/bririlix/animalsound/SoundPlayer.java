/*
 * Wraps a SoundPool whose samples are keyed by a caller-chosen player number and plays them at the
 * music stream's current volume. The constructor builds the pool, and loadSound maps a player
 * number to the sample id that load returns. If release has cleared the pool, loadSound rebuilds
 * it through initSoundPool. playSound reads the repeat and multi-sound settings from PrefsStore.
 * Unless multi-sound is on, it stops the last stream first, then records the new stream id that
 * stopSound later stops.
 */
package com.bririlix.animalsound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.widget.Toast;

import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.PrefsStore;

import java.util.HashMap;

public class SoundPlayer {
	/**
	 * Cleared by the load-complete listener whenever any sample finishes loading.
	 */
	boolean loading;
    private SoundPool soundPool = null;
    private HashMap<Integer, Integer> soundIds = null;
    private AudioManager audioManager = null;
    private Context context = null;
    /**
     * Stream id from the latest play call, or 0 when the key had no sample; stopSound stops only
     * this one stream.
     */
    int streamId;
    private PrefsStore prefs;
    
    public SoundPlayer(Context applicationContext) {
        super();
        streamId = 0;
        this.context = applicationContext;
    	// At most 5 streams play at once on the music stream; the last argument is the
    	// sample-rate-converter quality.
    	soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        prefs = PrefsStore.of(context);

    	soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
    		// called when a sound has finished loading into the SoundPool
	        @Override
	        public void onLoadComplete(SoundPool pool, int sampleId,
	                int status) {
	            loading = false;
	        }
	    });
    }
          
	/**
	 * Rebuilds the pool and its listener after release has set it to null; soundIds is left as it
	 * is.
	 */
	private void initSoundPool(Context applicationContext) {
    	this.context = applicationContext;
    	soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        prefs = PrefsStore.of(context);
    	soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
    		// called when a sound has finished loading into the SoundPool
	        @Override
	        public void onLoadComplete(SoundPool pool, int sampleId,
	                int status) {
	            loading = false;
	        }
	    });
    }
    
	public void loadSound(int playerNo, int rawId) {
        if (soundIds == null) {
            soundIds = new HashMap<Integer, Integer>();
        }
    	if (soundPool == null) {
    		initSoundPool(App.getInstance());
    	}
        // Priority 1; load returns the sample id at once, before loading has finished, and a
        // repeated player number overwrites the earlier mapping.
        soundIds.put(playerNo, soundPool.load(context, rawId, 1));
    }

    public SoundPool getSoundPool()
    {
    	return soundPool;
    }
    public int playSound(int keySound, int oneTimePlay) {
    	// Settings are stored with encoded keys and values, so the key and the default are encoded
    	// and the result is decoded before parsing; a missing setting reads as 0.
    	int repeat = Integer.parseInt(StringCodec.decode(prefs.get(StringCodec.encode("RepeatSound"), StringCodec.encode("0"))));
    	if (oneTimePlay == 1) repeat = 0;

    	// The value is the SoundPool loop count: setting 1 becomes 9 extra loops, so 10 plays in
    	// all, while 0, or oneTimePlay 1, plays once.
    	if (repeat == 1) repeat = 9;
    	
    	int multiSound = Integer.parseInt(StringCodec.decode(prefs.get(StringCodec.encode("MultiSound"), StringCodec.encode("0"))));
    	
    	// With multi-sound off, the previous stream stops before the new one starts, so only one
    	// plays at a time.
    	if (multiSound == 0) stopSound();
    	
        // The current level as a fraction of the maximum, for example 6 of 15 gives 0.4 on both
        // channels.
        float leftVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float rightVolume = leftVolume;

        if(soundIds.containsKey(keySound))
        {
        	// Priority 1 at normal rate 1.0.
        	streamId = soundPool.play(soundIds.get(keySound), leftVolume, rightVolume, 1, repeat, 1.0f);
        }
        else
        {
        	// No sample is mapped for this key, so it returns 0 and shows a Persian toast asking
        	// the user to wait for the sound to load.
        	streamId = 0;
        	Toast.makeText(context, "منتظر بارگذاری صدا باشید.", Toast.LENGTH_SHORT).show();
        }
        return streamId;
    }

    /**
     * Setting soundPool to null lets the next loadSound build a fresh pool.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
    
    public void pause() {
    	// autoPause pauses every active stream in the pool.
    	soundPool.autoPause();
    }
    
    public void stopSound()
    {
    	soundPool.stop(streamId);
    }
}
