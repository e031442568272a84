/*
 * Wraps a SoundPool on the music stream in one of two ways: a single sound loaded at construction
 * and played with playSound(loop), or several sounds loaded through SoundPoolLoad and played by
 * the ids it returns.
 */
package com.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import yb.lib.R;

public class SoundUtil {
	
	private SoundPool soundPool;
	private Context context;
	private int soundId;
	public static final int SHAKE_SOUND = R.raw.shake; 
	
	public SoundUtil(Context context,int maxStreams,int resId)
	{		this.context = context;
	soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0); 
	// SoundPool.load is asynchronous, so a sound played immediately after construction may not be
	// heard.
	soundId=soundPool.load(context, resId, 1);
	}
	
	
	/**
	 * This constructor leaves soundId at 0, so play with playSound(soundID, loop) using an id from
	 * SoundPoolLoad.
	 */
	public SoundUtil(Context context,int maxStreams)
	{		this.context = context;
	soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0); 
	}
	
	public int SoundPoolLoad(int resId)
	{
		return soundPool.load(context, resId, 1);
	}
	
	
	public void playSound(int loop)
	{ 
		// Plays at full left and right volume, priority 0, normal rate; a loop of 0 plays once and
		// -1 repeats until stopped.
		soundPool.play(soundId, 1, 1, 0, loop, 1); 
	}
	
	public void playSound(int soundID,int loop)
	{ 
		soundPool.play(soundID, 1, 1, 0, loop, 1); 
	}
	


}
