package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds from res/raw in a SoundPool, each under the index the caller gives; played at
 * the current media volume.
 */
public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public SoundManager() {
	}

	public void initSounds(Context c) {
		mContext = c;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundResId) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundResId, 1));
	}

	/** Does nothing for an unknown index; a sound still loading is skipped by SoundPool. */
	public void playSound(int index) {
		Integer soundId = mSoundPoolMap.get(index);
		if (soundId == null)
			return;
		float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.play(soundId, volume, volume, 1, 0, 1f);
	}
}
