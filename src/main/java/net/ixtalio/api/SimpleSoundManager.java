/*
 * Keeps a map from raw resource id to a prepared MediaPlayer and looks every call's id up in it.
 * Callers construct it, call loadSounds once to fill the map from the ids given to the
 * constructor, then play, pause or stop by id, and end with releaseSounds. After releaseSounds the
 * map is empty, so every call acts as it does for an unloaded id. A resource that fails to load is
 * logged and left out of the map.
 */
package net.ixtalio.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

/**
 * One MediaPlayer per raw sound resource. Calls with an id that was not loaded do nothing and
 * return false or 0.
 */
public class SimpleSoundManager 
{
	private Context mContext;
	private int[] mSoundResources;
	private HashMap<Integer, MediaPlayer> mSounds = new HashMap<Integer, MediaPlayer>();

	public SimpleSoundManager(Context ctx, int[] soundResources) 
	{
		mContext = ctx;
		mSoundResources = soundResources;
	}

	public void loadSounds() 
	{
		for (int id : mSoundResources) 
		{
			// MediaPlayer.create returns null when the resource cannot be prepared, so only
			// players that exist become keys.
			MediaPlayer player = MediaPlayer.create(mContext, id);
			if (player != null) 
			{
				mSounds.put(id, player);
			} 
			else 
			{
				Log.e(getClass().getName(), "Cannot load sound " + id);
			}
		}
	}

	/**
	 * Starts the sound, or continues it from where it was paused.
	 */
	public boolean playSound(int id) 
	{
		MediaPlayer player = mSounds.get(id);
		if (player == null) 
		{
			return false;
		}
		player.start();
		return true;
	}

	public boolean playSoundFromStart(int id) 
	{
		return playSoundFromPosition(id, 0);
	}

	public boolean playSoundFromPosition(int id, int position) 
	{
		MediaPlayer player = mSounds.get(id);
		if (player == null) 
		{
			return false;
		}
		// The position is in milliseconds. Seeking before start lets a paused, stopped or finished
		// player play from that point.
		player.seekTo(position);
		player.start();
		return true;
	}

	/**
	 * Stops the sound and winds it back, leaving the player ready to start again.
	 */
	public void stopSound(int id) 
	{
		MediaPlayer player = mSounds.get(id);
		if (player != null) 
		{
			// pause is refused by a player that was never started
			if (player.isPlaying()) 
			{
				player.pause();
			}
			player.seekTo(0);
		}
	}

	public void stopSounds() 
	{
		for (int id : mSounds.keySet()) 
		{
			stopSound(id);
		}
	}

	public void pauseSounds() 
	{
		for (MediaPlayer player : mSounds.values()) 
		{
			if (player.isPlaying()) 
			{
				player.pause();
			}
		}
	}

	public int getSoundPosition(int id) 
	{
		MediaPlayer player = mSounds.get(id);
		return player == null ? 0 : player.getCurrentPosition();
	}

	public void releaseSounds() 
	{
		for (MediaPlayer player : mSounds.values()) 
		{
			// A released player cannot be used again, so the map is cleared; loadSounds must run
			// again before any sound can play.
			player.release();
		}
		mSounds.clear();
	}

}//class SimpleSoundManager;
